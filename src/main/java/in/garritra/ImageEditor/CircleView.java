/*
 * Draws one circle centred in the view with a single Paint, filled by default. Radius and colour
 * come from XML attributes when present, otherwise from defaults. setColor, setOpacity and
 * setRadius update that state and call invalidate so onDraw repaints.
 */
package in.garritra.ImageEditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import in.garritra.R;
import in.garritra.utils.Utils;

/**
 * <p>
 * Draw a custom circle View
 */
public class CircleView extends View {

    private final String logTag = "CircleView";
    private Paint paint;
    private int color;
    private int radius;
    private int alpha;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Switches to an outline 10 pixels wide. It does not call invalidate, so the change shows on
     * the next draw.
     */
    public void applyStrokeStyle() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    /**
     * Runs from the three-argument constructor, which the other two reach, so paint exists before
     * any setter. Attributes are read by index within the CircleView styleable: radius at 1,
     * defaulting to 0, and colour at 0, defaulting to black. Without attributes the radius is 2.
     */
    void initView(Context context, AttributeSet attrs) {
        Utils.log(logTag, "Init View called");
        paint = new Paint();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleView);
            radius = a.getInteger(1, 0);
            color = a.getColor(0, ContextCompat.getColor(context, R.color.black));
            a.recycle();
        } else {
            radius = 2;
            color = ContextCompat.getColor(context, R.color.black);
        }
        alpha = 255;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer centre: a 101 by 60 canvas gives (50, 30). The radius is in pixels.
        int x = (canvas.getWidth() / 2);
        int y = (canvas.getHeight() / 2);
        canvas.drawCircle(x, y, radius, paint);

    }


    /**
     * Paint.setColor also replaces the alpha with the colour's own, so the stored alpha is applied
     * again afterwards to keep the opacity.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidate();
    }

    public void setOpacity(int value) {
        if (paint != null) {
            Utils.log(logTag, "Setting alpha");
            // Value is a percentage: 50 gives 255 * 0.5 = 127.5, truncated to 127, and 100 gives
            // 255.
            alpha = (int) (255 * ((double) value / 100));
            paint.setAlpha(alpha);
            invalidate();
        }
    }

    public void setRadius(int value) {
        this.radius = value;
        invalidate();
    }


}
