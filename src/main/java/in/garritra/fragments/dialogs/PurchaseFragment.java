/*
 * Shows the subscription list once two events have both happened, in either order: the view is
 * created and setBillingHost is called. Whichever of the two comes second calls loadPacks.
 * loadPacks builds the adapter once, asks the SkuAdapter's delegate registry for the subscription
 * SKU ids, and fetches their details asynchronously. The callback then either fills the list or
 * shows an error text. Dismissing the dialog tells BillingConfig that no purchase flow is waited
 * for any more.
 */
package in.garritra.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import in.garritra.R;
import in.garritra.adapters.RecyclerItemAdapter;
import in.garritra.billing.BillingConfig;
import in.garritra.billing.BillingHost;
import in.garritra.billing.delegates.SkuAdapter;
import in.garritra.models.Pack;
import in.garritra.utils.ListItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen premium dialog listing the subscriptions with their prices. The list is asked for
 * once both the view and the billing host (set when billing is ready) are there; until then a
 * progress bar shows.
 */
public class PurchaseFragment extends DialogFragment {

    /**
     * Besides holding the list, a non-null value means the view exists. It is nulled in
     * onDestroyView so that late callbacks can detect this.
     */
    private RecyclerView recyclerView;
    private RecyclerItemAdapter adapter;
    private SkuAdapter skuAdapter;
    private View loadingView;
    private TextView errorTextView;
    private BillingHost billingHost;
    /**
     * This is handed to SkuAdapter only when the adapter is first built, so it needs to be set
     * before the first loadPacks call.
     */
    private BillingConfig billingConfig;

    public PurchaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_purchase, container, false);
        errorTextView = v.findViewById(R.id.error_textview);
        recyclerView = v.findViewById(R.id.list);
        loadingView = v.findViewById(R.id.screen_wait);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.backspace);
        toolbar.setNavigationOnClickListener(view -> dismiss());
        // setWaitScreen needs recyclerView and loadingView, so it can only run after they are
        // found above.
        setWaitScreen(true);
        // The billing host may have arrived before the view was created.
        if (billingHost != null) {
            loadPacks();
        }
        return v;
    }

    public void setBillingConfig(BillingConfig billingConfig) {
        this.billingConfig = billingConfig;
    }

    /**
     * Billing is ready: the rows can be loaded now, or when the view is created.
     */
    public void setBillingHost(BillingHost billingHost) {
        this.billingHost = billingHost;
        // If the view already exists, the list loads now; otherwise onCreateView will load it.
        if (recyclerView != null) {
            loadPacks();
        }
    }

    /**
     * Exactly one of the list and the progress view is visible at a time.
     */
    private void setWaitScreen(boolean wait) {
        recyclerView.setVisibility(wait ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(wait ? View.VISIBLE : View.GONE);
    }

    /**
     * A header row, then one row per subscription the billing client knows, with its price.
     */
    private void loadPacks() {
        // The adapter survives repeated loads, so SkuAdapter keeps the host and config it was
        // built with.
        if (adapter == null) {
            adapter = new RecyclerItemAdapter();
            skuAdapter = new SkuAdapter(adapter, billingHost, billingConfig);
            adapter.setProvider(skuAdapter);
        }
        // Only subscription-type SKUs are requested, to match the type of the query below.
        final List<String> skus = skuAdapter.getDelegateRegistry().getSkusByType(BillingClient.SkuType.SUBS);

        billingHost.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.SUBS, skus,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // The details response can arrive after onDestroyView, when the views no
                        // longer belong to a live layout.
                        if (recyclerView == null) {
                            return;
                        }
                        // An OK response with no details is treated like a failure: the progress
                        // view is hidden, the error text is shown, and the list stays hidden.
                        if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null
                                || skuDetailsList.isEmpty()) {
                            loadingView.setVisibility(View.GONE);
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setText(R.string.error_billing_default);
                            return;
                        }
                        List<Pack> packs = new ArrayList<>();
                        // The header row goes first and uses view type 0.
                        packs.add(new Pack(getString(R.string.header_subscriptions)));
                        for (SkuDetails details : skuDetailsList) {
                            packs.add(new Pack(details, BillingClient.SkuType.SUBS));
                        }
                        // Layout manager and decoration are set only when this RecyclerView has no
                        // adapter yet, so a second load does not add the decoration twice.
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.addItemDecoration(new ListItemDecoration(adapter,
                                    getResources().getDimensionPixelSize(R.dimen.header_gap),
                                    getResources().getDimensionPixelSize(R.dimen.row_gap)));
                            recyclerView.setAdapter(adapter);
                        }
                        // This clears any error text left over from an earlier failed load.
                        errorTextView.setVisibility(View.GONE);
                        adapter.setPacks(packs);
                        setWaitScreen(false);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // billingConfig may never have been set. onDismissed clears purchaseStarted, so a later
        // purchase update is not reported as a fresh purchase.
        if (billingConfig != null) {
            billingConfig.onDismissed();
        }
        super.onDismiss(dialog);
    }
}
