/*
 * Dialog, styled with the app theme, that shows purchase details and the device id. setInfo only
 * stores the order id, item and date; onViewCreated copies them into the text views, so they must
 * be set before the view is created. The back button dismisses it.
 */
package in.garritra.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.garritra.R;
import in.garritra.utils.Settings2;

public class InfoFragment extends DialogFragment {

    public final String fragmentName = "InfoFragment";

    private String orderId;
    private String purchasedItem;
    private String purchaseDate;

    private TextView deviceIdView;
    private TextView orderIdView;
    private TextView purchasedItemView;
    private TextView purchaseDateView;
    private ImageView backButton;

    public InfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies when the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        deviceIdView = v.findViewById(R.id.device_id);
        orderIdView = v.findViewById(R.id.order_id);
        purchasedItemView = v.findViewById(R.id.purchased_item);
        purchaseDateView = v.findViewById(R.id.purchase_date);
        backButton = v.findViewById(R.id.back);

        backButton.setOnClickListener(view -> dismiss());

        // The device id row shows Settings2.deviceId, not a value passed through setInfo.
        deviceIdView.setText(Settings2.deviceId);
        orderIdView.setText(orderId);
        purchasedItemView.setText(purchasedItem);
        purchaseDateView.setText(purchaseDate);
    }

    /**
     * Updates no views once shown. Values live only in fields, not in arguments or saved state, so
     * a fragment recreated by the system shows them empty.
     */
    public void setInfo(String orderId, String purchasedItem, String purchaseDate) {


        this.orderId = orderId;
        this.purchasedItem = purchasedItem;
        this.purchaseDate = purchaseDate;
    }
}
