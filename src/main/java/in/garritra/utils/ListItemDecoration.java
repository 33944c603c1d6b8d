/*
 * Sets vertical gaps in the pack list from pixel values. Header rows get topSpacing above, and
 * each row gets bottomSpacing below except the last, which gets topSpacing below.
 */
package in.garritra.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.garritra.models.Pack;
import in.garritra.listeners.SkuProvider;

public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottomSpacing;
    private final int topSpacing;
    private final SkuProvider skuProvider;

    public ListItemDecoration(SkuProvider skuProvider, int topSpacing, int bottomSpacing) {
        this.skuProvider = skuProvider;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The provider must return a pack for every adapter position, because a null one would
        // throw at getViewType below.
        Pack sku = skuProvider.getSkuAt(position);

        // header rows get extra space above
        if (sku.getViewType() == Pack.TYPE_HEADER) {
            outRect.top = topSpacing;
        }

        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = topSpacing;
        } else {
            outRect.bottom = bottomSpacing;
        }
    }
}
