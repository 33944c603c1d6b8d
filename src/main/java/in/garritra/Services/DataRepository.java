/*
 * Loads the home response for the current language on a background task and keeps it in
 * cachedHome, which the feature, category, group and card-page getters then read. Each lookup
 * scans cacheKeys, the cache file names read in CategoriesTask.onPreExecute, for a key substring
 * built the same way GarritraClient writes it. It uses the first match that parses to a usable
 * value, and otherwise asks GarritraClient. loadHome blocks on the task with get(), so the caller
 * waits for the cache read or the network call. Errors are printed and become null or empty
 * results, not exceptions.
 */
package in.garritra.Services;

import android.os.AsyncTask;

import logging.Logger;
import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.JsonFileReader;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.models.Card;
import in.garritra.models.Category;
import in.garritra.models.CardCollection;
import in.garritra.models.CollectionGroup;
import in.garritra.models.Feature;
import in.garritra.models.HomeResponse;
import in.garritra.models.SearchResults;
import in.garritra.models.Template;
import in.garritra.listeners.DataProvider;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Serves home and category data, reading cached files first and falling back to GarritraClient.
 * Most getters only read cachedHome, so loadHome must have run first.
 */
public class DataRepository implements DataProvider {

    private String TAG = "DataService";
    /**
     * Stays null until the first CategoriesTask runs onPreExecute, and getCards and
     * getTemplateData iterate it without a null check, so loadHome has to run before either of
     * them.
     */
    private List<String> cacheKeys;
    /**
     * Never filled here, so getCategories hands back this empty list when there is no home
     * response or the group number is unknown.
     */
    List<Category> items;
    CacheManager cache;
    PreferenceHelper prefs;
    /**
     * Written by CategoriesTask on its worker thread and read by every getter, so the getters see
     * whatever the last load stored.
     */
    private HomeResponse cachedHome;
    GarritraClient client;

    public DataRepository() {
        items = new ArrayList<>();
        cache = CacheManager.getInstance();
        prefs = new PreferenceHelper();
        client = new GarritraClient();
    }

    /**
     * Cache files are matched by a substring containing the key written in getUserCards,
     * "GetUserCards"+langId+"page"+page+"_". The trailing "_" keeps page 1 from matching page 10,
     * and "page" keeps language 2 page 11 apart from language 21 page 1. An empty cached array
     * falls through to the network. cacheKeys must already be filled by
     * CategoriesTask.onPreExecute.
     */
    private List<Card> getCards(String langId, String page) {
        JsonFileReader jsonFileReader = new JsonFileReader();

        for (String key : cacheKeys) {
            if (key.contains("GetUserCards" + langId + client.PAGE_KEY + page + "_")) {
                Card[] cards = (Card[]) jsonFileReader.readJsonFile(Card[].class, key);
                if (cards != null && cards.length > 0) {
                    return Arrays.asList(cards);
                }
            }
        }

        try {
            return client.getUserCards(langId, page);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Also reached with null from getUserCards itself when the response does not parse.
        return null;
    }

    public class CategoriesTask extends AsyncTask<Boolean, Void, HomeResponse> {
        boolean refresh;

        protected HomeResponse doInBackground(Boolean... refreshList) {

            refresh = refreshList[0];
            Utils.log(TAG, "Language changed " + refresh + prefs.getLanguage());

            for (String key : cacheKeys) {
                // The trailing "_" keeps language 2 from matching a file written for language 21
                // ("GetAllCategories21_"). A file that fails to parse sets cachedHome to null, and
                // the scan moves on to the next key.
                if (key.contains("GetAllCategories" + prefs.getLanguage() + "_")) {
                    JsonFileReader jsonFileReader = new JsonFileReader();
                    cachedHome = (HomeResponse) jsonFileReader.readJsonFile(HomeResponse.class, key);
                    if (cachedHome != null) {
                        return cachedHome;
                    }
                }
            }

            Utils.log(TAG, "Fetching online");

            try {
                // If this throws, cachedHome keeps its current value, which is either null from a
                // failed cache read or the home loaded by an earlier call.
                cachedHome = client.getAllCategories(String.valueOf(prefs.getLanguage()));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return cachedHome;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that calls execute, before doInBackground, so the list of cache
            // files is re-read on every load.
            cacheKeys = cache.listCacheFiles();
        }
    }

    @Override
    public HomeResponse loadHome(boolean refresh) {
        CategoriesTask categoriesTask = new CategoriesTask();
        try {
            // get() waits until doInBackground returns. An interrupt or task failure makes
            // loadHome return null.
            return categoriesTask.execute(refresh).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Feature> getFeatures() {
        if (cachedHome != null && cachedHome.features != null) {
            return cachedHome.getFeatures();
        } else {
            return null;
        }
    }

    @Override
    public List<Category> getCategories(int group) {
        if (cachedHome != null) {
            // Fixed group numbers: 1 ecards, 2 statuses, 3 wallpapers, 4 sms, 5 jokes, 6 stickers.
            // Any other number falls through to items.
            switch (group) {
                case 1:
                    return cachedHome.getEcards();
                case 2:
                    return cachedHome.getStatuses();
                case 3:
                    return cachedHome.getWallpapers();
                case 4:
                    return cachedHome.getSms();
                case 5:
                    return cachedHome.getJokes();
                case 6:
                    return cachedHome.getStickers();
            }
            return items;
        } else {
            return items;
        }
    }

    @Override
    public List<CollectionGroup> getHomeGroups(int position) {
        if (cachedHome != null) {
            return cachedHome.getHome();
        } else {
            return null;
        }

    }

    private void logHomeSize(CardCollection home) {
        if (home != null) {
            if(home.cards != null)
                Logger.log(TAG, "size = " + home.cards.size());
        } else {
            Logger.log(TAG, "null home");
        }
    }

    @Override
    public CardCollection getCardPage(int page) {
        CardCollection collection = null;
        if (cachedHome != null) {
            // Page 0 comes from the home response already loaded. Later pages go through getCards,
            // so language 2 and page 3 look for a cache key containing "GetUserCards2page3_"
            // before calling the network.
            if (page == 0) {
                logHomeSize(cachedHome.getExplore());
                return cachedHome.getExplore();
            } else {
                List<Card> cardList = getCards(String.valueOf(prefs.getLanguage()), String.valueOf(page));

                // A null or empty card list leaves collection null, so the caller gets null both
                // for an empty page and for a missing home response.
                if (cardList != null && cardList.size() > 0) {
                    collection = new CardCollection();
                    collection.cards = cardList;
                }

                Logger.log(TAG, "Returning List with page " + page + " size = " + (cardList != null ? cardList.size() : 0));
            }
        }
        return collection;
    }

    @Override
    public List<Template> getTemplates(int category) {
        return getTemplateData(category);
    }

    /**
     * The "GetTemplateData"+category+"_" match ends in "_", so category 1 does not match the cache
     * file for 12. On a network error an empty list is returned, but a null parse result still
     * returns null.
     */
    private List<Template> getTemplateData(int category) {
        GarritraClient client = new GarritraClient();
        JsonFileReader jsonFileReader = new JsonFileReader();

        List<Template> list = new ArrayList<>();

        for (String key : cacheKeys) {
            if (key.contains("GetTemplateData" + category + "_")) {
                SearchResults targetList = (SearchResults) jsonFileReader.readJsonFile(SearchResults.class, key);
                if (targetList != null) {
                    return targetList.results;
                }
            }
        }

        try {
            return client.getTemplateData(String.valueOf(category));
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return list;
    }
}
