package in.garritra.ImageEditor.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;

/**
 * Asks how to save the card: watch an ad to save without the watermark, save with the
 * watermark, or go premium.
 */
public class SaveDialog extends DialogFragment {

    private SaveDialogListener listener;

    public interface SaveDialogListener {
        /**
         * Save without the watermark (after a rewarded ad unless premium).
         */
        void onRequestSubscribe();

        /**
         * Save with the watermark.
         */
        void onDialogDismissed();

        /**
         * Open the purchase screen.
         */
        void onSubscribe();

        /**
         * None of the buttons here calls this method.
         */
        void onCheckResult(boolean showAd, String adUnit);
    }

    public SaveDialog() {
        // Required empty public constructor
    }

    public void setListener(SaveDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.save_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every button closes the dialog first and then calls its listener method, so with no
        // listener a tap only closes it.
        view.findViewById(R.id.watchAd).setOnClickListener(v -> {
            dismiss();
            // The "watch ad" button maps to onRequestSubscribe, the watermark button to
            // onDialogDismissed.
            if (listener != null) listener.onRequestSubscribe();
        });
        view.findViewById(R.id.saveWithWatermark).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onDialogDismissed();
        });
        view.findViewById(R.id.goPremium).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onSubscribe();
        });
    }
}
