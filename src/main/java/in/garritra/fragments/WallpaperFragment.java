/*
 * Shows a three-column image grid of templates for one collection, loaded in the background either
 * from a matching cached JSON file or from the service client. initViews reads the arguments,
 * attaches an adapter over an empty list, sets up the grid layout and spacing, then starts a
 * LoadTemplatesTask. The task lists cache files and shows the host activity's progress indicator
 * in onPreExecute, fetches in doInBackground, and in onPostExecute either hands the list to
 * setItems or shows the error view. onRefresh runs the same task again, and a tap either opens the
 * editor (e-card mode) or shows a URL dialog.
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

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.ErrorViewHolder;
import in.garritra.Helpers.JsonFileReader;
import in.garritra.R;
import in.garritra.Services.GarritraClient;
import in.garritra.adapters.ImageGridAdapter;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.ItemClickListener;
import in.garritra.models.SearchResults;
import in.garritra.models.Template;
import in.garritra.utils.GridSpacingDecoration;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WallpaperFragment extends Fragment implements
        ErrorViewHolder.RefreshListener, ItemClickListener<Template> {

    private final String logTag = "Wallpaper";
    /**
     * Switches between the content and an error view; its refresh action calls back into
     * onRefresh.
     */
    ErrorViewHolder errorViewHolder;
    private List<Template> items;
    private ImageGridAdapter adapter;
    /**
     * Shared by the layout manager and the spacing decoration so both use the same span count.
     */
    private int columns = 3;
    private RecyclerView recycler;
    private Activity activity;
    /**
     * Stays 0 when the arguments lack Collection_id; it keys both the cache lookup and the service
     * request.
     */
    private int collectionId = 0;
    /**
     * True only when FragmentName is exactly ECards; it decides adapter spacing and what a tap
     * does.
     */
    private boolean ecardMode;
    /**
     * Read only when a FragmentName argument is present; otherwise it stays 0.
     */
    private int messagesCollectionId;

    public WallpaperFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        initViews(v);
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured here, before onCreateView, so initViews can hand it to the adapter and layout
        // manager.
        activity = getActivity();
    }

    /**
     * After initViews an adapter always exists, so a load only swaps the list into it. A new
     * adapter is built only when this runs before the views exist; initViews later reuses and
     * attaches it.
     */
    public void setItems(List<Template> items) {
        Utils.log(logTag, "" + items.size());
        if (adapter != null) {
            Utils.log(logTag, "adapter is not null");
            adapter.setItems(items);
            return;
        }
        adapter = new ImageGridAdapter(activity, items, this);
        if (ecardMode) {
            adapter.setSpacing(messagesCollectionId, collectionId);
        }
    }

    void initViews(View v) {
        errorViewHolder = new ErrorViewHolder(v, this);

        // Must run before the adapter is configured, since ecardMode and both ids decide
        // setSpacing.
        readArguments(getArguments());

        // The grid starts empty and stays so until the task delivers a list.
        items = new ArrayList<>();
        recycler = v.findViewById(R.id.wallpaper_recycler);
        if (adapter == null) {
            adapter = new ImageGridAdapter(activity, items, this);
        }
        if (ecardMode) {
            adapter.setSpacing(messagesCollectionId, collectionId);
        }
        recycler.setAdapter(adapter);
        Utils.log(logTag, "set adapter");
        GridLayoutManager imagesLayoutManager =
                new GridLayoutManager(activity, columns);

        GridSpacingDecoration imagesGridDecoration =
                new GridSpacingDecoration(activity,
                        columns,
                        R.dimen.Dimen_0DP,
                        R.dimen.Dimen_4DP,
                        R.dimen.Dimen_0DP,
                        R.dimen.Dimen_0DP,
                        EdgeMode.START);
        imagesGridDecoration.setEdgeSpacing(R.dimen.Dimen_0DP, R.dimen.Dimen_4DP, R.dimen.Dimen_0DP, R.dimen.Dimen_55DP);
        recycler.setLayoutManager(imagesLayoutManager);
        recycler.addItemDecoration(imagesGridDecoration);

        // Runs on every view creation, so a recreated view loads again, from cache when a file
        // matches.
        new LoadTemplatesTask().execute(new String[0]);
    }

    /**
     * Missing keys leave the defaults: collection 0, not e-card mode, messages id 0.
     */
    void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("Collection_id")) {
            collectionId = bundle.getInt("Collection_id");
        }
        if (bundle.containsKey("FragmentName")) {
            String fragmentName = bundle.getString("FragmentName");
            if (fragmentName.equals("ECards")) {
                ecardMode = true;
            }
            if (bundle.containsKey("Messages_CollectionID")) {
                messagesCollectionId = bundle.getInt("Messages_CollectionID", 0);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The error view is hidden first; showResult shows it again if this fetch also yields
        // null.
        errorViewHolder.showContent();
        new LoadTemplatesTask().execute(new String[0]);
    }

    @Override
    public void onClick(Template item) {
        if (ecardMode) {
            Utils.openEditorForItem(getContext(), item, null, collectionId, messagesCollectionId, false);
        } else {
            Utils.showUrlDialog(getContext(), item.getImagePath(), item);
        }
    }

    /**
     * Declared as a raw AsyncTask, so doInBackground and onPostExecute take Objects and cast them
     * for the typed fetchTemplates and showResult.
     */
    private class LoadTemplatesTask extends AsyncTask {

        CacheManager cache = CacheManager.getInstance();
        /**
         * Filled on the UI thread in onPreExecute, before doInBackground reads it.
         */
        List<String> cached;
        private List<Template> templates;
        private SearchResults cachedData;

        /**
         * The cache file named "GetTemplateData" plus the id and "_" wins. A file that fails to
         * parse falls through to the network call.
         */
        protected List<Template> fetchTemplates(String... strings) {
            GarritraClient client = new GarritraClient();
            // Prefer a cached response for this collection before hitting the service
            for (String key : cached) {
                // For collection 12 the key must contain "GetTemplateData12_"; the trailing
                // underscore keeps collection 1 from matching that key.
                if (key.contains("GetTemplateData" + collectionId + "_")) {
                    cachedData = new JsonFileReader<SearchResults>().readJsonFile(SearchResults.class, key);
                    // A file that reads as null does not stop the scan; later keys are still
                    // tried.
                    if (cachedData != null) {
                        templates = cachedData.results;
                        return templates;
                    }
                }
            }

            // On either exception the trace is printed and templates stays null, since each load
            // uses a new task; showResult turns that into the error view.
            try {
                templates = client.getTemplateData(String.valueOf(collectionId));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return templates;
        }

        /**
         * Runs on the UI thread through onPostExecute, so it can touch views and the adapter.
         */
        protected void showResult(List<Template> templates) {
            super.onPostExecute(templates);
            if (activity != null) {
                ((FragmentHolderActivity) activity).setProgressVisible(false);
            }
            if (templates != null) {
                // Copied so the fragment's list is not the object held by cachedData or returned
                // by the client.
                items = new ArrayList<>(templates);
                setItems(items);
            } else {
                errorViewHolder.showError(null);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchTemplates((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((List<Template>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cache listing is taken once per load, before the background fetch starts.
            cached = cache.listCacheFiles();
            if (activity != null) {
                ((FragmentHolderActivity) activity).setProgressVisible(true);
            }

        }
    }
}
