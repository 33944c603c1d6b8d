/*
 * Non-cancellable rate-the-app dialog with three buttons whose choices are stored through
 * PreferenceHelper. Creating the view records the current time as the rate launch date. Later
 * records that time again, no sets the don't-show-again flag, and rate now sets the flag and opens
 * the store through Utils.openPlayStore. Each of the three then dismisses the dialog.
 */
package in.garritra.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import in.garritra.Helpers.PreferenceHelper;
import in.garritra.R;
import in.garritra.utils.Utils;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener {

    private PreferenceHelper ratePrefs;
    private RelativeLayout noButton;
    private RelativeLayout rateNowButton;
    private RelativeLayout laterButton;

    public RateDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_dialog, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ratePrefs = new PreferenceHelper();
        // Stamped each time the view is created, so merely showing the dialog resets the date.
        ratePrefs.setRateLaunchDate(System.currentTimeMillis());
        noButton = v.findViewById(R.id.no);
        noButton.setOnClickListener(this);
        rateNowButton = v.findViewById(R.id.rate_now);
        rateNowButton.setOnClickListener(this);
        laterButton = v.findViewById(R.id.later);
        laterButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the helper built in onViewCreated with a new one, which the click handler then
        // uses.
        ratePrefs = new PreferenceHelper();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog can be closed only through its three buttons.
        getDialog().setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.later:
                ratePrefs.setRateLaunchDate(System.currentTimeMillis());
                break;
            case R.id.no:
                ratePrefs.setDontShowAgain(true);
                break;
            case R.id.rate_now:
                ratePrefs.setDontShowAgain(true);
                Utils.openPlayStore(getActivity());
                break;
            // Clicks from any other view return without dismissing.
            default:
                return;
        }
        // Reached after each of the three buttons, once its preference has been written.
        dismiss();
    }

}
