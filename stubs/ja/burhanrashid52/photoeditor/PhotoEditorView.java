/*
 * Stand-in for ja.burhanrashid52.photoeditor.PhotoEditorView of the customised PhotoEditor fork (not
 * served): a RelativeLayout with three fixed children - the source image (0), the brush drawing view
 * (1) and a spare view (2) - under the layers PhotoEditor adds from index 3 on. lastChildIndex is the
 * fork's own: the layer the layer slider moves (the last added or tapped one).
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PhotoEditorView extends RelativeLayout {
    private ImageView source;
    private BrushDrawingView brushDrawingView;
    private int lastChildIndex;

    public PhotoEditorView(Context context) {
        super(context);
        init();
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        source = new ImageView(getContext());
        source.setId(View.generateViewId());
        source.setAdjustViewBounds(true);
        LayoutParams sourceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sourceParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(source, sourceParams);

        // The brush strokes and the spare view cover exactly the source image.
        brushDrawingView = new BrushDrawingView(getContext());
        addView(brushDrawingView, overSource());
        // A hidden plain View, where the library has a GL view that shows the filtered image.
        View spare = new View(getContext());
        spare.setVisibility(GONE);
        addView(spare, overSource());
        lastChildIndex = getChildCount() - 1;
    }

    private LayoutParams overSource() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_TOP, source.getId());
        params.addRule(ALIGN_BOTTOM, source.getId());
        params.addRule(ALIGN_LEFT, source.getId());
        params.addRule(ALIGN_RIGHT, source.getId());
        return params;
    }

    public ImageView getSource() {
        return source;
    }

    BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }

    public int getLastChildIndex() {
        return lastChildIndex;
    }

    public void setLastChildIndex(int lastChildIndex) {
        this.lastChildIndex = lastChildIndex;
    }
}
