package in.garritra.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Launcher;
import in.garritra.R;
import in.garritra.ServerRule;
import in.garritra.fragments.CategoryFragment;
import in.garritra.utils.Settings2;
import in.garritra.viewholders.HomeViewHolder;
import in.garritra.viewholders.PackViewHolder;
import in.garritra.viewholders.CategoryItemViewHolder;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /**
     * Unpaid: banner, locked premium items, the premium dialog with both subscriptions and their
     * prices; Buy ends unpaid and unlocks nothing. With a purchase in the billing stand-in the next
     * start is subscribed: no banner, no locks, and the drawer's entry shows the purchase info.
     */
    @Test
    public void premiumDialogSellsSubscriptionsAndAPurchaseUnlocks() throws Exception {
        FragmentActivity main = (FragmentActivity) Launcher.launch(8).get(1);
        assertTrue(bannerLoaded());
        assertTrue(premiumBadges(main) > 0);
        assertEquals(View.VISIBLE, adBarOfACategory(main));

        drawerEntry(main, "Premium");
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView rows = dialog.getView().findViewById(R.id.list);
        idle();
        assertEquals(3, rows.getAdapter().getItemCount());
        List<String> prices = new ArrayList<>();
        for (int i = 1; i < 3; i++) {
            prices.add(((PackViewHolder) rows.findViewHolderForAdapterPosition(i)).priceView.getText().toString());
        }
        assertEquals(List.of("₹49.00", "₹149.00"), prices);

        PackViewHolder weekly = (PackViewHolder) rows.findViewHolderForAdapterPosition(1);
        weekly.buyButton.performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("BillingHelper").stream().anyMatch(l -> l.msg.contains("without a purchase")));
        assertFalse(Settings2.isEnabled);
        assertEquals(main.getString(R.string.button_buy), weekly.buyButton.getText().toString());
        assertTrue(premiumBadges(main) > 0);

        // a monthly subscription owned, then the app's next start
        BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS, new Purchase("{\"orderId\":\"GPA.1234-5678\","
                + "\"packageName\":\"in.garritra\",\"productId\":\"monthly\",\"purchaseTime\":1700000000000,"
                + "\"purchaseToken\":\"token-1\",\"autoRenewing\":true}", "signature"));
        ShadowLog.reset();
        main = (FragmentActivity) Launcher.launch(8).get(1);
        assertTrue(Settings2.isEnabled);
        assertFalse(bannerLoaded());
        assertEquals(0, premiumBadges(main));
        assertEquals(View.GONE, adBarOfACategory(main));

        drawerEntry(main, "Info");
        Fragment info = main.getSupportFragmentManager().findFragmentByTag("InfoFragment");
        assertEquals("GPA.1234-5678", ((TextView) info.getView().findViewById(R.id.order_id)).getText().toString());
        assertEquals("monthly", ((TextView) info.getView().findViewById(R.id.purchased_item)).getText().toString());
    }

    private static boolean bannerLoaded() {
        return ShadowLog.getLogsForTag("AdMobHelper").stream().anyMatch(l -> l.msg.equals("onAdLoaded"));
    }

    private static CategoryFragment eCardsTab(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment && ((CategoryFragment) f).collectionId == 1) {
                return (CategoryFragment) f;
            }
        }
        throw new AssertionError("no E-Cards tab");
    }

    /** Premium badges showing on the E-Cards tab's tiles (which must be there). */
    private static int premiumBadges(FragmentActivity main) {
        List<CategoryItemViewHolder> tiles = holders(eCardsTab(main).getView(), CategoryItemViewHolder.class, new ArrayList<>());
        assertFalse(tiles.isEmpty());
        return (int) tiles.stream().filter(t -> t.premiumIcon.getVisibility() == View.VISIBLE).count();
    }

    /** The E-Cards tab's first category opened by its "more" button: its screen's ad bar. */
    private static int adBarOfACategory(FragmentActivity main) {
        holders(eCardsTab(main).getView(), HomeViewHolder.class, new ArrayList<>()).get(0).moreButton.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(true, open.getExtras().getBoolean("ShowAd"));
        Activity category = Robolectric.buildActivity(FragmentHolderActivity.class, open).setup().get();
        idle();
        return category.findViewById(R.id.bottom_Ad_Bar).getVisibility();
    }

    private static <T> List<T> holders(View view, Class<T> type, List<T> found) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (type.isInstance(h)) {
                    found.add(type.cast(h));
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                holders(((android.view.ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The drawer's first entry, checked by its title, tapped. */
    private static void drawerEntry(Activity main, String title) {
        ExpandableListView menu = main.findViewById(R.id.navigationMenu);
        assertEquals(title, menu.getExpandableListAdapter().getGroup(0));
        menu.performItemClick(menu.getExpandableListAdapter().getGroupView(0, false, null, menu), 0, 0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
