/*
 * Shows the stickers of one collection in a three-column grid and lets the user add selected ones
 * to a pack. The collection id comes from the "Collection_id" argument. StickerLoadTask then looks
 * for a cached JSON response for that collection before asking GarritraClient, and hands the
 * result to the adapter or shows the error view. The add button starts disabled until
 * setAddEnabled(true) is called, and a click asks the adapter for its add-to-pack dialog. The
 * error view's refresh reaches onRefresh, which shows the content again and starts a new load.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.ErrorViewHolder;
import in.garritra.Helpers.JsonFileReader;
import in.garritra.R;
import in.garritra.Services.GarritraClient;
import in.garritra.adapters.StickerSelectionAdapter;
import in.garritra.enums.EdgeMode;
import in.garritra.models.SearchResults;
import in.garritra.models.Template;
import in.garritra.utils.GridSpacingDecoration;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class StickerCollectionFragment extends Fragment implements View.OnClickListener, ErrorViewHolder.RefreshListener {

    private List<Template> stickers;
    private RecyclerView recycler;
    private StickerSelectionAdapter adapter;
    private Button addButton;
    private int columns = 3;
    private Activity activity;
    private int collectionId = 0;
    private final String logTag = "StickerCollectionFragment";
    public boolean selectable = false;
    public String sourceName = null;
    ErrorViewHolder errorViewHolder;

    public StickerCollectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The error view gets this fragment as its refresh listener, so a retry there calls
        // onRefresh.
        errorViewHolder = new ErrorViewHolder(view, this);
        loadCollectionId(getArguments());
        stickers = new ArrayList<>();
        addButton = view.findViewById(R.id.add_to_collection_button);
        addButton.setVisibility(View.VISIBLE);
        setAddEnabled(false);
        addButton.setOnClickListener(this);
        recycler = view.findViewById(R.id.wallpaper_recycler);
        // An adapter kept from an earlier view is reused along with the stickers it holds. The
        // fresh empty list is used only when no adapter exists yet.
        if (adapter == null) {
            adapter = new StickerSelectionAdapter(activity, stickers, this);
        }
        recycler.setAdapter(adapter);
        Utils utility = new Utils();
        // A bottom padding of 40, converted through dimensionToPixels, leaves space below the last
        // row.
        recycler.setPadding(0, 0, 0, utility.dimensionToPixels(40));
        Utils.log(logTag, "set adapter");
        GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(activity, columns, R.dimen.Dimen_0DP, R.dimen.Dimen_10DP, R.dimen.Dimen_0DP, R.dimen.Dimen_10DP, EdgeMode.ALL);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(spacingDecoration);
        new StickerLoadTask().execute();
    }

    /**
     * fetchedStickers must not be null, because its size is logged first. An existing adapter gets
     * the new data; otherwise a new adapter is built from it.
     */
    public void updateStickers(List<Template> fetchedStickers) {
        Utils.log(logTag, "" + fetchedStickers.size());
        if (adapter != null) {
            Utils.log(logTag, "adapter is not null");
            adapter.setStickers(fetchedStickers);
        } else {
            adapter = new StickerSelectionAdapter(activity, fetchedStickers, this);
        }

    }

    public void setAddEnabled(boolean isEnabled) {
        addButton.setEnabled(isEnabled);
    }

    void loadCollectionId(Bundle arguments) {
        if (arguments != null && arguments.containsKey("Collection_id")) {
            this.collectionId = arguments.getInt("Collection_id");
        }
    }

    @Override
    public void onRefresh() {
        errorViewHolder.showContent();
        new StickerLoadTask().execute();
    }

    /**
     * service and cachedResponses are set in onPreExecute on the main thread, before
     * doInBackground reads them.
     */
    private class StickerLoadTask extends AsyncTask<String, Void, List<Template>> {

        private List<Template> stickers;
        private SearchResults response;
        GarritraClient service;
        List<String> cachedResponses;

        protected List<Template> fetchStickers(String... strings) {
            // The cache file of this collection ends in "_"; the first that parses wins.
            for (String file : cachedResponses) {
                // For collectionId 12 the search text is "GetStickerData12_". The trailing
                // underscore keeps collection 1's text, "GetStickerData1_", from matching that
                // file. A file that fails to parse makes the loop go on to the next file.
                if (file.contains("GetStickerData" + collectionId + "_")) {
                    JsonFileReader<SearchResults> reader = new JsonFileReader<>();
                    response = reader.readJsonFile(SearchResults.class, file);
                    if (response != null) {
                        stickers = response.results;
                        return stickers;
                    }
                }
            }
            // Network fallback. On ExecutionException or InterruptedException the trace is printed
            // and stickers stays null, which leads onStickersFetched to show the error view.
            try {
                response = service.getStickerData(String.valueOf(collectionId));
                if (response != null) {
                    stickers = response.results;
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return stickers;
        }

        /**
         * Reads the task's own stickers field, which holds the same list doInBackground returned,
         * and copies it into the fragment's list before updating the adapter.
         */
        protected void onStickersFetched(List<Template> items) {
            super.onPostExecute(items);
            if (activity != null) {
                ((FragmentHolderActivity) activity).setProgressVisible(false);
            }
            if (stickers != null) {
                StickerCollectionFragment.this.stickers = new ArrayList<>(stickers);
                updateStickers(StickerCollectionFragment.this.stickers);
            } else {
                errorViewHolder.showError(null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new GarritraClient();
            // The cache file list is read on the main thread, so the background step only scans
            // names it already has.
            cachedResponses = CacheManager.getInstance().listCacheFiles();
            if (activity != null) {
                ((FragmentHolderActivity) activity).setProgressVisible(true);
            }
        }

        @Override
        protected List<Template> doInBackground(String... strings) {
            return fetchStickers(strings);
        }

        @Override
        protected void onPostExecute(List<Template> items) {
            onStickersFetched(items);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled, and the dialog is requested only when an adapter exists.
        switch (v.getId()) {
            case R.id.add_to_collection_button: {
                if (adapter != null) {
                    adapter.showAddToPackDialog();
                }
            }
            break;
        }
    }
}
