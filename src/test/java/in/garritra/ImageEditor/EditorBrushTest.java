/*
 * Checks the brush and the eraser by sending synthetic touches to the PhotoEditorView and reading
 * pixels back from its drawing layer. The draw sheet sets colour, opacity and size, and is
 * dismissed before a horizontal stroke is drawn. The test then checks the painted pixel, one
 * inside the stroke's width and one outside. The eraser then repeats the same stroke, after which
 * the pixel must be transparent.
 */
package in.garritra.ImageEditor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.garritra.ImageEditor.controller.ToolType;
import in.garritra.ImageEditor.fragments.DrawTool;
import in.garritra.Launcher;
import in.garritra.R;
import in.garritra.ServerRule;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

@RunWith(RobolectricTestRunner.class)
public class EditorBrushTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /** Job 2: the draw sheet's colour, opacity and size make the stroke; the eraser then clears it. */
    @Test
    public void brushDrawsWithTheSheetsSettingsAndEraserErases() throws Exception {
        EditorActivity editor = EditorLauncher.open(EditorLauncher.template("REGULAR"), null);
        PhotoEditorView photoEditorView = editor.findViewById(R.id.photoEditorView);
        // Child 1 of the editor view is used as the drawing layer: strokes are sent to the parent,
        // and pixels are read from this child.
        View brushView = photoEditorView.getChildAt(1);

        EditorLauncher.tool(editor, ToolType.BRUSH);
        View sheet = drawTool(editor).getView();
        RecyclerView colors = sheet.findViewById(R.id.rvColors);
        // The colour list binds asynchronously, so the test waits until row 3 has a holder.
        Launcher.waitFor(() -> colors.findViewHolderForAdapterPosition(3) != null);
        View swatch = colors.findViewHolderForAdapterPosition(3).itemView;
        // The expected colour is read from the swatch's own background, so the test does not
        // depend on the palette's values.
        int color = ((ColorDrawable) swatch.findViewById(R.id.color_picker_view).getBackground()).getColor();
        swatch.performClick();
        ((SeekBar) sheet.findViewById(R.id.sbOpacity)).setProgress(50);
        ((SeekBar) sheet.findViewById(R.id.sbSize)).setProgress(40);
        drawTool(editor).dismiss();
        // A third of the way down leaves room below for the probes. Size 40 gives a stroke about
        // 20px each side of y, so y+15 lies inside it and y+30 lies outside.
        int y = brushView.getHeight() / 3;
        stroke(photoEditorView, y);

        int painted = pixel(brushView, y);
        // the sheet's colour at half opacity (the bitmap keeps it premultiplied: +-2 per channel)
        assertEquals(Color.red(color), Color.red(painted), 2);
        assertEquals(Color.green(color), Color.green(painted), 2);
        assertEquals(Color.blue(color), Color.blue(painted), 2);
        // Opacity 50 of 100 gives alpha of about half of 255, so 127 within 2.
        assertEquals(127, Color.alpha(painted), 2);
        assertEquals(painted, pixel(brushView, y + 15));         // inside the 40px stroke
        assertEquals(0, Color.alpha(pixel(brushView, y + 30))); // outside it

        // The eraser stroke runs along the same row, so it covers the pixel painted above.
        EditorLauncher.tool(editor, ToolType.ERASER);
        drawTool(editor).dismiss();
        stroke(photoEditorView, y);
        assertEquals(0, Color.alpha(pixel(brushView, y)));
    }

    private static DrawTool drawTool(EditorActivity editor) throws InterruptedException {
        // A condition that is true at once serves as a settle step, letting queued work run before
        // the fragments are read.
        Launcher.waitFor(() -> true);
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DrawTool) {
                return (DrawTool) fragment;
            }
        }
        // Reached when no DrawTool fragment is attached.
        throw new AssertionError("the draw sheet is not shown");
    }

    /** A finger stroke across the middle of the editor at height y of the drawing. */
    private static void stroke(PhotoEditorView view, int y) throws InterruptedException {
        Launcher.waitFor(() -> true);
        View brushView = view.getChildAt(1);
        // Event coordinates are in the parent's space, so the drawing layer's offset is added to
        // y.
        float top = brushView.getTop() + y;
        // The stroke runs from a quarter to three quarters of the width, so it crosses the middle
        // column that pixel() reads.
        float left = brushView.getLeft() + brushView.getWidth() / 4f;
        float right = brushView.getLeft() + brushView.getWidth() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, 10 ms apart and sharing down time t, form one continuous
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (left + right) / 2, top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, right, top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, right, top, 0));
    }

    /** The drawing's pixel in the middle column at height y. */
    private static int pixel(View brushView, int y) {
        // Each call draws the layer into a fresh bitmap, so each read sees the layer's current
        // state.
        Bitmap bitmap = Bitmap.createBitmap(brushView.getWidth(), brushView.getHeight(), Bitmap.Config.ARGB_8888);
        brushView.draw(new Canvas(bitmap));
        return bitmap.getPixel(brushView.getWidth() / 2, y);
    }
}
