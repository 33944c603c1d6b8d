/*
 * Sets item offsets for a grid of spanCount columns by EdgeMode. START spaces only the first row,
 * END spaces only the last row, and any other mode gives the first row its own values, the last
 * item edge values and the rest interior values. Sizes are dimension resource ids converted to
 * pixels. The constructor reuses its ids for the first-row and edge values, and the public setters
 * can replace them later.
 */
package in.garritra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.garritra.Garritra;
import in.garritra.enums.EdgeMode;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpacing;
    private int topSpacing;
    private int endSpacing;
    private int startSpacing;

    private int edgeBottomSpacing;
    private int edgeTopSpacing;
    private int edgeEndSpacing;
    private int edgeStartSpacing;
    private in.garritra.enums.EdgeMode edge;
    private int spanCount;
    private int firstRowBottomSpacing;
    private int firstRowTopSpacing;
    private int firstRowStartSpacing;
    private int firstRowEndSpacing;
    private final String tag = "GridSpaceDecorator";

    /**
     * spanCount must be above zero, because END mode takes the item count modulo it and a zero
     * would throw ArithmeticException.
     */
    public GridSpacingDecoration(Context context, int spanCount, int startSpacing, int topSpacing, int endSpacing, int bottomSpacing, EdgeMode aEdge) {
        // Interior spacing is read from the given context, but the spacing and edge values come
        // from Garritra.getInstance().
        this.startSpacing = context.getResources().getDimensionPixelSize(startSpacing);
        this.topSpacing = context.getResources().getDimensionPixelSize(topSpacing);
        this.endSpacing = context.getResources().getDimensionPixelSize(endSpacing);
        this.bottomSpacing = context.getResources().getDimensionPixelSize(bottomSpacing);
        this.edge = aEdge;
        this.spanCount = spanCount;
        setSpacing(startSpacing, topSpacing, endSpacing, bottomSpacing);
        setEdgeSpacing(startSpacing, topSpacing, endSpacing, bottomSpacing);

    }

    /**
     * Replaces the first-row values used by START mode and by the first spanCount positions in the
     * default mode.
     */
    public void setSpacing(int startId, int topSpacing, int endSpacing, int bottomSpacing) {
        Context context = Garritra.getInstance();
        firstRowStartSpacing = context.getResources().getDimensionPixelSize(startId);
        firstRowTopSpacing = context.getResources().getDimensionPixelSize(topSpacing);
        firstRowEndSpacing = context.getResources().getDimensionPixelSize(endSpacing);
        firstRowBottomSpacing = context.getResources().getDimensionPixelSize(bottomSpacing);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, so under START and END the items outside the matched row
        // keep no spacing.
        super.getItemOffsets(outRect, view, parent, state);
        switch (edge) {
            case START:
                int pos = parent.getChildLayoutPosition(view);
                // With spanCount 3, layout positions 0, 1 and 2 form the first row.
                if (pos < spanCount) {
                    outRect.set(firstRowStartSpacing, firstRowTopSpacing, firstRowEndSpacing, firstRowBottomSpacing);
                }
                break;
            case END:
                // rem is the number of items in the last row, spanCount when that row is full.
                int rem = (state.getItemCount() - 1) % spanCount + 1;
                // position >= state.getItemCount() - rem
                if (parent.getChildAdapterPosition(view) > state.getItemCount() - rem - 1) {


                    // With 7 items and 3 columns, rem is 1 and only position 6 is spaced. With 9
                    // items, rem is 3 and positions 6, 7 and 8 are spaced.
                    outRect.set(edgeStartSpacing, edgeTopSpacing, edgeEndSpacing, edgeBottomSpacing);
                }
                break;
            default:
                int position = parent.getChildLayoutPosition(view);
                // Only the last adapter item gets edge values, not the whole last row. With 2
                // columns and 5 items, positions 0 and 1 take first-row values, 2 and 3 take
                // interior values, and 4 takes edge values.
                if (position >= spanCount) {
                    int totalCount = state.getItemCount() - 1;

                    if (parent.getChildAdapterPosition(view) < totalCount) {
                        outRect.set(startSpacing, topSpacing, endSpacing, bottomSpacing);
                    } else {
                        outRect.set(edgeStartSpacing, edgeTopSpacing, edgeEndSpacing, edgeBottomSpacing);
                    }
                } else {
                    outRect.set(firstRowStartSpacing, firstRowTopSpacing, firstRowEndSpacing, firstRowBottomSpacing);
                }
        }


    }

    public void setEdgeSpacing(int startId, int topSpacing, int endSpacing, int bottomSpacing) {
        Context context = Garritra.getInstance();
        edgeStartSpacing = context.getResources().getDimensionPixelSize(startId);
        edgeTopSpacing = context.getResources().getDimensionPixelSize(topSpacing);
        edgeEndSpacing = context.getResources().getDimensionPixelSize(endSpacing);
        edgeBottomSpacing = context.getResources().getDimensionPixelSize(bottomSpacing);
    }

}
