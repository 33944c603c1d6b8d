/*
 * Asks subclasses for more items when scrolling reaches the end of a linear or staggered-grid
 * list, unless they report a load in progress or the last page. Each scroll event compares the
 * visible count plus the first visible position with the total item count.
 */
package in.garritra.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import logging.Logger;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
    private final String tag = "PaginationScrollListener";

    RecyclerView.LayoutManager layoutManager;

    public PaginationScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Keeps the staggered grid's first visible position between events; an empty result leaves the
     * previous value in place.
     */
    private int pastVisibleItem;

    protected abstract void onLoadMore();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = 0;
        // GridLayoutManager extends LinearLayoutManager, so grids also take this branch.
        if (layoutManager instanceof LinearLayoutManager){
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }else if (layoutManager instanceof StaggeredGridLayoutManager){
            int[] firstVisibles = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);

            if (firstVisibles != null && firstVisibles.length>0){
                pastVisibleItem = firstVisibles[0];
            }
            Logger.log(tag, "pastVisibleItem " + pastVisibleItem + " visible count " + visibleItemCount);
        }

        // onLoadMore can fire on every scroll event while the end is reached, so subclasses must
        // make isLoading return true before returning from it.
        if (!isLoading() && !isLastPage()) {

            if (layoutManager instanceof LinearLayoutManager) {
                // With 5 visible items, the first at position 15 and 20 items in total, the sum
                // reaches 20 and a load starts. An empty list gives a first position of -1 and is
                // skipped.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    Utils.log(tag, "on scrolled Load More Items");
                    onLoadMore();
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                    Utils.log(tag, "on scrolled Load More Items GRID");
                    onLoadMore();
                }
            }

        }
    }

}
