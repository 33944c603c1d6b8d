/*
 * Triggers paged loading as a list scrolls. Each scroll event reads the total item count and the
 * last visible position. It resets when the total shrinks, clears the loading flag once the total
 * grows, and calls onLoadMore with the next page number when the last visible item comes within
 * the threshold of the end. The flag then blocks further calls until more items arrive.
 */
package in.garritra.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import logging.Logger;

public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 1;

    /**
     * Starts at 0, so the first onLoadMore receives page 1.
     */
    private int currentPage = 0;

    private int previousTotal = 0;

    // True while waiting for the last set of data to load
    private boolean loading = true;

    private int startingPageIndex = 0;

    private final String tag = EndlessRecyclerScrollListener.class.getSimpleName();

    RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerScrollListener(StaggeredGridLayoutManager aLayoutManager) {
        layoutManager = aLayoutManager;
        // The threshold is scaled by the layout manager's span count, so with 1 and 3 the threshold is 3.
        visibleThreshold = visibleThreshold * aLayoutManager.getSpanCount();
    }

    /**
     * Returns the largest position across the spans, or 0 for an empty array.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;

        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }

        return max;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = 0;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            lastVisibleItem = findMax(
                    ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // A shrunken total means the data was reset. The page goes back to the starting index, and
        // an empty list waits for its first load.
        if (totalItemCount < previousTotal) {
            currentPage = startingPageIndex;
            previousTotal = totalItemCount;

            if (totalItemCount == 0) {
                loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // With threshold 3 and 20 items, a last visible position of 17 gives 20, which is not
        // above 20, so nothing loads. A last visible position of 18 gives 21 and requests the next
        // page.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            currentPage += 1;
            Logger.log(tag, "Loading");
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

}
