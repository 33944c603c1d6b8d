/*
 * Caches the row's title view so binding code can set its text.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garritra.R;

/**
 * E-card category row (message_ecards_content).
 */
public class EcardViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public EcardViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.ecard_title);
    }
}
