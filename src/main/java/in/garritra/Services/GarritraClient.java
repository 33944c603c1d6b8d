package in.garritra.Services;

import android.os.AsyncTask;

import com.google.gson.Gson;

import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.HttpPostHelper;
import in.garritra.Helpers.HttpUrlHelper;
import in.garritra.Helpers.JsonParser;
import in.garritra.models.AppConfig;
import in.garritra.models.Card;
import in.garritra.models.HomeResponse;
import in.garritra.models.LanguageData;
import in.garritra.models.MessageCategory;
import in.garritra.models.SearchResults;
import in.garritra.models.Template;
import in.garritra.models.UserProfile;
import in.garritra.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Blocking wrapper around the HTTP helper tasks. Each call waits on get(), so it must not run on
 * the main thread. Successfully parsed responses are written to the cache under keys that
 * DataRepository matches by substring.
 */
public class GarritraClient {
    private final String TAG = "GarritraService";

    /**
     * Base address of every endpoint below. A test or the start command points it at the local
     * stand-in server ("http://127.0.0.1:<port>/exp/"): by setting this field, or the system
     * property garritra.baseUrl before this class loads.
     */
    public static String BASE_URL = System.getProperty("garritra.baseUrl", "https://api.example/exp/");

    private final String ID_KEY = "id";
    public final String PAGE_KEY = "page";
    private final String CLIENT_DATA_PATH = "ClientData/";
    private final String UPDATE_PATH = "Update/";

    private final String templateCategoriesEndpoint = "GetTemplateCategories";
    private final String registerUserEndpoint = "RegisterUser";
    private final String checkStatusEndpoint = "CheckStatus";
    private final String updateTransactionInfoEndpoint = "UpdateTransactionInfo";

    /**
     * One shared serializer instance. registerUser still builds its own.
     */
    public final static Gson gson;

    static
    {
        gson = new Gson();
    }


    public MessageCategory getAllMappedMessages(String id, String page) throws InterruptedException, ExecutionException {
        //Setting up params
        HashMap<String, String> params = new HashMap<>();
        params.put(ID_KEY, id);
        params.put(PAGE_KEY, page);

        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, "GetAllMappedMessages", params);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        String result = (String) frcResult.get();
        MessageCategory mc = new JsonParser<MessageCategory>().parseJson(result, MessageCategory.class);

        //Checking and parsing before caching!
        if(mc != null) {
            // The key includes the literal "page" and ends in "_", for example id 3, page 2 gives
            // "GetAllMappedMessages3page2_", so page 1 does not match page 10.
            cacheResponse("GetAllMappedMessages" + id + PAGE_KEY + page + "_", result);
        }

        return mc;
    }

    public AppConfig checkStatus() throws InterruptedException, ExecutionException
    {
        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + UPDATE_PATH, checkStatusEndpoint, null);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        String result = (String) frcResult.get();
        // The config is not cached, so every call hits the network.
        return new JsonParser<AppConfig>().parseJson(result, AppConfig.class);
    }

    public String registerUser(UserProfile user) throws InterruptedException, ExecutionException
    {
        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, registerUserEndpoint, null);

        //Process http helper and parsing by using async tasks
        String data = new Gson().toJson(user);
        Utils.log(TAG, "Post Data " + data);
        HttpPostHelper httpPostHelper = new HttpPostHelper();

        String type = "POST";
        AsyncTask<String, ?, ?> frcResult = httpPostHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, type, data);

        // Returns the raw server reply without parsing. Null means the helper produced no result.
        return (String) frcResult.get();
    }

    public List<Template> getTemplateData(String categoryId) throws InterruptedException, ExecutionException {
        //Setting up params
        HashMap<String, String> params = new HashMap<>();
        params.put(ID_KEY, categoryId);

        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, "GetTemplateData", params);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        String result = (String) frcResult.get();
        SearchResults list = new JsonParser<SearchResults>().parseJson(result, SearchResults.class);

        if(list != null) {
            cacheResponse("GetTemplateData" + categoryId + "_", result);
            return list.results;
        } else {
            return null;
        }
    }

    public HomeResponse getAllCategories(String languageId) throws InterruptedException, ExecutionException {
        //Setting up params
        HashMap<String, String> params = new HashMap<>();
        params.put(ID_KEY, languageId);

        //By getting categories, retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, "GetAllCategories", params);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        String result = (String) frcResult.get();
        HomeResponse hr = new JsonParser<HomeResponse>().parseJson(result, HomeResponse.class);

        //Check and cache before returning HomeResponse
        if(hr != null) {
            // The trailing "_" must match the lookup in DataRepository.CategoriesTask.
            cacheResponse("GetAllCategories" + languageId + "_", result);
        }

        return hr;
    }

    public MessageCategory getAllMessages(String id, String page) throws InterruptedException, ExecutionException {
        //Setting up params
        HashMap<String, String> params = new HashMap<>();
        params.put(ID_KEY, id);
        params.put(PAGE_KEY, page);

        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, "GetAllMessages", params);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        String result = (String) frcResult.get();
        MessageCategory mc = new JsonParser<MessageCategory>().parseJson(result, MessageCategory.class);

        //Checking and parsing before caching!
        if(mc != null) {
            cacheResponse("GetAllMessages" + id + PAGE_KEY + page + "_", result);
        }

        return mc;
    }

    public LanguageData getAllLanguages(String languagFileName)
            throws InterruptedException, ExecutionException
    {
        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, "GetAllLanguages", null);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, languagFileName);

        String result = (String) frcResult.get();
        LanguageData ld =  (LanguageData) new JsonParser<LanguageData>().parseJson(result, LanguageData.class);

        //Checking and parsing before caching!
        if(ld != null) {
            cacheResponse("GetAllLanguages", result);
        }

        return ld;
    }

    public List<Card> getUserCards(String languageId, String page) throws InterruptedException, ExecutionException {
        //Setting up params
        HashMap<String, String> params = new HashMap<>();
        params.put(ID_KEY, languageId);
        params.put(PAGE_KEY, page);

        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, "GetUserCards", params);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        String result = (String) frcResult.get();
        Card[] list = new JsonParser<Card[]>().parseJson(result, Card[].class);

        if(list != null) {
            // This key shape, with "page" and the trailing "_", must match DataRepository.getCards.
            // For example, language 2 and page 1 give "GetUserCards2page1_".
            cacheResponse("GetUserCards" + languageId + PAGE_KEY + page + "_", result);
            return Arrays.asList(list);
        } else {
            return null;
        }
    }


    public SearchResults getStickerData(String categoryId)
            throws InterruptedException, ExecutionException
    {
        //Setting up params
        HashMap<String, String> params = new HashMap<>();
        params.put(ID_KEY, categoryId);

        //Retrieve url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, "GetStickerData", params);

        //Process http helper and parsing by using async tasks
        HttpUrlHelper httpUrlHelper = new HttpUrlHelper();
        AsyncTask<String, ?, ?> frcResult = httpUrlHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        String result = (String) frcResult.get();
        SearchResults sticker = new JsonParser<SearchResults>().parseJson(result, SearchResults.class);

        //Check before saving to cache
        if(sticker != null && sticker.results != null)
        {
            cacheResponse("GetStickerData" + categoryId + "_", result);
        }

        return sticker;
    }

    //Caching response
    void cacheResponse(String key, String response) {
        CacheManager.getInstance().writeCacheFile(key, response);
    }

    /**
     * The payload is sent as given and logged in full. The raw reply is returned uncached.
     */
    public String updateTransactionInfo(String payload) throws InterruptedException, ExecutionException {
        Utils.log(TAG, "Post Data = " + payload);

        //Set up url
        String url = Utils.buildUrlWithParams(BASE_URL + CLIENT_DATA_PATH, updateTransactionInfoEndpoint, null);

        //Process new http helper and async task
        HttpPostHelper httpPostHelper = new HttpPostHelper();
        String type = "POST";
        AsyncTask<String, ?, ?> frcResult = httpPostHelper
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, type, payload);

        return (String) frcResult.get();
    }
}
