/*
 * Base for per-SKU delegates. It holds the billing host, starts a purchase with the pack's SKU id
 * and type, and binds price and description while re-enabling the buy button. Subclasses supply
 * getType, which DelegateRegistry filters on.
 */
package in.garritra.billing.delegates;

import in.garritra.models.Pack;
import in.garritra.viewholders.PackViewHolder;
import in.garritra.billing.BillingHost;

public abstract class SubscriptionDelegate {
    protected final BillingHost billing;

    public SubscriptionDelegate(BillingHost billing) {
        this.billing = billing;
    }

    public abstract String getType();

    public void purchase(Pack pack) {
        billing.getBillingManager().startPurchase(pack.getSkuId(),pack.getSkuType());
    }

    public void bindViewHolder(Pack pack, PackViewHolder holder) {
        holder.priceView.setText(pack.getPrice());
        holder.descriptionView.setText(pack.getDescription());
        holder.buyButton.setEnabled(true);
    }
}
