/*
 * Checks the filter tool. A pixel of the template background is sampled, and the grayscale filter
 * is picked from the filter strip. Afterwards the same pixel must have equal red, green and blue.
 * Before the filter, red must differ from green so that equality afterwards shows the filter took
 * effect.
 */
package in.garritra.ImageEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.garritra.ImageEditor.controller.ToolType;
import in.garritra.Launcher;
import in.garritra.R;
import in.garritra.ServerRule;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;

@RunWith(RobolectricTestRunner.class)
public class EditorFilterTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /** Job 4: the filter tool slides the strip in; a filter from it changes the background. */
    @Test
    public void filterFromTheStripChangesTheBackground() throws Exception {
        EditorActivity editor = EditorLauncher.open(EditorLauncher.template("REGULAR"), null);
        ImageView source = ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).getSource();
        int before = pixel(source);
        assertNotEquals(Color.red(before), Color.green(before));

        EditorLauncher.tool(editor, ToolType.FILTER);
        RecyclerView strip = editor.findViewById(R.id.rvFilterView);
        // The strip's rows are taken to follow PhotoFilter's declaration order, so the enum
        // ordinal is the row index.
        int row = PhotoFilter.GRAY_SCALE.ordinal();
        strip.scrollToPosition(row);
        // Scrolling does not bind the row at once, so the test waits for its holder before
        // clicking.
        Launcher.waitFor(() -> strip.findViewHolderForAdapterPosition(row) != null);
        // The strip must have slid fully in: flush with the left edge and as wide as its parent.
        assertEquals(0, strip.getLeft());
        assertEquals(((View) strip.getParent()).getWidth(), strip.getWidth());
        strip.findViewHolderForAdapterPosition(row).itemView.performClick();

        int after = pixel(source);
        assertEquals(Color.red(after), Color.green(after));
        assertEquals(Color.green(after), Color.blue(after));
    }

    /** A pixel of the card's red, above the white disc in its middle. */
    private static int pixel(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 6);
    }
}
