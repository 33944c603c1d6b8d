/*
 * Shows a white popup inflated from lock_popup. It is focusable and closes when touched outside.
 * Tapping goPremium passes that view to the listener and dismisses the popup. When mainContainer
 * is given the popup is centred on it, and otherwise it drops down relative to the anchor view.
 * The popupWindow field holds the most recently shown popup.
 */
package in.garritra.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.garritra.R;
import in.garritra.listeners.ObjectClickListener;

public class PopupHelper {
    private Context context;
    private PopupWindow popupWindow;

    public PopupHelper(Context context) {
        this.context = context;
    }

    public void showPopup(View view, ObjectClickListener listener, View mainContainer) {

        View popupView = LayoutInflater.from(context).inflate(R.layout.lock_popup, null, false);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));


        final TextView goPremium = popupView.findViewById(R.id.goPremium);
        // With a null listener a tap does nothing and the popup stays open.
        goPremium.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(goPremium);
                popupWindow.dismiss();
            }

        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(20.0f);
        }
        ContentLoader.getViewBounds(view);

        if (mainContainer != null) {
            popupWindow.showAtLocation(mainContainer, Gravity.CENTER, 0, 0);
        } else {
            // popupView has not been measured yet, so getMeasuredHeight() is 0. A 200×100 anchor
            // gives offsets x = 100 − 150 = −50 and y = −100 − 150 = −250, which places the popup
            // above the anchor.
            popupWindow.showAsDropDown(view, view.getWidth() / 2 - popupView.getMeasuredHeight() / 2 - 150, -view.getHeight() - popupView.getMeasuredHeight() - 150, Gravity.TOP | Gravity.START);
        }


    }
}
