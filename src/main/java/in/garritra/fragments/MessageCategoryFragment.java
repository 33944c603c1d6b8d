/*
 * Shows the categories of one collection in a two-column grid with spacing. onViewCreated reads
 * the collection id from the "Collection_id" argument, asks the DataProvider in viewModel for that
 * id's categories and hands them to MessageCategoryAdapter. viewModel must be set before the view
 * is created; otherwise the adapter gets a null list.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;
import in.garritra.adapters.MessageCategoryAdapter;
import in.garritra.models.Category;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.DataProvider;
import in.garritra.utils.GridSpacingDecoration;
import in.garritra.utils.Utils;

import java.util.List;

public class MessageCategoryFragment extends Fragment {

    /**
     * Used as it is when the arguments have no "Collection_id".
     */
    public int collectionId = 0;
    public DataProvider viewModel;
    private final String tag = "MessageCategoryFragment";
    private RecyclerView recyclerView;
    private Activity activity;
    private List<Category> categories;
    private int spanCount = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_category, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readCollectionId(getArguments());
        if(viewModel != null) {
            categories = viewModel.getCategories(collectionId);
        }
        if(categories != null) {
            Utils.log(tag, "Categories size " + categories.size());
        }
        recyclerView = view.findViewById(R.id.message_recycler);
        recyclerView.getAdapter();
        MessageCategoryAdapter adapter = new MessageCategoryAdapter(activity, categories, this);
        recyclerView.setAdapter(adapter);
        Utils.log(tag, "set adapter");
        // The layout manager and the decoration both take spanCount, so they agree on the number
        // of columns.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        GridSpacingDecoration decoration = new GridSpacingDecoration(activity, spanCount, R.dimen.Dimen_0DP, R.dimen.Dimen_20DP,
                R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);
        // Edge spacing is set separately from the grid spacing, with 65dp as its last dimension.
        decoration.setEdgeSpacing(R.dimen.Dimen_0DP, R.dimen.Dimen_20DP, R.dimen.Dimen_0DP, R.dimen.Dimen_65DP);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
    }

    void readCollectionId(Bundle bundle) {
        if (bundle != null && bundle.containsKey("Collection_id")) {
            collectionId = bundle.getInt("Collection_id");
        }
    }
}
