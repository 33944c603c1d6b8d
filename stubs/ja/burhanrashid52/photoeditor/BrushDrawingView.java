/*
 * Stand-in for ja.burhanrashid52.photoeditor.BrushDrawingView of the customised PhotoEditor fork (not
 * served): the view inside PhotoEditorView that takes finger strokes while drawing is on, with the
 * brush colour, size and opacity, or erases (CLEAR) with the eraser size.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class BrushDrawingView extends View {

    interface StrokeListener {
        void onStrokeStarted();

        void onStrokeFinished(Object stroke);
    }

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private StrokeListener strokeListener;
    boolean drawingEnabled;
    boolean eraser;
    float brushSize = 25;
    float eraserSize = 50;
    int brushColor = Color.BLACK;
    int opacity = 255;

    BrushDrawingView(Context context) {
        super(context);
    }

    void setStrokeListener(StrokeListener strokeListener) {
        this.strokeListener = strokeListener;
    }

    void removeStroke(Object stroke) {
        strokes.remove(stroke);
        invalidate();
    }

    void restoreStroke(Object stroke) {
        strokes.add((Stroke) stroke);
        invalidate();
    }

    void clearAll() {
        strokes.clear();
        current = null;
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (eraser) {
            paint.setStrokeWidth(eraserSize);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(brushSize);
            paint.setColor(brushColor);
            paint.setAlpha(opacity);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An own layer, so that the eraser clears strokes only, not what lies under this view.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(saved);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                current.path.lineTo(x, y);
                if (strokeListener != null) strokeListener.onStrokeStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                // Points are joined by straight segments here, while the library's brush view
                // smooths a stroke with quadratic curves and skips moves shorter than a small
                // touch tolerance.
                if (current != null) current.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    Stroke done = current;
                    current = null;
                    strokes.add(done);
                    if (strokeListener != null) strokeListener.onStrokeFinished(done);
                }
                break;
        }
        invalidate();
        return true;
    }
}
