/*
 * Shows a vertical list of message collections for one collection id, read from the
 * "Collection_id" argument. The groups come from the DataProvider in viewModel, which must be set
 * before the view is created. buildItems keys them by ordering, orderCollections walks them in
 * ascending order, and addCollection copies each group's collections into the list after tagging
 * them with a type and a label. Only collections for which a Category can be found reach the
 * adapter. The list's bottom margin depends on Settings2.isEnabled.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.ItemLocator;
import in.garritra.R;
import in.garritra.adapters.HomeRecyclerAdapter;
import in.garritra.models.Category;
import in.garritra.models.Feature;
import in.garritra.models.CollectionGroup;
import in.garritra.models.MessageCollection;
import in.garritra.enums.CollectionType;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.DataProvider;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.Settings2;
import in.garritra.utils.StringUtils;
import in.garritra.utils.Utils;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HomeFragment extends Fragment {

    /**
     * Stays 0 when the arguments carry no "Collection_id".
     */
    public int collectionId;
    private final String tag = "HomeFragment";
    private RecyclerView recyclerView;
    private Activity activity;
    private Context context;
    private List<MessageCollection> items;
    /**
     * Set from outside the fragment. When it is null, items stays null and the adapter is built
     * with no list.
     */
    public DataProvider viewModel;

    /**
     * Searches all constants in turn; for example 8 gives Explore and 10 gives null.
     */
    private CollectionType findTypeByValue(int value) {
        for (CollectionType type : CollectionType.values()) {
            if (value == type.value)
                return type;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Returns null for a null input, and an empty list when no group survives the filtering in
     * orderCollections.
     */
    public List<MessageCollection> buildItems(List<CollectionGroup> messageGroups) {

        if (messageGroups == null) {
            return null;
        }
        List<MessageCollection> collections = new ArrayList<>();
        HashMap<Integer, CollectionGroup> map = new HashMap<>();
        for (CollectionGroup group : messageGroups) {
            Logger.debug(tag, "Ordering " + group.ordering + "ID is " + group.recordId);
            // Groups are keyed by ordering, so a later group with the same ordering replaces an
            // earlier one and only one group per ordering is shown.
            map.put(group.ordering, group);
        }
        orderCollections(map, collections);
        return collections;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.log(tag, "On destroy");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readCollectionId(getArguments());
        // Items must be built before the adapter below is created, because the adapter receives
        // the list when it is constructed.
        if (viewModel != null) {
            items = buildItems(viewModel.getHomeGroups(collectionId));
        }

        recyclerView = view.findViewById(R.id.home_recycler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // When the setting is off, the list stops 55dp above the bottom of its parent; otherwise
        // it fills the parent.
        if(!Settings2.isEnabled) {
            layoutParams.bottomMargin = Utils.dpToPx(55.0F);
        }
        recyclerView.setLayoutParams(layoutParams);
        HomeRecyclerAdapter recyclerAdapter = new HomeRecyclerAdapter(activity, items, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        EdgeSpacingDecoration decoration = new EdgeSpacingDecoration(context, R.dimen.Dimen_0DP, R.dimen.Dimen_10DP,
                R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Adds the collections of a CollectionGroup to list in their stored order. Any other item, a
     * null item, or a group with no collections adds nothing. Each collection is tagged with the
     * type and the Feature's name in title case before the Category lookup, so it keeps these tags
     * even when it is left out.
     */
    public <T> void addCollection
            (T item, Feature group, CollectionType type, List<MessageCollection> list) {

        if (item != null && item instanceof CollectionGroup) {

            CollectionGroup collectionGroup = (CollectionGroup) item;
            if (collectionGroup.collections != null && collectionGroup.collections.size() > 0) {

                Category category = null;
                for (MessageCollection collection : collectionGroup.collections) {
                    collection.type = type;
                    collection.label = StringUtils.toTitleCase(group.name);
                    // Reset for each collection, so a match from the previous one cannot carry
                    // over when the host is not MainActivity.
                    category = null;
                    // When the host is not MainActivity no lookup happens, so every collection is
                    // dropped.
                    if (activity instanceof MainActivity) {
                        category = Utils.findItem(collection.type, collection.id);
                    }
                    if (category != null) {
                        list.add(collection);
                    } else {
                        Utils.log(tag, "category" + " null for " + collection.type.name() + " id = " + collection.id);
                    }
                }
            }
        }
    }

    public void orderCollections(HashMap<Integer, CollectionGroup> messageCollections, List<MessageCollection> items) {
        if (messageCollections != null) {
            Utils.log(tag, "collection Size " + messageCollections.size());
            //This treeMap will be used for storing the messageCollection in proper order
            TreeMap<Integer, CollectionGroup> sorted = new TreeMap<>(messageCollections);
            Set<Map.Entry<Integer, CollectionGroup>> set = sorted.entrySet();
            for (Map.Entry<Integer, CollectionGroup> entry : set) {
                CollectionGroup group = entry.getValue();
                Logger.debug(tag, " id = " + group.getRecordId());
                // type is null for ids that are not in CollectionType.
                CollectionType type = findTypeByValue(group.recordId);
                // Both lookups use the group's recordId; for example, a group with recordId 7 is
                // typed Home and labelled from the Feature with id 7.
                Feature category = ItemLocator.findById(group.recordId);
                // Groups with no Feature or no CollectionType for their recordId are dropped.
                if (category != null && type != null) {
                    addCollection(group, category, type, items);
                }
            }
        }
    }

    void readCollectionId(Bundle bundle) {
        if (bundle != null && bundle.containsKey("Collection_id")) {
            collectionId = bundle.getInt("Collection_id");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Utils.log(tag, "On Detach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.log(tag, "on Destroyed View");
    }
}
