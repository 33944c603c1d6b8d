/*
 * Shows a short or long toast with the given text, using the application instance as context so no
 * activity is needed.
 */
package in.garritra.Helpers;

import android.widget.Toast;

import in.garritra.Garritra;

public class ToastHelper {

    public static void showShortToast(String msg){
        Toast.makeText(Garritra.getInstance(), msg,Toast.LENGTH_SHORT).show();
    }
    public static void showLongToast(String msg){
        Toast.makeText(Garritra.getInstance(), msg,Toast.LENGTH_LONG).show();
    }
}
