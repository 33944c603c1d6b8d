/*
 * Stand-in for ja.burhanrashid52.photoeditor.CustomTextView of the customised PhotoEditor fork (not
 * served): the TextView of a text or emoji layer, with an outline (stroke pass drawn under the fill),
 * shadow, highlight and all-caps flags, the chosen style, typeface and alignment, and a listener told
 * when the text size changes (auto-size).
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public interface OnTextChangeListener {
        void onTextSizeChanged(float pixelSize);
    }

    private int strokeColor = Color.WHITE;
    private float strokeWidth;
    private boolean shadow;
    private boolean highlighted;
    private boolean allToCaps;
    private int textStyle = Typeface.NORMAL;
    private Typeface typeFace;
    private Alignment alignment = Alignment.Center;
    private OnTextChangeListener onTextChangeListener;
    private float lastTextSize;

    public CustomTextView(Context context) {
        super(context);
        // A background from the start, so that its alpha can be read and set before a highlight.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
        int horizontal = alignment == Alignment.Left ? Gravity.START
                : alignment == Alignment.Right ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontal);
    }

    public void setAllToCaps(boolean allToCaps) {
        this.allToCaps = allToCaps;
        setAllCaps(allToCaps);
    }

    public boolean isAllToCaps() {
        return allToCaps;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        if (shadow) setShadowLayer(6, 3, 3, 0x99000000);
        else setShadowLayer(0, 0, 0, Color.TRANSPARENT);
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setTypeFace(Typeface typeFace) {
        this.typeFace = typeFace;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = getTextSize();
        if (textSize != lastTextSize) {
            lastTextSize = textSize;
            if (onTextChangeListener != null) onTextChangeListener.onTextSizeChanged(textSize);
        }
        Layout layout = getLayout();
        if (strokeWidth > 0 && layout != null) {
            // Outline pass: the same layout drawn with a stroking paint, under the normal fill pass.
            TextPaint paint = getPaint();
            int fillColor = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
        }
        super.onDraw(canvas);
    }
}
