/*
 * Lists the categories of one collection in a vertical list and opens a chosen category in
 * FragmentHolderActivity. The collection id comes from the "Collection_id" argument. The
 * categories come from the public provider, which has to be set before the view is created, or the
 * list stays null. HomeAdapter receives this fragment and can call openFragment, which turns the
 * fragment's own collection id into a target screen name and an ad flag, and passes the chosen
 * category's id and name on in the intent extras.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.R;
import in.garritra.adapters.HomeAdapter;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.DataProvider;
import in.garritra.models.Category;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import logging.Logger;

import java.util.List;

public class CategoryFragment extends Fragment {

    /**
     * Stays 0 when the argument is absent. No case in openFragment matches 0, so the bundle then
     * gets no "FragmentName".
     */
    public int collectionId = 0;
    public DataProvider provider;

    private final String tag = "CategoryGFragment";
    private RecyclerView recycler;
    private Activity activity;
    private List<Category> categories;

    public CategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_categort, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(tag, "On Destroy");
    }

    /**
     * The switch reads this.collectionId (the collection this list shows), while the collectionId
     * parameter is what goes under "Collection_id". For example, with this.collectionId 3 and a
     * category id of 17, the extras carry FragmentName "Wallpaper", ShowAd true and Collection_id
     * 17. Only collection 1 also passes subCollectionId, and only collection 6 turns the ad off.
     */
    public void openFragment(int collectionId, String fragmentName, int subCollectionId) {
        Intent intent = new Intent(activity, FragmentHolderActivity.class);
        Bundle bundle = new Bundle();
        switch (this.collectionId) {
            case 1: {
                bundle.putString("FragmentName", "ECards");
                bundle.putInt("Messages_CollectionID", subCollectionId);
                bundle.putBoolean("ShowAd", true);
            }
            break;
            // Collections 2, 4 and 5 all open the same text message screen.
            case 2:
            case 4:
            case 5: {
                bundle.putString("FragmentName", "TextMessages");
                bundle.putBoolean("ShowAd", true);
            }
            break;
            case 3: {
                bundle.putString("FragmentName", "Wallpaper");
                bundle.putBoolean("ShowAd", true);
            }
            break;
            case 6: {
                bundle.putString("FragmentName", "Stickers");
                bundle.putBoolean("ShowAd",false);
            }
            break;
        }
        bundle.putInt("Collection_id", collectionId);
        bundle.putString("Name", fragmentName);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the provider is asked, so the query uses the argument's
        // collection id and not the default 0.
        loadCollectionId(getArguments());
        if (provider != null) {
            categories = provider.getCategories(this.collectionId);
        }
        // Without a provider, categories is still null here and is handed to HomeAdapter as null.
        if (categories != null) {
            Utils.log(tag, "Categories size " + categories.size());
        }
        recycler = view.findViewById(R.id.category_recycler);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // When Settings2.isEnabled is false, the list keeps a 50 dp bottom margin; otherwise it
        // fills the whole frame.
        if (!Settings2.isEnabled) {
            layoutParams.setMargins(0, 0, 0, Utils.dpToPx(50.0F));
        }
        recycler.setLayoutParams(layoutParams);
        recycler.getAdapter();
        HomeAdapter adapter = new HomeAdapter(activity, categories, collectionId, this);
        recycler.setAdapter(adapter);
        Utils.log(tag, "set adapter");
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        EdgeSpacingDecoration spacingDecoration = new EdgeSpacingDecoration(activity, R.dimen.Dimen_0DP, R.dimen.Dimen_10DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(spacingDecoration);
    }

    void loadCollectionId(Bundle arguments) {
        if (arguments != null && arguments.containsKey("Collection_id")) {
            this.collectionId = arguments.getInt("Collection_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(tag, "On Destroy View");
    }
}
