/*
 * Exercises editor jobs through the editor's own UI. These cover emoji, server stickers and
 * premium-gated asset stickers, background swaps, messages added as text, a gallery image with a
 * mask, and undo, redo and layer reordering. Each test first calls open(), which starts the editor
 * through EditorLauncher with a REGULAR template. The helpers then drive tools, dialogs and lists,
 * draining the main looper after each action so results can be read synchronously. Layers are the
 * children of the PhotoEditorView after its three fixed ones, with the newest last.
 */
package in.garritra.ImageEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.garritra.Helpers.ItemLocator;
import in.garritra.ImageEditor.controller.ToolType;
import in.garritra.Launcher;
import in.garritra.R;
import in.garritra.ServerRule;
import in.garritra.enums.CollectionType;
import in.garritra.utils.Settings2;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

/**
 * Jobs of the image editor (issue 12, jobs 5-8): the editor is opened as a card's "edit" opens it,
 * and each job is done through the editor's own tools, buttons and pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest {

    /**
     * Serves templates, stickers and messages; its request log shows whether server stickers were
     * fetched.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    /**
     * Set by open(); every test calls it before any helper that reads these fields.
     */
    private Application app;
    private EditorActivity editor;
    private PhotoEditorView canvas;

    /** Job 5: an emoji and a server sticker become layers; an asset sticker asks for premium. */
    @Test
    public void emojiAndServerStickerBecomeLayersAssetStickerAsksForPremium() throws Exception {
        open("Happy birthday");
        // Baseline child count; each added layer must raise it by one.
        int layers = canvas.getChildCount();

        tool(ToolType.EMOJI);
        DialogFragment picker = shownDialog();
        click(list(picker.getView()), 0);
        assertEquals(layers + 1, canvas.getChildCount());
        assertEquals(ViewType.EMOJI, top().getTag());
        String emoji = ((TextView) top().findViewById(R.id.tvPhotoEditorText)).getText().toString();
        // The first emoji row must add exactly this code point as the layer's text.
        assertEquals(new String(Character.toChars(0x1F600)), emoji);

        tool(ToolType.EMOJI);
        picker = shownDialog();
        ((ViewPager) picker.getView().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        RecyclerView stickers = list(picker.getChildFragmentManager().getFragments().get(1).getView());
        // Server stickers load asynchronously, so the test waits for rows before clicking.
        Launcher.waitFor(() -> stickers.getAdapter().getItemCount() > 0);
        click(stickers, 0);
        // The sticker image also arrives asynchronously, so the layer count is polled rather than
        // asserted at once.
        Launcher.waitFor(() -> canvas.getChildCount() == layers + 2);
        assertEquals(ViewType.STICKER, top().getTag());
        assertTrue(backend.server.requests().stream().anyMatch(r -> r.contains("GetStickerData")));

        tool(ToolType.STICKER);
        picker = shownDialog();
        // Page 0 of the sticker picker holds asset stickers; picking one must show the premium
        // popup instead of adding a layer.
        click(list(picker.getChildFragmentManager().getFragments().get(0).getView()), 0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.goPremium));
        // Still two added layers: the asset sticker was not placed.
        assertEquals(layers + 2, canvas.getChildCount());
    }

    /** Job 6: a template from the background picker replaces the background; a picked message becomes text. */
    @Test
    public void backgroundPickerReplacesBackgroundAndMessagePickerAddsText() throws Exception {
        open(null);
        Drawable first = canvas.getSource().getDrawable();
        int layers = canvas.getChildCount();

        tool(ToolType.Layouts);
        RecyclerView backgrounds = list(shownDialog().getView());
        Launcher.waitFor(() -> backgrounds.getAdapter().getItemCount() > 2);
        // Row 2 of the background picker is expected to be the third template of the first e-card
        // category.
        click(backgrounds, 2);
        String third = ItemLocator.getDataProvider().getCategories(CollectionType.ECards.value).get(0).templates.get(2).getImagePath();
        // The source view's tag records the chosen path at once, while the drawable changes only
        // after loading.
        assertEquals(third, canvas.getSource().getTag(R.id.src));
        // The check compares identity: any new drawable object counts as replaced.
        Launcher.waitFor(() -> canvas.getSource().getDrawable() != first);

        tool(ToolType.Messages);
        RecyclerView messages = list(shownDialog().getView());
        Launcher.waitFor(() -> messages.getAdapter().getItemCount() > 0);
        click(messages, 0);
        assertEquals(layers + 1, canvas.getChildCount());
        assertEquals(ViewType.TEXT, top().getTag());
        assertEquals("Good morning! Have a wonderful day.",
                ((TextView) top().findViewById(R.id.tvPhotoEditorText)).getText().toString());
    }

    /** Job 7: an image picked from the gallery becomes a layer; a shape from the mask list masks it. */
    @Test
    @Config(shadows = SystemMediaStore.class)
    public void galleryImageBecomesLayerAndMaskShapeAppliesToIt() throws Exception {
        open(null);
        // A solid red 120x120 PNG in the cache directory is what the gallery pick returns.
        File png = new File(app.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The gallery button starts an activity for a result; the result is delivered by hand with
        // the PNG's file Uri.
        editor.findViewById(R.id.imgGallery).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        View layer = top();
        assertEquals(ViewType.IMAGE, layer.getTag());
        // Corner pixel (2, 2) is solid red before masking.
        assertEquals(Color.RED, pixel(layer, 2, 2));

        // The tap selects the layer, which must bring up its image options.
        tap(layer);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageOptions).getVisibility());
        // Mask row 1 is expected to be a shape with transparent corners: (2, 2) loses its alpha
        // while the centre stays red.
        click(editor.findViewById(R.id.imgMaskRecycler), 1);
        assertEquals(0, Color.alpha(pixel(layer, 2, 2)));
        assertEquals(Color.RED, pixel(layer, layer.getWidth() / 2, layer.getHeight() / 2));
    }

    /** Job 8: undo and redo take layers off and put them back; the layer slider moves a layer through the stack. */
    @Test
    public void undoRedoMoveLayersAndLayerSliderReordersThem() throws Exception {
        open("Best wishes");
        // Opening with a message adds it as a text layer, so it is the first layer.
        View text = top();
        tool(ToolType.EMOJI);
        click(list(shownDialog().getView()), 0);
        View first = top();
        tool(ToolType.EMOJI);
        click(list(shownDialog().getView()), 1);
        View second = top();
        // Layers are listed bottom first, so the newest emoji is last.
        assertEquals(Arrays.asList(text, first, second), layers());

        editor.findViewById(R.id.imgUndo).performClick();
        editor.findViewById(R.id.imgUndo).performClick();
        // Two undos remove both emoji, newest first, and leave the text layer.
        assertEquals(Arrays.asList(text), layers());
        editor.findViewById(R.id.imgRedo).performClick();
        assertEquals(Arrays.asList(text, first), layers());
        editor.findViewById(R.id.imgRedo).performClick();
        assertEquals(Arrays.asList(text, first, second), layers());

        SeekBar slider = editor.findViewById(R.id.layer_slider);
        // The slider moves the layer added last, second. At the far right it stays on top; at the
        // far left it drops below text and first; back at the right it returns to the top.
        slide(slider, 1);
        assertEquals(Arrays.asList(text, first, second), layers());
        slide(slider, 0);
        assertEquals(Arrays.asList(second, text, first), layers());
        slide(slider, 1);
        assertEquals(Arrays.asList(text, first, second), layers());
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * MediaStore.Images.Media.getBitmap as the system does it (Robolectric's own answers a blank
     * 100x100 bitmap for any Uri): the picked image's stream, decoded.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class SystemMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                // decodeStream returns null for data it cannot decode.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Replaces the fields on each call, so each test starts from a freshly opened editor.
     */
    private void open(String message) throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings2.isEnabled = false;
        editor = EditorLauncher.open(EditorLauncher.template("REGULAR"), message);
        canvas = editor.findViewById(R.id.photoEditorView);
    }

    private void tool(ToolType type) throws Exception {
        EditorLauncher.tool(editor, type);
    }

    /**
     * Scrolling first gets the row laid out so it has a holder; idling after the click lets its
     * handlers run.
     */
    private void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private DialogFragment shownDialog() {
        idle();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            // Only an attached dialog with a view counts, which skips dialogs already dismissed.
            if (fragment instanceof DialogFragment && fragment.isAdded() && fragment.getView() != null) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static RecyclerView list(View view) {
        return Launcher.find(view, RecyclerView.class);
    }

    /** The layers over the three fixed children of the canvas, bottom first. */
    private List<View> layers() {
        List<View> layers = new ArrayList<>();
        // Starts at index 3 to skip the fixed children; with no layers it returns an empty list.
        for (int i = 3; i < canvas.getChildCount(); i++) layers.add(canvas.getChildAt(i));
        return layers;
    }

    /** A finger put down on the slider at the fraction of its width and lifted again. */
    private static void slide(SeekBar slider, float fraction) {
        // The track lies between the paddings, so 0 is its left end and 1 its right end; for
        // example width 300 and padding 16 on each side give x = 16 + 268 = 284 at fraction 1.
        float x = slider.getPaddingLeft() + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only down and up, with no moves, so the seek bar jumps to the touched point.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A single tap on a view, confirmed once the double-tap time has passed. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The clock is advanced past the double-tap timeout so a gesture detector can confirm the
        // single tap.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    /** The colour the view draws at (x, y). */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The coordinates are in the view's own space and must lie inside its width and height.
        return bitmap.getPixel(x, y);
    }

    private View top() {
        // The last child is the topmost layer.
        return canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
