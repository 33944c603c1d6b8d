/*
 * Adds a fragment to a container view in the hosting activity and pushes the transaction onto the
 * back stack under the fragment tag, so Back removes it again.
 */
package in.garritra.Helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import in.garritra.utils.Utils;

public class FragmentHelper {

    private final String tag = "FragmentHelper";

    public FragmentHelper() {
    }

    public void showFragment(Context context, int layout, Fragment fragment, String fragmentTag) {
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        Utils.log(tag, "TAG is " + fragmentTag);
        // This is add, not replace, so fragments already in the container stay beneath the new
        // one.
        ft.add(layout, fragment, fragmentTag).addToBackStack(fragmentTag);
        ft.commit();
    }

}
