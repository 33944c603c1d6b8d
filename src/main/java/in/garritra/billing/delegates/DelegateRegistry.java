/*
 * Maps SKU ids to subscription delegates and forwards purchase and row-binding calls for a pack to
 * the delegate stored under the pack's SKU id. The constructor registers the ids "monthly" and
 * "weekly", and each delegate shares the same billing host.
 */
package in.garritra.billing.delegates;

import in.garritra.models.Pack;
import in.garritra.viewholders.PackViewHolder;
import in.garritra.billing.BillingHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelegateRegistry {

    private final Map<String, SubscriptionDelegate> delegates = new HashMap<>();

    public DelegateRegistry(BillingHost billingHost) {
        delegates.put("monthly", new MonthlySubscriptionDelegate(billingHost));
        delegates.put("weekly", new WeeklySubscriptionDelegate(billingHost));
    }

    public final List<String> getSkusByType(String skuType) {
        List<String> skuList = new ArrayList<>();
        for (String skuId : delegates.keySet()) {
            if (delegates.get(skuId).getType().equals(skuType)) {
                skuList.add(skuId);
            }
        }
        return skuList;
    }

    public void purchase(Pack pack) {
        // The pack's SKU id must be a registered key; otherwise get returns null and this call
        // throws NullPointerException.
        delegates.get(pack.getSkuId()).purchase(pack);
    }

    public void bindViewHolder(Pack pack, PackViewHolder holder) {
        delegates.get(pack.getSkuId()).bindViewHolder(pack, holder);
    }
}
