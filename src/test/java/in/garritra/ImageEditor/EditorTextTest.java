/*
 * Drives the image editor's text tool end to end: a text layer is added through the add-text
 * dialog, reopened by a double tap to change its words, then styled from the text panel, and each
 * style is checked on the CustomTextView itself. Helpers build touches and seek-bar drags, tap
 * colour swatches by adapter position and read their colours back from the picker. Nearly every
 * step ends in a Launcher.waitFor call so that main-looper work and background threads settle
 * before the next assertion.
 */
package in.garritra.ImageEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.garritra.ImageEditor.controller.ToolType;
import in.garritra.ImageEditor.fragments.AddTextDialog;
import in.garritra.Launcher;
import in.garritra.R;
import in.garritra.ServerRule;
import ja.burhanrashid52.photoeditor.CustomTextView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /**
     * Set at the start of the test; every helper looks its views up in this activity, so no helper
     * may run before it is assigned.
     */
    private EditorActivity editor;

    /**
     * Job 3: a text added with AddTextDialog, edited by double tap, styled from the text panel. A font
     * tap downloads the font from the device's font provider (the stand-in FontsProvider, registered by
     * EditorLauncher) and puts it on the text in the chosen style, with no "could not load" toast.
     */
    @Test
    public void addEditAndStyleText() throws Exception {
        editor = EditorLauncher.open(EditorLauncher.template("REGULAR"), "Happy Birthday");
        PhotoEditorView photoEditorView = editor.findViewById(R.id.photoEditorView);

        EditorLauncher.tool(editor, ToolType.TEXT);
        type("Hello");
        // Taking child 4 as the new layer means the PhotoEditorView must already hold four
        // children before the first text is added.
        View layer = photoEditorView.getChildAt(4);
        CustomTextView text = layer.findViewById(R.id.tvPhotoEditorText);
        assertEquals("Hello", text.getText().toString());

        // Two 50 ms taps starting 150 ms apart form a double tap inside the gesture detector's
        // window; the times come from uptimeMillis, the clock MotionEvent times use.
        long t = SystemClock.uptimeMillis();
        touch(layer, t, MotionEvent.ACTION_DOWN);
        touch(layer, t + 50, MotionEvent.ACTION_UP);
        touch(layer, t + 150, MotionEvent.ACTION_DOWN);
        touch(layer, t + 200, MotionEvent.ACTION_UP);
        type("Hello World");
        assertEquals("Hello World", text.getText().toString());

        // A single tap selects the layer; the panel appears asynchronously, so the test polls for
        // it rather than asserting at once.
        t = SystemClock.uptimeMillis();
        touch(layer, t, MotionEvent.ACTION_DOWN);
        touch(layer, t + 50, MotionEvent.ACTION_UP);
        Launcher.waitFor(() -> editor.findViewById(R.id.extra_options_container).getVisibility() == View.VISIBLE);

        click(R.id.right_alignment);
        // The mask drops the vertical bits, so only horizontal gravity is compared, in its
        // layout-relative form END.
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        pick(3);                                                             // the text button is on first
        // The expected colour is read from the swatch's own ColorDrawable, so the test does not
        // depend on the palette's values.
        assertEquals(swatch(3), text.getCurrentTextColor());
        click(R.id.text_outline_color);
        assertEquals(swatch(4), text.getStrokeColor());
        SeekBar bar = editor.findViewById(R.id.strokeWidthSeek);
        // One bar serves several modes; with the outline mode on, progress 30 must give a stroke
        // width of 10.
        bar.setProgress(30);
        assertEquals(10f, text.getStrokeWidth(), 0.01f);
        click(R.id.bold);
        click(R.id.italic);
        // Bold then italic must combine into BOLD_ITALIC, so each toggle adds its style instead of
        // replacing the other.
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        click(R.id.caps);
        assertTrue(text.isAllToCaps());
        click(R.id.highlight);
        // In highlight mode the bar sets the background's alpha: progress 100 must give alpha 100
        // (within 1), with the RGB part of swatch 5 compared separately.
        bar.setProgress(100);
        int background = ((ColorDrawable) text.getBackground()).getColor();
        assertEquals(swatch(5) & 0xFFFFFF, background & 0xFFFFFF);
        assertEquals(100, Color.alpha(background), 1);
        click(R.id.shadow);
        assertTrue(text.hasShadow() && text.getShadowRadius() > 0);

        click(R.id.text_color);                                              // size follows the bar again
        // The landing progress depends on the bar's width, so it is read back; the bar's 0 stands
        // for 5 sp, hence progress plus 5.
        drag(bar, 0.05f);
        int size = bar.getProgress() + 5;
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, editor.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.5f);
        // The view must have a non-zero size here, since createBitmap throws on a zero width or
        // height.
        text.draw(new Canvas(Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(size - 5, bar.getProgress());                          // still there once drawn

        // Kept to prove that the font tap replaces the typeface while the bold-italic style
        // survives.
        Typeface styled = text.getTypeface();
        click(R.id.fonts);
        RecyclerView fonts = editor.findViewById(R.id.rvFonts);
        Launcher.waitFor(() -> fonts.findViewHolderForAdapterPosition(1) != null);
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        View progress = editor.findViewById(R.id.progressBar);
        // The progress bar must be showing straight after the tap, before any looper run, and be
        // gone once the font has loaded.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Launcher.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());
        assertNotEquals(styled, text.getTypeface());
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Types into the shown AddTextDialog and taps done. */
    private void type(String words) throws InterruptedException {
        // With a condition that is already true, waitFor only idles the main looper once, which
        // attaches the dialog fragment.
        Launcher.waitFor(() -> true);
        // A missing dialog or view fails here with a NullPointerException.
        View dialog = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(AddTextDialog.TAG)).getView();
        ((EditText) dialog.findViewById(R.id.add_text_edit_text)).setText(words);
        dialog.findViewById(R.id.add_text_done_tv).performClick();
        Launcher.waitFor(() -> true);
    }

    /** Taps the panel button, then, for a colour mode, the swatch that goes with it. */
    private void click(int id) throws InterruptedException {
        editor.findViewById(id).performClick();
        Launcher.waitFor(() -> true);
        // Only these two modes need a colour picked right away; other buttons are a single tap.
        if (id == R.id.text_outline_color) {
            pick(4);
        } else if (id == R.id.highlight) {
            pick(5);
        }
    }

    private RecyclerView.ViewHolder swatchHolder(int position) throws InterruptedException {
        RecyclerView colors = editor.findViewById(R.id.add_text_color_picker_recycler_view);
        // Throws AssertionError if the swatch at that position is never bound.
        Launcher.waitFor(() -> colors.findViewHolderForAdapterPosition(position) != null);
        return colors.findViewHolderForAdapterPosition(position);
    }

    private int swatch(int position) throws InterruptedException {
        return ((ColorDrawable) swatchHolder(position).itemView.findViewById(R.id.color_picker_view).getBackground()).getColor();
    }

    private void pick(int position) throws InterruptedException {
        swatchHolder(position).itemView.performClick();
    }

    private static void touch(View view, long time, int action) {
        // The event lands at the view's centre, with its down time equal to its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** A finger drag along the seek bar to the given fraction of its width. */
    private static void drag(SeekBar bar, float fraction) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The target x is measured inside the padded track, e.g. 5% of the track past the left
        // padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // The finger goes down 20 px to the right and then moves to x, so the bar sees an actual
        // drag rather than a bare tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 20, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        Launcher.waitFor(() -> true);
    }
}
