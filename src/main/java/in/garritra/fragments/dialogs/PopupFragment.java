/*
 * Non-cancellable message popup configured through chained setters (setHeading, setMessage,
 * setDismissCallback), each returning the same instance. Heading and message are written in
 * onSaveInstanceState and read back in onViewCreated, so they survive recreation by the system;
 * the callback is a plain field and does not. The single button dismisses, and onDismiss then
 * notifies the BillingConfig callback when one is set.
 */
package in.garritra.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import in.garritra.R;
import in.garritra.billing.BillingConfig;

public class PopupFragment extends DialogFragment {


    private String heading;
    private String message;
    private BillingConfig dismissCallback;
    /**
     * Always this instance; the setters write through it and return it for chaining.
     */
    private PopupFragment self = this;

    public PopupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_popup, container, false);


        return v;
    }

    /**
     * Setters only store values; call them before the view is created for heading and message to
     * appear.
     */
    public PopupFragment setDismissCallback(BillingConfig cb) {
        self.dismissCallback = cb;
        return self;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A dialog recreated by the system gets its texts back from the saved state.
        if (savedInstanceState != null) {
            heading = savedInstanceState.getString("heading");
            message = savedInstanceState.getString("message");
        }
        TextView headingView = v.findViewById(R.id.heading_text);
        TextView infoView = v.findViewById(R.id.message_text);

        headingView.setText(heading);
        infoView.setText(message);

        // The only way to close the popup, since onStart makes it non-cancellable.
        Button okButton = v.findViewById(R.id.mid);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onViewCreated.
        outState.putString("heading", heading);
        outState.putString("message", message);
    }

    public PopupFragment setMessage(String message) {
        self.message = message;
        return self;
    }

    public PopupFragment setHeading(String heading) {
        self.heading = heading;
        return self;
    }

    @Override
    public void onStart() {

        // Wrap-content size and a transparent window background leave only the popup layout
        // visible.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().setCancelable(false);
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dialog recreated by the system has no callback: it only closes.
        if (dismissCallback != null)
            dismissCallback.onDismissed();
        // The callback runs before the framework's own dismiss handling.
        super.onDismiss(dialog);
    }
}
