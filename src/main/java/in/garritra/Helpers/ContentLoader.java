/*
 * Loads stickers and messages for a screen and hands each result to a ContentCallback together
 * with the collection type given at construction. Each load runs as an AsyncTask on the thread
 * pool, so several can run at once. onPreExecute lists the cache files and calls onLoadStarted on
 * the UI thread. The background step reads a matching cached JSON file or else calls
 * GarritraClient, and onPostExecute passes the result to onContentLoaded, null when both fail. The
 * constructor also counts the PNG files in the app's files directory on a background thread.
 */
package in.garritra.Helpers;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import in.garritra.Garritra;
import in.garritra.Services.GarritraClient;
import in.garritra.listeners.ContentCallback;
import in.garritra.listeners.DataProvider;
import in.garritra.models.MessageCategory;
import in.garritra.models.SearchResults;
import in.garritra.models.Template;
import in.garritra.enums.CollectionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ContentLoader {

    private ContentCallback callback;
    private CollectionType collectionType;
    private DataProvider dataProvider;
    /**
     * Written by the counting thread some time after construction, so it reads 0 until that thread
     * is done.
     */
    int pngCount = 0;
    CacheManager storage;

    public ContentLoader(ContentCallback callback, CollectionType collectionType) {
        this.callback = callback;
        this.collectionType = collectionType;
        dataProvider = ItemLocator.getDataProvider();
        storage = CacheManager.getInstance();
        countPngFiles();
    }

    /**
     * Returns the view's on-screen rectangle from its top-left position and size, or null for a
     * null view or when getLocationOnScreen throws NullPointerException. Example: a 100 x 50 view
     * at (20, 300) gives left 20, top 300, right 120 and bottom 350.
     */
    public static Rect getViewBounds(View view) {
        int[] location = new int[2];
        try {
            if (view == null) {
                return null;
            } else {
                view.getLocationOnScreen(location);
            }
        } catch (NullPointerException e) {
            return null;
        }

        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }

    void countPngFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filesDir = Garritra.getInstance().getFilesDir().getAbsolutePath();
                List<String> list = storage.listPaths(filesDir);
                List<String> pngList = new ArrayList<>();

                for (String path : list) {
                    // Any path containing ".png" anywhere counts, not only names ending in it.
                    if (path.contains(".png")) {
                        pngList.add(path);
                    }
                }
                pngCount = pngList.size();
            }
        }).start();
    }

    public void loadStickers(int category) {
        new StickerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{category});
    }

    public void loadMessages(int categoryId, int pageNo) {
        new MessageLoadTask(categoryId, pageNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private class StickerLoadTask extends AsyncTask {
        private SearchResults response;
        private List<Template> stickerList;
        GarritraClient apiService;
        List<String> cachedEntries;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiService = new GarritraClient();
            // The list is built on the UI thread before the background step, which only reads it.
            cachedEntries = storage.listCacheFiles();
            if (callback != null) {
                callback.onLoadStarted();
            }
        }

        protected List<Template> fetchStickers(Integer... params) {
            int category = params[0];
            // A cache file matches by substring; the key ends in "_", so category 1 does not
            // match files named for category 10, 11 and so on.
            for (String filePath : cachedEntries) {
                if (filePath.contains("GetStickerData" + category + "_")) {
                    JsonFileReader<SearchResults> jsonFileReader = new JsonFileReader<>();
                    response = jsonFileReader.readJsonFile(SearchResults.class, filePath);
                    // A cached file that fails to parse is skipped and the scan goes on; the first
                    // file that parses wins, even if its results are empty or null.
                    if (response != null) {
                        stickerList = response.results;
                        return stickerList;
                    }
                }
            }

            try {
                response = apiService.getStickerData(String.valueOf(category));
                if (response != null) {
                    stickerList = response.results;
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Null when no cache file matched and the network call throws or returns null.
            return stickerList;
        }


        protected void onStickersLoaded(List<Template> result) {
            super.onPostExecute(result);
            if (callback != null) {
                // Also called with null, so the callback must handle a failed load.
                callback.onContentLoaded(result, collectionType);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchStickers((Integer[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onStickersLoaded((List<Template>) o);
        }
    }

    private class MessageLoadTask extends AsyncTask {

        MessageCategory response;
        GarritraClient apiService;
        List<String> cachedEntries;
        int groupId, pageNumber;

        MessageLoadTask(int groupId, int pageNumber) {
            this.groupId = groupId;
            this.pageNumber = pageNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            cachedEntries = storage.listCacheFiles();
            apiService = new GarritraClient();

            if (callback != null) {
                callback.onLoadStarted();
            }
        }

        protected MessageCategory fetchMessages(String... params) {
            for (String filePath : cachedEntries) {
                // Substring match; the key ends in "_", so group 1 page 1 does not match page 10.
                if (filePath.contains("GetAllMessages" + groupId + "page" + pageNumber + "_")) {
                    JsonFileReader<MessageCategory> jsonFileReader = new JsonFileReader<>();
                    response = jsonFileReader.readJsonFile(MessageCategory.class, filePath);
                    // Unlike stickers, a cached page is used only when it holds at least one
                    // message; otherwise the next match or the network is tried.
                    if (response != null && response.getMessages() != null && response.getMessages().size() > 0) {
                        return response;
                    }
                }
            }

            try {
                // If this throws, response keeps the last cached page read, which may have no
                // messages, or null when none was read.
                response = apiService.getAllMessages(String.valueOf(groupId), String.valueOf(pageNumber));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void onMessagesLoaded(MessageCategory result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onContentLoaded(result, collectionType);
            }
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMessages((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMessagesLoaded((MessageCategory) o);
        }
    }
}
