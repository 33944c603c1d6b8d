/*
 * Shows a full-screen dialog that collects one piece of text from the user and passes it to a
 * registered listener when the done view is tapped. The static show factory stores the starting
 * text and a color in the fragment's arguments and shows it. onViewCreated reads the text back,
 * places the cursor and forces the keyboard open. onStart stretches the window and clears its
 * background. The listener is read only at click time, so setListener can be called on the
 * fragment that show returns.
 */
package in.garritra.ImageEditor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import in.garritra.R;

public class AddTextDialog extends DialogFragment {

    /**
     * Tag under which show registers the fragment with the activity's fragment manager.
     */
    public static final String TAG = "q";
    private EditText editText;
    private InputMethodManager inputMethodManager;
    private TextView doneView;
    private OnTextAddedListener listener;


    public interface OnTextAddedListener {
        void onTextAdded(String text);
    }

    public AddTextDialog() {
    }

    /**
     * Default overload: starts with empty text and the white color resource.
     */
    public static AddTextDialog show(AppCompatActivity appActivity) {
        return show(appActivity, "", ContextCompat.getColor(appActivity, R.color.white));
    }

    public static AddTextDialog show(AppCompatActivity appActivity,
                                       String inputText,
                                       @ColorInt int colorCode) {
        // Values go through the arguments Bundle rather than fields, so the fragment manager can
        // restore them when it recreates the fragment with the empty constructor.
        Bundle args = new Bundle();
        args.putString("extra_input_text", inputText);
        args.putInt("extra_color_code", colorCode);

        AddTextDialog fragment = new AddTextDialog();
        fragment.setArguments(args);
        // The transaction is committed asynchronously, so the view and its callbacks exist only
        // after this method returns.
        fragment.show(appActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editText = (EditText) view.findViewById(R.id.add_text_edit_text);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        doneView = (TextView) view.findViewById(R.id.add_text_done_tv);


        Bundle bundle = getArguments();
        String extraInputText = bundle.getString("extra_input_text");
        editText.setText(extraInputText);
        editText.requestFocus();
        // Puts the cursor after the prefilled text; for example, "Hi" gives a selection at index
        // 2.
        editText.setSelection(editText.getText().toString().length());

        // SHOW_FORCED opens the keyboard along with the focused field without waiting for a tap.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Hides the keyboard using the tapped view's window token before the dialog's
                // window goes away.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The text is read after dismissing; this still works because the EditText
                // reference stays in the field.
                AddTextDialog.this.dismiss();

                String inputText = editText.getText().toString();

                // Empty text, or no listener set, reports nothing, but the dialog has already
                // closed in either case.
                if (!TextUtils.isEmpty(inputText) && listener != null) {
                    listener.onTextAdded(inputText);
                }
            }
        });

    }

    public void setListener(@NonNull OnTextAddedListener listener) {
            this.listener = listener;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the dialog fill the screen, and the
            // transparent background removes the default dialog frame so only the inflated layout
            // shows.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
