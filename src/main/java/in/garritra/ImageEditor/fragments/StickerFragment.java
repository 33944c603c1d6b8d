/*
 * setCategory and setListener must be called before the view is created. onViewCreated reads
 * categoryId at that point and hands the listener to StickerAdapter when it builds it.
 * onViewCreated sets up a three-column grid with a spacing decoration and an adapter that starts
 * with no stickers. It then starts a ContentLoader for the category. The loader reports back
 * through onLoadStarted and onContentLoaded, which toggle the progress bar and give the adapter
 * its list.
 */
package in.garritra.ImageEditor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import in.garritra.Helpers.ContentLoader;
import in.garritra.ImageEditor.adapters.StickerAdapter;
import in.garritra.R;
import in.garritra.enums.CollectionType;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.ContentCallback;
import in.garritra.utils.GridSpacingDecoration;

/**
 * Grid of stickers for one category, filled asynchronously through the ContentCallback that
 * ContentLoader calls back.
 */
public class StickerFragment extends Fragment implements
        ContentCallback {

    public final String TAG = "StickersFragment";
    /**
     * The adapter copies this value when it is built. A listener set after onViewCreated does not
     * reach the adapter that already exists.
     */
    private StickerTabFragment.StickerSelectListener listener;
    private StickerAdapter adapter;
    /**
     * Stays 0 if setCategory is never called, and 0 is what gets loaded.
     */
    private int categoryId;
    /**
     * Shared by the layout manager and the spacing decoration so both work with the same number of
     * columns.
     */
    private int spanCount = 3;
    private String categoryName;
    private ProgressBar progressBar;

    public StickerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);
        return view;
    }

    public void setCategory(int catId, String catName) {
        this.categoryId = catId;
        this.categoryName = catName;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        RecyclerView rvStickers = (RecyclerView) view.findViewById(R.id.rvEmoji);
        rvStickers.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        // Starts with no sticker list; onContentLoaded supplies one later.
        adapter = new StickerAdapter(getContext(), null,
                1, listener);
        // The decoration is built with the same span count as the grid. It then gets a 30dp value
        // through setSpacing and a 60dp value through setEdgeSpacing; all its other values are
        // 0dp.
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(getContext(),
                spanCount, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP,
                R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);

        gridSpacingDecoration.setSpacing(R.dimen.Dimen_0DP,
                R.dimen.Dimen_30DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP);
        gridSpacingDecoration.setEdgeSpacing(R.dimen.Dimen_0DP,
                R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_60DP);

        rvStickers.addItemDecoration(gridSpacingDecoration);
        rvStickers.setAdapter(adapter);

        // A new loader is created each time the view is created, so recreating the view loads the
        // category again. This fragment is the callback.
        ContentLoader contentLoader = new ContentLoader(this, CollectionType.Stickers);
        contentLoader.loadStickers(categoryId);
    }


    public void setListener(StickerTabFragment.StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onContentLoaded(Object obj, CollectionType type) {
        // The progress bar is hidden even when the result is null. The type argument is ignored.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        List stickers = (List) obj;
        // A null result leaves whatever list the adapter already holds.
        if (stickers == null) return;
        if (adapter != null) adapter.setStickers(stickers);
    }

    @Override
    public void onLoadStarted() {
        // A starting load shows the progress bar again.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }
}
