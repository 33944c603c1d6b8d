/*
 * Supplies the background picker with LiveData lists of categories and background templates,
 * loading them on the AsyncTask thread pool and handing results back to the main thread.
 * getCategories puts a synthetic entry with id 0 first when the app's files directory holds PNG
 * paths, followed by the catalog categories from the data provider. getBackgrounds answers that id
 * by turning the device PNG paths into templates, and any other id by asking the data provider
 * through CategoryLoadTask. Each call builds and returns a new LiveData that receives one list
 * later, so callers must observe the instance they were given.
 */
package in.garritra.ImageEditor.ViewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import in.garritra.Garritra;
import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.ItemLocator;
import in.garritra.enums.CollectionType;
import in.garritra.listeners.DataProvider;
import in.garritra.models.Category;
import in.garritra.models.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class BackgroundsViewModel extends AndroidViewModel {
    /**
     * Runs the work on the thread pool, off the main thread.
     */
    Executor workHandler = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * Bound to the main looper, so code posted here may call setValue, which LiveData allows only
     * on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    CacheManager fileHelper;
    DataProvider contentRepository;

    public BackgroundsViewModel(Application app) {
        super(app);
        // Both collaborators are fetched once per view model from their shared accessors and used
        // from worker threads afterwards.
        fileHelper = CacheManager.getInstance();
        contentRepository = ItemLocator.getDataProvider();
    }

    /**
     * Runs on the thread pool; any path containing ".png" anywhere counts, not just as a suffix.
     */
    private void loadLocalBackgrounds(final MutableLiveData<List<Template>> result) {
        final List<String> pngList = new ArrayList<>();
        for (String path : fileHelper.listPaths(getApplication().getFilesDir().getAbsolutePath())) {
            if (path.contains(".png")) {
                pngList.add(path);
            }
        }

        // One Template per matching path, in the order listPaths returned them; no matches gives
        // an empty list rather than null.
        final List<Template> templates = new ArrayList<>();
        for (String path : pngList) {
            Template template = new Template();
            template.setImagePath(path);
            // The picker's grid shows thumbnails; a saved background is its own thumbnail.
            template.thumbNail = path;
            templates.add(template);
        }

        // Posted, since this runs off the main thread.
        result.postValue(templates);
    }

    private void loadCategories(final MutableLiveData<List<Category>> result) {
        workHandler.execute(new Runnable() {
            @Override
            public void run() {
                final List<Category> categories = new ArrayList<>();
                // This directory scan runs on the worker thread, so the device entry is added only
                // when at least one path contains ".png"; otherwise the list holds catalog
                // categories alone.
                if (hasLocalBackgrounds()) {
                    // Category id 0 stands for the backgrounds saved on the device
                    Category category = new Category();
                    category.recordId = 0;
                    category.name = "My Backgrounds";
                    categories.add(category);
                }
                // Blocking call on the worker thread; the catalog entries always follow the device
                // entry.
                categories.addAll(contentRepository.getCategories(CollectionType.ECards.value));
                // Results are posted back and set with setValue instead of postValue, so observers
                // receive the list on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.setValue(categories);
                    }
                });
            }
        });
    }

    /**
     * Id 0 is answered from device files, any other id from the catalog; both on the thread pool,
     * delivered later.
     */
    public LiveData<List<Template>> getBackgrounds(int categoryId) {
        MutableLiveData<List<Template>> result = new MutableLiveData<>();
        // The check is on the id value alone, so any category carrying id 0 is served from device
        // files, not from the catalog.
        if (categoryId == 0) {
            workHandler.execute(() -> loadLocalBackgrounds(result));
            return result;
        }

        CategoryLoadTask task = new CategoryLoadTask(result);
        // Running on the thread pool executor, not the default serial one, keeps this load from
        // queuing behind other AsyncTasks; the id arrives as params[0].
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryId);

        return result;
    }

    public LiveData<List<Category>> getCategories() {
        MutableLiveData<List<Category>> result = new MutableLiveData<>();
        loadCategories(result);
        return result;
    }

    /**
     * Stops at the first path containing ".png"; reads the files directory through the application
     * singleton rather than getApplication().
     */
    boolean hasLocalBackgrounds() {
        for (String path : fileHelper.listPaths(Garritra.getInstance().getFilesDir().getAbsolutePath())) {
            if (path.contains(".png")) {
                return true;
            }
        }
        return false;
    }

    /**
     * doInBackground fetches the category's templates on a worker thread, then onPostExecute runs
     * on the main thread and forwards the list to the LiveData given at construction.
     */
    class CategoryLoadTask extends AsyncTask<Integer, Void, List<Template>> {
        MutableLiveData<List<Template>> result;

        CategoryLoadTask(MutableLiveData<List<Template>> result) {
            this.result = result;
        }

        @Override
        protected List<Template> doInBackground(Integer... params) {
            return fetchImages(params);
        }

        protected List<Template> fetchImages(Integer... params) {
            // Only the first parameter is read; getBackgrounds always passes exactly one id.
            return contentRepository.getTemplates(params[0]);
        }

        @Override
        protected void onPostExecute(List<Template> templates) {
            deliverImages(templates);
        }

        protected void deliverImages(List<Template> templates) {
            super.onPostExecute(templates);
            // setValue is allowed here because onPostExecute runs on the main thread.
            result.setValue(templates);
        }
    }
}
