/*
 * Progress dialog whose help text comes from the HelpText argument when the view is created and
 * can be replaced later through setHelpText.
 */
package in.garritra.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.garritra.R;

public class ProgressFragment extends DialogFragment {

    private Activity activity;
    private ProgressBar progressBar;
    private TextView helpTextView;
    String helpText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity captured in onAttach rather than the inflater passed in.
        View v = LayoutInflater.from(activity).inflate(R.layout.progress_fragment, container, false);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Arguments are read before the text is set; without HelpText, helpText stays null and the
        // view shows empty text.
        readArguments(getArguments());
        progressBar = v.findViewById(R.id.progressBar);
        helpTextView = v.findViewById(R.id.help_text);
        helpTextView.setText(helpText);

    }

    /**
     * Ignored before the view exists. It changes only the view, not helpText, so a recreated view
     * shows the argument's text again.
     */
    public void setHelpText(String text) {
        if (helpTextView != null)
            helpTextView.setText(text);
    }

    void readArguments(Bundle bundle) {
        if (bundle == null) return;
        if (bundle.containsKey("HelpText")) {
            helpText = bundle.getString("HelpText");
        }
    }
}
