/*
 * Exercises the sticker flow against the ServerRule backend: from the main screen's Stickers tab
 * into a category's grid, through selection and the collection dialog, to packs recorded in
 * contents.json under the app's external StickersData folder and the WhatsApp enable intent. A
 * second test serves a chunked image from a local HttpServer straight to
 * ImageDownloadHelper.downloadFile. The main looper is advanced by hand, view holders are reached
 * by adapter position once a list is laid out, and started activities are polled for, then rebuilt
 * from their intents.
 */
package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Helpers.ImageDownloadHelper;
import in.garritra.WhatsAppSticker.StickerPack;
import in.garritra.WhatsAppSticker.StickerPackDetailsActivity;
import in.garritra.fragments.CategoryFragment;
import in.garritra.viewholders.GridViewHolder;
import in.garritra.viewholders.ChoosePackViewHolder;
import in.garritra.viewholders.CategoryItemViewHolder;

@RunWith(RobolectricTestRunner.class)
public class StickerCollectionTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /**
     * Stickers tab → a category's grid from the server; three selected → "Add to collection"; a new
     * pack name downloads them into a pack in contents.json and opens its details, whose "Add to
     * WhatsApp" sends WhatsApp's enable intent; adding to an existing pack appends to it; a pack
     * left half-made is made anew, and failed downloads leave no crash.
     */
    @Test
    public void selectedStickersBecomePacksOfferedToWhatsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports runtime permissions as denied until the shadow application grants
        // them, so this is done before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Index 1 of the activities reached is the main screen, as StartTest checks.
        Activity main = Launcher.launch(8).get(1);

        // the Stickers tab, first category's first tile
        TabLayout tabs = Launcher.find(main.getWindow().getDecorView(), TabLayout.class);
        // The tab is picked by its label's index, so a change in the order of tabs does not break
        // the test.
        tabs.getTabAt(Launcher.tabs(main).indexOf("Stickers")).select();
        idle();
        // Several CategoryFragments can sit in the fragment manager; the Stickers one is told
        // apart by collectionId 6, and the last match wins.
        CategoryFragment stickers = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment && ((CategoryFragment) f).collectionId == 6) {
                stickers = (CategoryFragment) f;
            }
        }
        // The first CategoryItemViewHolder found in the fragment's view tree, that is, the first
        // tile laid out.
        CategoryItemViewHolder tile = holder(stickers.getView(), CategoryItemViewHolder.class);
        tile.cardLayout.performClick();
        // Robolectric records started activities instead of launching them, so the intent is built
        // into a FragmentHolderActivity by hand.
        Intent open = shadowOf(app).getNextStartedActivity();
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, open).setup().get();
        RecyclerView grid = holder.findViewById(R.id.wallpaper_recycler);
        // The grid fills only after a server answer, so the count is polled; the next check ties
        // these three items to a GetStickerData request for id=13.
        Launcher.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertTrue(backend.server.requests().toString(), backend.server.requests().stream()
                .anyMatch(r -> r.contains("GetStickerData") && r.contains("id=13")));

        Button add = holder.findViewById(R.id.add_to_collection_button);
        // Disabled with nothing selected, enabled once stickers are.
        assertFalse(add.isEnabled());
        selectAll(grid);
        assertTrue(add.isEnabled());

        // a new pack
        add.performClick();
        // The latest dialog is the collection dialog the click just opened; its own
        // add_to_collection_button confirms the typed name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_collection_name)).setText("Love");
        dialog.findViewById(R.id.add_to_collection_button).performClick();
        // nextStarted polls, since the details screen is started some time after the click
        // returns.
        Intent details = nextStarted(app);
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Three selected, three in the Love pack, and the first file written non-empty under
        // Love/.
        assertEquals(3, stickersOf("Love").size());
        assertTrue(new File(stickersDir(), "Love/sticker1.webp").length() > 0);

        StickerPackDetailsActivity detailsActivity = Robolectric.buildActivity(StickerPackDetailsActivity.class, details).setup().get();
        detailsActivity.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent enable = shadowOf(detailsActivity).getNextStartedActivity();
        // The enable intent names the pack by identifier and by name, both "Love", plus the
        // authority of the app's sticker content provider.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals("Love", enable.getStringExtra("sticker_pack_id"));
        assertEquals("in.garritra.stickercontentprovider", enable.getStringExtra("sticker_pack_authority"));
        assertEquals("Love", enable.getStringExtra("sticker_pack_name"));

        // the same three, added to the first (seeded) pack, which holds three already
        selectAll(grid);
        add.performClick();
        // With packs present the dialog lists them in recycler_pack; idle lays that list out so
        // position 0 has a view holder.
        RecyclerView packs = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_pack);
        idle();
        // Position 0 is the seeded pack "Garritra"; clicking it appends the three selected to its
        // three, giving six.
        ChoosePackViewHolder first = (ChoosePackViewHolder) packs.findViewHolderForAdapterPosition(0);
        assertEquals("Garritra", first.nameText.getText().toString());
        first.itemView.performClick();
        nextStarted(app);
        assertEquals(6, stickersOf("Garritra").size());

        // an empty name makes no pack and opens nothing; a pack whose first download was cut off
        // (its folder is there, contents.json has no entry) is made anew; with the server gone the
        // downloads fail and the pack is kept empty
        newPack(grid, add, "");
        // A bare Kids folder with no entry in contents.json stands for a pack whose first download
        // was cut off.
        new File(stickersDir(), "Kids").mkdirs();
        newPack(grid, add, "Kids");
        assertEquals("Kids", ((StickerPack) nextStarted(app).getParcelableExtra("sticker_pack")).identifier);
        assertEquals(3, stickersOf("Kids").size());
        // An empty identifier would mean the blank name tried above had made a pack.
        assertFalse(contents().contains("\"identifier\":\"\""));
        // With the backend stopped every sticker download fails; the pack is still started and
        // kept, with zero stickers.
        backend.server.stop();
        newPack(grid, add, "Away");
        nextStarted(app);
        assertEquals(0, stickersOf("Away").size());
    }

    /** A sticker image sent without a length (chunked) is saved and its path returned. */
    @Test
    public void chunkedStickerImageIsSaved() throws Exception {
        // Port 0 picks a free port; a response length of 0 makes the JDK server send the body
        // chunked, with no Content-Length.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[]{1, 2, 3});
            }
        });
        http.start();
        new File(stickersDir(), "Love").mkdirs();
        String path = ImageDownloadHelper.downloadFile("http://127.0.0.1:" + http.getAddress().getPort() + "/a.webp", "Love", "a.webp");
        http.stop(0);
        // Three bytes sent, three saved: the whole chunked body reached the returned path.
        assertEquals(3, new File(path).length());
    }

    /**
     * The new-pack path in one call: select all, open the dialog, type the name, confirm; it waits
     * for nothing, so callers then poll with nextStarted.
     */
    private static void newPack(RecyclerView grid, Button add, String name) {
        selectAll(grid);
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_collection_name)).setText(name);
        dialog.findViewById(R.id.add_to_collection_button).performClick();
    }

    private static void selectAll(RecyclerView grid) {
        // Run first so every grid position has a view holder; findViewHolderForAdapterPosition
        // returns null for a position not laid out.
        idle();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            ((GridViewHolder) grid.findViewHolderForAdapterPosition(i)).selectContainer.performClick();
        }
    }

    private static File stickersDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir("StickersData");
    }

    private static String contents() throws Exception {
        return new String(Files.readAllBytes(new File(stickersDir(), "contents.json").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Finds the pack by identifier in contents.json's sticker_packs; a missing pack fails with the
     * whole file in the message.
     */
    private static JsonArray stickersOf(String identifier) throws Exception {
        String json = contents();
        for (com.google.gson.JsonElement pack : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("sticker_packs")) {
            if (identifier.equals(pack.getAsJsonObject().get("identifier").getAsString())) {
                return pack.getAsJsonObject().getAsJsonArray("stickers");
            }
        }
        throw new AssertionError("no pack " + identifier + " in " + json);
    }

    private static Intent nextStarted(Application app) throws Exception {
        // The one-element array carries the intent out of the lambda, which cannot assign a local;
        // getNextStartedActivity removes what it returns, so the intent must be kept the moment it
        // is non-null.
        Intent[] next = new Intent[1];
        Launcher.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static void idle() {
        // Moves the main looper's clock on by 500 ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    /** The first view holder of the given type in any RecyclerView under the view. */
    static <T extends RecyclerView.ViewHolder> T holder(View view, Class<T> type) {
        // Depth-first: a RecyclerView's own children are checked before descending further, the
        // first match in view order is returned, and null if none.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (type.isInstance(h)) {
                    return type.cast(h);
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = holder(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
