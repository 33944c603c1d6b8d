/*
 * Binds one row of a purchase list by looking up its title, price, description, icon and buy
 * button by id. Any of these can be null in a row layout that lacks that view. A tap on the buy
 * button reports the holder's current adapter position to the listener given at construction.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.garritra.R;

/**
 * A row of the purchase dialog. Header rows have only the title; the buy button reports the
 * row's position to the listener.
 */
public class PackViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView, priceView, descriptionView;
    public Button buyButton;
    public ImageView iconView;

    public interface SkuViewHolderListener {
        void onItemClick(int position);
    }

    public PackViewHolder(View itemView, final SkuViewHolderListener listener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        priceView = itemView.findViewById(R.id.price);
        descriptionView = itemView.findViewById(R.id.description);
        iconView = itemView.findViewById(R.id.sku_icon);
        buyButton = itemView.findViewById(R.id.buy_button);
        // Header rows have no buy button, so the click handler is attached only when the button
        // exists.
        if (buyButton != null) {
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not at construction, so it stays correct
                    // after rows move; it can be RecyclerView.NO_POSITION while the row is being
                    // removed.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
