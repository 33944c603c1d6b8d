package in.garritra.ViewModels;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.AsyncTask;

import in.garritra.Helpers.ItemLocator;
import in.garritra.listeners.DataProvider;
import in.garritra.models.CardCollection;

/**
 * Pages of the explore feed. Each loadPage call asks the catalog for the current page off the
 * main thread and hands the result back on the main thread through a fresh LiveData; null means
 * the feed has no more pages.
 */
public class ExploreViewModel extends ViewModel {

    public boolean isLoading;
    public boolean isLastPage;
    public int page;
    private DataProvider repository;

    /**
     * Must run before loadPage, because repository is null until then.
     */
    public void init() {
        repository = ItemLocator.getDataProvider();
        page = 0;
        isLoading = false;
        isLastPage = false;
    }

    public LiveData<CardCollection> loadPage(final Activity activity) {
        // A new LiveData for every call, so observers of an earlier page never receive this
        // result.
        final MutableLiveData<CardCollection> result = new MutableLiveData<>();
        // Captured now, so the request uses the page number at call time even if page changes
        // before the task runs.
        final int requestedPage = page;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // getCardPage blocks on the network for every page after the first.
                final CardCollection collection = repository.getCardPage(requestedPage);
                // LiveData.setValue must run on the main thread, which is why the result is posted
                // through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.setValue(collection);
                    }
                });
            }
        });
        return result;
    }
}
