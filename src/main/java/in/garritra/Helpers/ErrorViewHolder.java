/*
 * Switches a screen between its content and an error panel, and forwards taps on the refresh area
 * to a RefreshListener. Each view is looked up once in the given root and may be absent, so each
 * visibility change checks it for null. showError shows the panel and hides the content, and
 * showContent does the opposite.
 */
package in.garritra.Helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garritra.R;

public class ErrorViewHolder implements View.OnClickListener {

    View mainHolder;
    LinearLayout errorHolder;
    TextView errorText;
    RelativeLayout refreshHolder;
    private RefreshListener listener;

    public ErrorViewHolder(View mainView, RefreshListener listener) {
        errorHolder = mainView.findViewById(R.id.error_holder);
        errorText = mainView.findViewById(R.id.error_textview);
        refreshHolder = mainView.findViewById(R.id.refresh_holder);
        mainHolder = mainView.findViewById(R.id.mainHolder);

        if (refreshHolder != null) {
            refreshHolder.setOnClickListener(this);
        }
        this.listener = listener;
    }

    public void showContent() {
        if (errorHolder != null) {
            errorHolder.setVisibility(View.GONE);
        }

        if (mainHolder != null) {
            mainHolder.setVisibility(View.VISIBLE);
        }
    }

    public void showError(String text) {
        if (errorHolder != null) {
            errorHolder.setVisibility(View.VISIBLE);
            // A null text keeps whatever message the error text view already shows.
            if (text != null) {
                errorText.setText(text);
            }
        }

        if (mainHolder != null) {
            mainHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the refresh area has this click listener attached, and taps are ignored when no
        // listener was given.
        switch (view.getId()) {
            case R.id.refresh_holder:
                if (listener != null)
                    listener.onRefresh();
                break;
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
