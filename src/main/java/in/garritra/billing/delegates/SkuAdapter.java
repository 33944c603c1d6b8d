/*
 * Connects pack rows to billing. It inflates header or detail rows and passes itself as each
 * holder's click listener. On a click it fetches the pack at that position from the SkuProvider,
 * notifies the BillingConfig and hands the purchase to its DelegateRegistry. Binding sets every
 * row's title and lets the registry fill the non-header rows.
 */
package in.garritra.billing.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;
import in.garritra.models.Pack;
import in.garritra.listeners.SkuProvider;
import in.garritra.viewholders.PackViewHolder;
import in.garritra.billing.BillingConfig;
import in.garritra.billing.BillingHost;

public class SkuAdapter implements PackViewHolder.SkuViewHolderListener {
    private final BillingConfig listener;
    private final SkuProvider skuProvider;
    private final DelegateRegistry registry;

    public SkuAdapter(SkuProvider skuProvider, BillingHost billing, BillingConfig listener) {
        this.skuProvider = skuProvider;
        registry = new DelegateRegistry(billing);
        this.listener = listener;
    }

    public DelegateRegistry getDelegateRegistry() {
        return registry;
    }

    public final PackViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view;
        // view type 0 is the header row
        if (viewType == Pack.TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sku_details_row_header, parent, false);
            return new PackViewHolder(view, this);
        } else {
            // Any view type other than the header constant gets the detail layout.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sku_details_row, parent, false);
            return new PackViewHolder(view, this);
        }
    }

    @Override
    public void onItemClick(int position) {
        Pack sku = skuProvider.getSkuAt(position);

        // A null pack means the click is ignored and the listener is not told.
        if (sku != null) {
            if (listener != null) {
                listener.onPurchaseStarted();
            }
            registry.purchase(sku);
        }
    }

    public void bindSku(Pack pack, PackViewHolder holder) {
        if (pack != null) {
            holder.titleView.setText(pack.getTitle());

            // Header rows show only their title and never reach the registry, so they need no
            // delegate for their SKU id.
            if (pack.getViewType() != Pack.TYPE_HEADER) {
                registry.bindViewHolder(pack, holder);
            }
        }
    }
}
