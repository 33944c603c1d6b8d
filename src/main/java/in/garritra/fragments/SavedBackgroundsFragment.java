/*
 * Fills a grid with the string list published by the view model's LiveData; the view model also
 * builds the adapter, so it owns the data and pushes it in through setCards. onViewCreated gets
 * the view model, sets up the grid and only then starts observing. onResume reloads when
 * Settings2.isPremium has been raised elsewhere, and item clicks are passed back to the view
 * model.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.R;
import in.garritra.ViewModels.MyCardsViewModel;
import in.garritra.adapters.CardsAdapter;
import logging.Logger;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.utils.GridSpacingDecoration;
import in.garritra.utils.Settings2;

import java.util.List;

/**
 * Shows the user's saved backgrounds in a three-column staggered grid backed by MyCardsViewModel.
 */
public class SavedBackgroundsFragment extends android.support.v4.app.Fragment implements ObjectClickListener {
    private String logTag = SavedBackgroundsFragment.class.getSimpleName();
    private MyCardsViewModel viewModel;
    private Activity activity;
    private ProgressBar progressBar;
    private LinearLayout errorHolder;

    int columnCount = 3;

    @Override
    public void onResume() {

        StringBuilder builder = new StringBuilder();
        builder.append("On Resume").append("\n View Model is ").append((viewModel==null)?"null":"not null")
                .append("\n Is Bookmark  = ").append(Settings2.isPremium);

        Logger.log(logTag,builder.toString() );

        // The flag is cleared before reloading, so each raise causes one reload; before
        // onViewCreated the view model is null and nothing is reloaded.
        if (viewModel!=null && Settings2.isPremium) {
            Settings2.isPremium = false;
           viewModel.reloadCards();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mycards, container, false);


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(MyCardsViewModel.class);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.wallpaper_recycler);

        CardsAdapter adapter = viewModel.createAdapter(activity, this, false);


        StaggeredGridLayoutManager gridLayoutManager;

        gridLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        GridSpacingDecoration gridSpacingItemDecoration = new GridSpacingDecoration(activity, columnCount, R.dimen.Dimen_0DP,
                R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);

        gridSpacingItemDecoration.setEdgeSpacing(R.dimen.Dimen_0DP, R.dimen.Dimen_0DP,
                R.dimen.Dimen_0DP, R.dimen.Dimen_55DP);
        gridSpacingItemDecoration.setSpacing(R.dimen.Dimen_0DP, R.dimen.Dimen_0DP,
                R.dimen.Dimen_0DP, R.dimen.Dimen_0DP);



        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorHolder = (LinearLayout) view.findViewById(R.id.error_holder);

        observeCards();
    }

    void observeCards(){

        // The host's progress indicator is hidden and this screen's own bar is shown until the
        // first LiveData value arrives.
        if (activity instanceof FragmentHolderActivity)
        ((FragmentHolderActivity) activity).setProgressVisible(false);
        progressBar.setVisibility(View.VISIBLE);

        // Tied to the fragment's lifecycle, so onChanged runs only while the fragment is at least
        // started, and the observer is removed when it is destroyed.
        viewModel.getCards().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> response) {
                progressBar.setVisibility(View.GONE);

                // For a null or empty list the error holder is shown and setCards is not called,
                // so the grid keeps any earlier items.
                if (response!=null && response.size()>0) {
                    errorHolder.setVisibility(View.GONE);
                    viewModel.setCards(response);
                }
                else {
                   errorHolder.setVisibility(View.VISIBLE);

                }


            }
        });
    }

    @Override
    public void onClick(Object o) {
        Logger.log(logTag,"On click "  );
        Logger.log(logTag, String.valueOf(o));
        // An Integer goes to onCardClicked with the activity, a String to onCardValueClicked; any
        // other object is only logged.
        if (o instanceof Integer)
            viewModel.onCardClicked(activity,(int)o);

        if (o instanceof String)
            viewModel.onCardValueClicked(String.valueOf(o));

    }
}
