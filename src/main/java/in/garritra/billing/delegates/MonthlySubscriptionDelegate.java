/*
 * Handles the monthly subscription row. Purchase logs the pack's SKU id and type, then starts the
 * purchase through the host's billing manager. Binding fills the base fields, then shows an owned,
 * disabled button when the host reports a monthly subscription, or a buy button otherwise.
 */
package in.garritra.billing.delegates;

import android.util.Log;

import in.garritra.R;
import in.garritra.models.Pack;
import in.garritra.viewholders.PackViewHolder;
import in.garritra.billing.BillingHost;

public class MonthlySubscriptionDelegate extends SubscriptionDelegate {

    private final String logTag = "GoldMonthlyDelegate";

    public MonthlySubscriptionDelegate(BillingHost billingHost) {
        super(billingHost);
    }

    @Override
    public String getType() {
        return "subs";
    }

    @Override
    public void purchase(Pack pack) {
        Log.i(logTag, "sku Id = "+pack.getSkuId()+ " type " +pack.getSkuType());
        billing.getBillingManager().startPurchase(pack.getSkuId(),pack.getSkuType());
    }

    @Override
    public void bindViewHolder(Pack pack, PackViewHolder holder) {
        // This runs first because the base enables the button, so the disable below must come
        // after it to take effect.
        super.bindViewHolder(pack, holder);
        if (billing.isMonthlySubscribed()) {
            holder.buyButton.setText(R.string.button_own);
            holder.buyButton.setEnabled(false);
        } else {
            holder.buyButton.setText(R.string.button_buy);
        }
        holder.iconView.setImageResource(R.drawable.gold_icon);
    }
}
