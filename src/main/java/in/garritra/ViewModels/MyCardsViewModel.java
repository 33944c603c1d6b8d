package in.garritra.ViewModels;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import in.garritra.Helpers.FileHelper;
import in.garritra.adapters.CardsAdapter;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the two My Cards tabs: the cards saved to external storage and the backgrounds the
 * editor saved into the app's files. The lists are read off the main thread.
 */
public class MyCardsViewModel extends AndroidViewModel {

    public boolean accessGranted;
    private CardsAdapter adapter;
    private MutableLiveData<List<String>> backgrounds;
    private List<String> backgroundPaths = new ArrayList<>();

    public MyCardsViewModel(Application app) {
        super(app);
    }

    public CardsAdapter createAdapter(Activity activity, ObjectClickListener listener, boolean deletable) {
        // The adapter starts with no list. updateCards or setCards fill it later.
        adapter = new CardsAdapter(activity, null, deletable);
        adapter.setListener(listener);
        return adapter;
    }

    /**
     * Saved cards (My Cards, ECards and Status folders, newest first). Without storage permission
     * nothing is read and the list is empty.
     */
    public LiveData<List<String>> getCards(Activity activity) {
        final MutableLiveData<List<String>> cards = new MutableLiveData<>();
        // Checked again on every call, so a permission granted since the last call is picked up.
        // accessGranted keeps the latest result.
        accessGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!accessGranted) {
            // setValue delivers the empty list at once. It requires the caller to be on the main
            // thread; the pool below uses postValue instead.
            cards.setValue(new ArrayList<String>());
            return cards;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                cards.postValue(FileHelper.listAllCardImages());
            }
        });
        return cards;
    }

    /**
     * Backgrounds saved by the editor; reloadCards refreshes the same LiveData.
     */
    public LiveData<List<String>> getCards() {
        // Created only once. The first call also starts the first load, and later calls return the
        // same LiveData.
        if (backgrounds == null) {
            backgrounds = new MutableLiveData<>();
            reloadCards();
        }
        return backgrounds;
    }

    public void reloadCards() {
        // Nothing is read until getCards() has created the LiveData that receives the result.
        if (backgrounds == null) {
            return;
        }
        final File folder = getApplication().getFilesDir();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                backgrounds.postValue(FileHelper.listPngFiles(folder));
            }
        });
    }

    public void setCards(List<String> cards) {
        // Copied, so removals in onCardValueClicked leave the caller's list alone. onCardClicked
        // indexes this copy, so it must be in the same order as the grid.
        backgroundPaths = new ArrayList<>(cards);
        updateCards(cards);
    }

    public void updateCards(List<String> cards) {
        if (adapter != null) {
            adapter.updateList(cards);
        }
    }

    /**
     * A tapped background opens in the editor.
     */
    public void onCardClicked(Activity activity, int position) {
        // Positions outside the list are ignored.
        if (position >= 0 && position < backgroundPaths.size()) {
            Utils.openEditor(activity, backgroundPaths.get(position));
        }
    }

    /**
     * The corner button of a background deletes its file and takes it out of the grid.
     */
    public void onCardValueClicked(String path) {
        File file = new File(path);
        // The list and the grid change only when the file was really deleted. A missing file or a
        // failed delete leaves both as they are.
        if (file.exists() && file.delete()) {
            backgroundPaths.remove(path);
            if (adapter != null) {
                adapter.removeItem(path);
            }
        }
    }
}
