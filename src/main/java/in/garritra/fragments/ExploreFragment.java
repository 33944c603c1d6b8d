/*
 * Shows a two-column staggered grid of cards that grows page by page as the user scrolls. The grid
 * starts from a copy of the data provider's cached first page. After that, the scroll listener
 * calls loadPage, and each page from the view model is appended both to the adapter and to the
 * fragment's own collection. Tapping a card opens FragmentHolderActivity with that whole
 * collection and the card's index in it. The view model's loading, page and last-page flags are
 * set here around each request.
 */
package in.garritra.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Helpers.ItemLocator;
import in.garritra.R;
import in.garritra.ViewModels.ExploreViewModel;
import in.garritra.adapters.ExploreCardAdapter;
import in.garritra.models.Card;
import in.garritra.models.CardCollection;
import in.garritra.enums.CollectionType;
import in.garritra.enums.EdgeMode;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.EndlessRecyclerScrollListener;
import logging.Logger;

import java.util.ArrayList;

public class ExploreFragment extends Fragment implements ExploreCardAdapter.ItemClickListener {

    /**
     * Obtained in onViewCreated, and loadPage relies on it, so pages can only load once the view
     * exists.
     */
    ExploreViewModel viewModel;
    /**
     * Holds every card shown so far; it stays null until either a cached first page or a loaded
     * page arrives.
     */
    CardCollection collection;
    ProgressBar progressBar;
    private final String tag = "ExploreFragment";
    private RecyclerView recyclerView;
    private int spanCount = 2;

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadPage(int page) {
        Logger.debug(tag, "Load page called " + page);
        setProgressVisible(true);
        // The flags are set before the request starts. isLoading is cleared in the observer once
        // any result comes back, whether or not it holds data.
        viewModel.isLoading = true;
        viewModel.page = page;
        // Results come back through the returned observable, with this fragment as its lifecycle
        // owner.
        viewModel.loadPage(getActivity()).observe(this, new Observer<CardCollection>() {
            @Override
            public void onChanged(CardCollection collection) {
                viewModel.isLoading = false;
                setProgressVisible(false);
                if (collection != null) {

                    ExploreCardAdapter adapter = (ExploreCardAdapter) recyclerView.getAdapter();
                    // New cards go to the adapter and also into the held collection (started here
                    // when the first one was null), so that onItemClick hands the full list to the
                    // next screen and indexOf finds cards from later pages.
                    adapter.addCards(collection.cards);
                    if(ExploreFragment.this.collection == null) {
                        ExploreFragment.this.collection = new CardCollection();
                        ExploreFragment.this.collection.cards = new ArrayList<>();
                    }
                    ExploreFragment.this.collection.cards.addAll(collection.cards);
                } else {
                    // A null result is taken as the end of the data and marks the last page.
                    viewModel.isLastPage = true;
                    Logger.debug(tag, "No data for page " + viewModel.page);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ExploreViewModel.class);
        viewModel.init();
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.home_recycler);
        // Lays the cards out in spanCount (two) columns that scroll vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Page 0 comes from the provider's cache. When it is null, the adapter starts with a null
        // list and the collection is created by the first loaded page.
        CardCollection cached = ItemLocator.getDataProvider().getCardPage(0);
        // A copy, so that the pages added below stay out of the repository's cached collection.
        if (cached != null) {
            collection = new CardCollection();
            collection.cards = new ArrayList<>(cached.cards);
        }
        ExploreCardAdapter adapter = new ExploreCardAdapter(getContext(), R.layout.grid_content, collection != null ? collection.cards : null, this);
        EdgeSpacingDecoration decoration = new EdgeSpacingDecoration(getContext(), R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);
        // Replaces the constructor's spacing with one whose last dimension is 55dp, leaving the
        // other three at zero.
        decoration.setSpacing(R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_55DP);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // With no item animator, appended cards appear without change animations.
        recyclerView.setItemAnimator(null);
        // Whatever page number the listener reports is passed straight to loadPage and stored on
        // the view model.
        recyclerView.addOnScrollListener(new EndlessRecyclerScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadPage(page);
            }
        });
    }

    @Override
    public void onItemClick(Card card) {
        Intent intent = new Intent(getContext(), FragmentHolderActivity.class);
        Bundle bundle = new Bundle();
        // The next screen receives the Explore id (8) and its name, the fragment name and an ad
        // flag.
        bundle.putInt("Collection_id", CollectionType.Explore.value);
        bundle.putString("Name", CollectionType.Explore.name());
        bundle.putString("FragmentName", "Explore");
        bundle.putBoolean("ShowAd", true);
        bundle.putSerializable("Parcelable", collection);
        // The position is looked up in the same collection that is passed along, so both stay in
        // step.
        bundle.putInt("Position", collection.cards.indexOf(card));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
