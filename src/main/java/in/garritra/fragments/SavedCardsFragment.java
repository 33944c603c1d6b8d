/*
 * Shows card image paths saved on the device in a three-column staggered grid, loaded through
 * MyCardsViewModel. On view creation, the view model builds the adapter, and loadCards observes
 * the view model's card LiveData. Each delivery hides the progress bar and goes to showCards,
 * which shows a permission error, the cards, or a no-cards message. An Integer click opens
 * ImageViewerFragment at that index, with this fragment as both listener and delete listener, so
 * deletions come back through onItemPosition. Any other click object is taken as a file path and
 * shared through ImageSaveTask on a worker thread. onResume reloads when Settings2.cardSaved has
 * been set.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Helpers.FragmentHelper;
import in.garritra.Helpers.ToastHelper;
import in.garritra.R;
import in.garritra.ViewModels.MyCardsViewModel;
import in.garritra.adapters.CardsAdapter;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.ItemPositionCallback;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.utils.GridSpacingDecoration;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedCardsFragment extends Fragment implements ObjectClickListener, ItemPositionCallback<String> {

    /**
     * One column count is shared by the grid layout manager and the spacing decoration, so the two
     * stay in step.
     */
    private int columns = 3;
    /**
     * Local copy of the paths handed to ImageViewerFragment. It is replaced on each non-empty load
     * and shrunk in onItemPosition.
     */
    private ArrayList<String> cards;
    private RecyclerView recycler;
    private CardsAdapter adapter;
    private int collectionId;
    private Activity activity;
    private ProgressBar progressBar;
    private LinearLayout errorHolder;
    private TextView errorReason;
    private MyCardsViewModel viewModel;

    public SavedCardsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mycards, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //getting instance of ViewModel
        viewModel = ViewModelProviders.of(this).get(MyCardsViewModel.class);
        loadCollectionId(getArguments());
        cards = new ArrayList<>();
        recycler = view.findViewById(R.id.wallpaper_recycler);
        errorHolder = view.findViewById(R.id.error_holder);
        errorReason = view.findViewById(R.id.error_reason);
        adapter = viewModel.createAdapter(getActivity(),this,true);
        // With no item animator, removals and updates show at once without animation.
        recycler.setItemAnimator(null);
        recycler.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progressBar);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(activity, columns, R.dimen.Dimen_0DP,R.dimen.Dimen_0DP, R.dimen.Dimen_0DP,R.dimen.Dimen_0DP, EdgeMode.START);
        spacingDecoration.setEdgeSpacing(R.dimen.Dimen_0DP, R.dimen.Dimen_4DP, R.dimen.Dimen_0DP,R.dimen.Dimen_55DP);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(spacingDecoration);
        Utils.log("MyCardsFragment", " Initializing async Task");
        loadCards();
    }

    @Override
    public void onResume() {
        Logger.log("MyCardsFragment", "On Resume"
                + "\n View Model is " + (viewModel == null ? "null" : "not null")
                + "\n Is Bookmark  = " + Settings2.isPremium);
        // viewModel is null until onViewCreated has run. The flag is cleared before loading, so
        // one save triggers only one reload.
        if (viewModel != null && Settings2.cardSaved) {
            Settings2.cardSaved = false;
            loadCards();
        }
        super.onResume();
    }

    @Override
    public void onItemPosition(String key, int position) {
        if (cards != null && position < cards.size()) {
            cards.remove(position);
        }
        if (adapter != null) {
            adapter.removeItemAt(position);
        }
    }

    /**
     * The permission flag is checked first, so a denied permission shows myCards_error even if
     * cards came back. A null or empty list shows noCards_error.
     */
    public void showCards(List<String> fetchedCards) {
        if (!viewModel.accessGranted) {
            errorHolder.setVisibility(View.VISIBLE);
            errorReason.setText(activity.getResources().getString(R.string.myCards_error));
            ToastHelper.showLongToast("Go to settings/installed aps/Garritra and Grant access to Storage.");
        } else if (fetchedCards != null && fetchedCards.size() > 0) {
            errorHolder.setVisibility(View.GONE);
            viewModel.updateCards(fetchedCards);
            // Copied into a new ArrayList so later removals here do not change the list the view
            // model delivered.
            this.cards = new ArrayList<>(fetchedCards);
        } else {
            errorReason.setText(activity.getResources().getString(R.string.noCards_error));
            errorHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the permission result. True hides the error panel and reloads; false shows the
     * storage error without a toast.
     */
    public void onAccessGranted(boolean isGranted) {
        Utils.log("MyCardsFragment", "On Access Granted " + isGranted);
        if (isGranted) {
            errorHolder.setVisibility(View.GONE);
            loadCards();
        } else {
            errorHolder.setVisibility(View.VISIBLE);
            errorReason.setText(activity.getResources().getString(R.string.myCards_error));
        }

    }

    void loadCollectionId(Bundle arguments) {
        if (arguments != null && arguments.containsKey("Collection_id")) {
            this.collectionId = arguments.getInt("Collection_id");
            Utils.log("MyCardsFragment", "fragment Id is " + collectionId);
        }
    }

    /**
     * Shows this fragment's own progress bar and hides the host activity's progress bar. The
     * result is observed with this fragment as the lifecycle owner, so callbacks stop once the
     * fragment is destroyed.
     */
    void loadCards() {
        progressBar.setVisibility(View.VISIBLE);
        if (activity instanceof FragmentHolderActivity) {
            ((FragmentHolderActivity) activity).setProgressVisible(false);
        }
        viewModel.getCards(getActivity()).observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> cards) {
                progressBar.setVisibility(View.GONE);
                showCards(cards);
            }
        });

    }

    @Override
    public void onClick(Object object) {
        // An Integer is a grid position, used as the starting index into cards inside the viewer.
        if (object instanceof Integer) {
            FragmentHelper helper = new FragmentHelper();
            ImageViewerFragment fragment = new ImageViewerFragment();
            fragment.setImages(cards, (int) object, collectionId);
            fragment.setListener(this);
            fragment.setDeleteListener(this);
            helper.showFragment(activity, R.id.fragmentHolder, fragment, "ImageViewerFragment");
        } else {
            // The thread pool executor lets the share run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            new ImageSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String) object);
        }
    }

    class ImageSaveTask extends AsyncTask<String, Void, Uri> {

        /**
         * Runs in the background and turns the first path into a media Uri through
         * Utils.getMediaUri. With no argument it returns null, and nothing is shared.
         */
        protected Uri saveImage(String... params) {
            if (params.length > 0) {
                String url = params[0];
                File image = new File(url);
                Uri uri = Utils.getMediaUri(activity, image);
                return uri;
            } else {
                return null;
            }
        }

        /**
         * Runs on the main thread from onPostExecute. It hides the host progress shown in
         * onPreExecute and shares the image only when a Uri was produced.
         */
        protected void onImageSaved(Uri result) {
            super.onPostExecute(result);
            if (activity != null && activity instanceof FragmentHolderActivity) {
                ((FragmentHolderActivity) activity).setProgressVisible(false);
            }
            if (result != null) {
                Utils.shareImage(result, activity);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity != null && activity instanceof FragmentHolderActivity) {
                ((FragmentHolderActivity) activity).setProgressVisible(true);
            }
        }

        @Override
        protected Uri doInBackground(String... strings) {
            return saveImage(strings);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            onImageSaved(uri);
        }
    }
}
