/*
 * Sets RecyclerView item offsets by EdgeMode. START spaces only the first item, END spaces only
 * the last, and any other mode spaces every item, with separate values for the last item once
 * setSpacing has been called. All sizes are dimension resource ids turned into pixels, through the
 * given context in the constructor and through the Garritra instance in setSpacing.
 */
package in.garritra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.garritra.Garritra;
import in.garritra.enums.EdgeMode;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpacing;
    private int topSpacing;
    private int endSpacing;
    private int startSpacing;

    private int edgeBottomSpacing;
    private int edgeTopSpacing;
    private int edgeEndSpacing;
    private int edgeStartSpacing;


    private int firstBottomSpacing;
    private int firstTopSpacing;
    private int firstEndSpacing;
    private int firstStartSpacing;

    private boolean hasEdgeSpacing;
    private boolean hasFirstSpacing;

    private in.garritra.enums.EdgeMode edge;

    /**
     * Each int is a dimension resource id, not a pixel value; an unknown id makes
     * getDimensionPixelSize throw Resources.NotFoundException.
     */
    public EdgeSpacingDecoration(Context context, int startSpacing, int topSpacing, int endSpacing, int bottomSpacing, EdgeMode aEdge) {
        this.startSpacing = context.getResources().getDimensionPixelSize(startSpacing);
        this.topSpacing = context.getResources().getDimensionPixelSize(topSpacing);
        this.endSpacing = context.getResources().getDimensionPixelSize(endSpacing);
        this.bottomSpacing = context.getResources().getDimensionPixelSize(bottomSpacing);
        this.edge = aEdge;
    }

    public void setSpacing(int startId, int topSpacing, int endSpacing, int bottomSpacing){
        // Setting this flag is what lets the default mode give the last item these values.
        hasEdgeSpacing = true;
        Context context = Garritra.getInstance();
        edgeStartSpacing = context.getResources().getDimensionPixelSize(startId);
        edgeTopSpacing = context.getResources().getDimensionPixelSize(topSpacing);
        edgeEndSpacing = context.getResources().getDimensionPixelSize(endSpacing);
        edgeBottomSpacing = context.getResources().getDimensionPixelSize(bottomSpacing);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, so under START and END every unmatched item keeps no
        // spacing.
        super.getItemOffsets(outRect, view, parent, state);
        switch (edge){
            case START:
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.set(startSpacing, topSpacing, endSpacing, bottomSpacing);
                }
                break;
            case END:
                // This compares the adapter position with the state's item count minus one, so
                // with 10 items only position 9 is spaced.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.set(startSpacing, topSpacing, endSpacing, bottomSpacing);
                }
                break;
            default:

                // first view
                if (parent.getChildLayoutPosition(view) == 0 && hasFirstSpacing) {
                    outRect.set(firstStartSpacing, firstTopSpacing, firstEndSpacing, firstBottomSpacing);
                    return;
                }

                // edge case
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1 && hasEdgeSpacing) {
                    // With 5 items and setSpacing called, only adapter position 4 gets these edge
                    // values. Without setSpacing it takes the interior spacing like the rest.
                    outRect.set(edgeStartSpacing, edgeTopSpacing, edgeEndSpacing, edgeBottomSpacing);
                } else {
                    outRect.set(startSpacing, topSpacing, endSpacing, bottomSpacing);
                }
        }




    }

}
