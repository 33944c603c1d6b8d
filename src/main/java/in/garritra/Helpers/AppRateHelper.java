/*
 * Decides when to show the rate dialog. Until a rate launch date is stored, it counts calls and
 * shows the dialog on each call once the count passes 3. After a date is stored, it shows the
 * dialog once 259,200,000 ms (72 hours) have passed since that date.
 */
package in.garritra.Helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import in.garritra.fragments.dialogs.RateDialogFragment;
import in.garritra.utils.Settings2;

public class AppRateHelper {
    public static void checkRateDialog(Context context) {
        // Resets the flag that ApplicationSelectorReceiver sets after a share, on every call, even
        // when the dialog is turned off.
        Settings2.imageShared = false;
        PreferenceHelper preferenceHelper = new PreferenceHelper();

        if (preferenceHelper.isDontShowAgain()) {
            return;
        }

        Log.e("AppRateHelper", "count " + preferenceHelper.getLaunchCount() + ", " +
                "Launch Date  " + preferenceHelper.getRateLaunchDate());
        Long rateLaunchDate = preferenceHelper.getRateLaunchDate();

        if (rateLaunchDate == 0) {
            // Example: counts 0 to 3 show nothing, and the fifth call sees 4 and shows the dialog.
            // The count is raised on every call while the date is 0.
            if (preferenceHelper.getLaunchCount() > 3) {
                showRateDialog(context);
            }
            preferenceHelper.setLaunchCount(preferenceHelper.getLaunchCount() + 1);
        } else {
            if (System.currentTimeMillis() >= rateLaunchDate + 259200000L) {
                showRateDialog(context);
            }
        }
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. Any fragment
     * with the same tag is removed in this transaction, so only one rate dialog exists, and the
     * back-stack entry lets Back remove it.
     */
    static void showRateDialog(Context activityContext) {
        //Ask the user if they want to rate.
        FragmentActivity activity = (FragmentActivity) activityContext;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        RateDialogFragment rateDialogFragment = new RateDialogFragment();
        rateDialogFragment.show(ft, "RateDialogFragment");
    }
}
