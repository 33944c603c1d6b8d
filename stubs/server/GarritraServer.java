/*
 * Each request to /exp/ is first recorded in requests, and image paths are served before the
 * failure status is checked, so a status set by setFailureStatus still leaves images working.
 * RegisterUser and UpdateTransactionInfo accept only POST and CheckStatus only GET, answering the
 * other method with 405, while every other path answers POST with 405 and an unknown GET path with
 * 404. Replies are built from the JSON files read once in the constructor, which throws if one of
 * them cannot be read. A builder returns an Integer to signal an error status, which handle turns
 * into a small JSON error body, and any RuntimeException becomes a 500. holdRegistrations makes
 * RegisterUser wait on its latch before it reads the body.
 */
package server;

/*
 * Stand-in for the app's backend (https://api.example/exp/, which cannot be reached here): a small
 * HTTP server on the plain JDK (com.sun.net.httpserver) that answers the 10 endpoints GarritraClient
 * calls, with the JSON shapes the app's models read. Answers are computed from the request and from
 * the JSON files in stubs/server/data/ (languages, features, categories, templates and stickers,
 * messages, user cards, home collections, the config); registrations and transaction reports are
 * kept in memory. The images the data names are served from stubs/server/data/images/ under
 * /exp/images/, with URLs built from the request's Host header.
 *
 * Start:  java -cp <classes>:<gson.jar> server.GarritraServer <port> [<data dir>]   (port 0 = any free port)
 * In-process (tests, launcher):  GarritraServer server = GarritraServer.start(0);  server.getPort()
 * and point GarritraClient.BASE_URL (or -Dgarritra.baseUrl) at http://127.0.0.1:<port>/exp/.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GarritraServer {

    /** Where the data files are when no directory is given: relative to the project root. */
    public static final String DEFAULT_DATA_DIR = "stubs/server/data";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;

    private final JsonObject config;
    private final JsonArray languages, features, categories, templates, home, cards;
    private final JsonObject messages;
    private final int messagesPerPage, cardsPerPage;

    private final Map<String, JsonObject> registrations = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    private final List<JsonObject> transactions = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int failureStatus = 0;
    private volatile CountDownLatch registrationHold;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("garritra.server.data", DEFAULT_DATA_DIR));
        GarritraServer server = new GarritraServer(port, dir);
        System.out.println("GarritraServer: http://127.0.0.1:" + server.getPort() + "/exp/  (data " + dir.getAbsolutePath() + ")");
    }

    /** Starts the server on the port (0 = a free one) with the data in DEFAULT_DATA_DIR (or -Dgarritra.server.data). */
    public static GarritraServer start(int port) throws IOException {
        return new GarritraServer(port, new File(System.getProperty("garritra.server.data", DEFAULT_DATA_DIR)));
    }

    public GarritraServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        config = read("config.json").getAsJsonObject();
        languages = read("languages.json").getAsJsonArray();
        features = read("features.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonArray();
        templates = read("templates.json").getAsJsonArray();
        home = read("home.json").getAsJsonArray();
        cards = read("cards.json").getAsJsonArray();
        messages = read("messages.json").getAsJsonObject();
        JsonObject paging = read("paging.json").getAsJsonObject();
        messagesPerPage = paging.get("MessagesPerPage").getAsInt();
        cardsPerPage = paging.get("CardsPerPage").getAsInt();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/exp/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL for GarritraClient.BASE_URL. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/exp/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The config CheckStatus answers with; a test may change it (maintenance, update status). */
    public JsonObject config() {
        return config;
    }

    /** Registrations received, by user_id, in order. */
    public Map<String, JsonObject> registrations() {
        synchronized (registrations) {
            return new LinkedHashMap<>(registrations);
        }
    }

    /** Purchases reported through UpdateTransactionInfo. */
    public List<JsonObject> transactions() {
        return new ArrayList<>(transactions);
    }

    /** Every request received, as "METHOD /exp/path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** While not 0, every endpoint answers with this HTTP status (images are still served). */
    public void setFailureStatus(int status) {
        failureStatus = status;
    }

    /** While set, RegisterUser answers only once the latch opens, as over a slow network. */
    public void holdRegistrations(CountDownLatch hold) {
        registrationHold = hold;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/exp/".length());
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " /exp/" + path + (query != null ? "?" + query : ""));

            if (path.startsWith("images/")) {
                serveImage(ex, path.substring("images/".length()));
                return;
            }
            if (failureStatus != 0) {
                send(ex, failureStatus, "{\"error\":\"failure set by the test\"}");
                return;
            }
            Map<String, String> params = parseQuery(query);
            boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
            switch (path) {
                case "Update/CheckStatus":
                    if (!post) send(ex, 200, GSON.toJson(config));
                    else send(ex, 405, "");
                    return;
                case "ClientData/RegisterUser":
                    if (post) registerUser(ex);
                    else send(ex, 405, "");
                    return;
                case "ClientData/UpdateTransactionInfo":
                    if (post) updateTransactionInfo(ex);
                    else send(ex, 405, "");
                    return;
                default:
                    if (post) {
                        send(ex, 405, "");
                        return;
                    }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String images = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/exp/images/";
            Object reply;
            switch (path) {
                case "ClientData/GetAllLanguages":
                    reply = allLanguages(ex.getRequestHeaders().getFirst("PurchaseToken"));
                    break;
                case "ClientData/GetAllCategories":
                    reply = allCategories(params, images);
                    break;
                case "ClientData/GetUserCards":
                    reply = userCards(params, images);
                    break;
                case "ClientData/GetTemplateData":
                    reply = templateData(params, images, false);
                    break;
                case "ClientData/GetStickerData":
                    reply = templateData(params, images, true);
                    break;
                case "ClientData/GetAllMessages":
                case "ClientData/GetAllMappedMessages":
                    reply = messagePage(params, images);
                    break;
                default:
                    reply = 404;
            }
            if (reply instanceof Integer) {
                send(ex, (Integer) reply, "{\"error\":\"" + reply + "\"}");
            } else {
                send(ex, 200, GSON.toJson((JsonElement) reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    /** RegisterUser: body is the app's UserProfile; a user_id is needed. The app looks for "true". */
    private void registerUser(HttpExchange ex) throws IOException {
        try {
            if (registrationHold != null) registrationHold.await();
        } catch (InterruptedException e) {
            return;
        }
        JsonObject body = readBody(ex);
        if (body == null || !body.has("user_id") || body.get("user_id").getAsString().isEmpty()) {
            send(ex, 400, "false");
            return;
        }
        registrations.put(body.get("user_id").getAsString(), body);
        send(ex, 200, "true");
    }

    /** UpdateTransactionInfo: body is a purchase (models.Purchase) with its PurchaseToken. */
    private void updateTransactionInfo(HttpExchange ex) throws IOException {
        JsonObject body = readBody(ex);
        if (body == null || !body.has("PurchaseToken") || body.get("PurchaseToken").getAsString().isEmpty()) {
            send(ex, 400, "false");
            return;
        }
        transactions.add(body);
        send(ex, 200, "true");
    }

    /**
     * GetAllLanguages: param1 is "70S" (subscribed) only when the request carries a purchase token,
     * which the app has only from a purchase its billing made; otherwise "NA".
     */
    private Object allLanguages(String purchaseToken) {
        JsonObject reply = new JsonObject();
        reply.addProperty("param1", purchaseToken != null && !purchaseToken.trim().isEmpty() ? "70S" : "NA");
        reply.add("Languages", languages);
        return reply;
    }

    /** GetAllCategories?id=language: HomeResponse in that language. */
    private Object allCategories(Map<String, String> params, String images) {
        Integer lang = intParam(params, "id");
        if (lang == null) return 400;
        if (!isLanguage(lang)) return 404;
        JsonObject reply = new JsonObject();
        JsonArray featureList = new JsonArray();
        for (JsonElement e : features) {
            JsonObject f = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("Id", f.get("Id").getAsInt());
            out.addProperty("Name", name(f, lang));
            out.addProperty("Ordering", f.get("Ordering").getAsInt());
            featureList.add(out);
            String type = f.get("Type").getAsString();
            if (!type.equals("Home") && !type.equals("Explore")) {
                JsonArray list = new JsonArray();
                for (JsonElement c : categories) {
                    JsonObject cat = c.getAsJsonObject();
                    if (cat.get("Feature").getAsInt() == f.get("Id").getAsInt() && inLanguage(cat, lang)) {
                        list.add(category(cat, lang, images));
                    }
                }
                reply.add(type, list);
            }
        }
        reply.add("Features", featureList);

        JsonArray groups = new JsonArray();
        for (JsonElement g : home) {
            JsonObject group = g.getAsJsonObject();
            JsonObject feature = byId(features, group.get("Id").getAsInt());
            JsonArray data = new JsonArray();
            for (JsonElement d : group.getAsJsonArray("Data")) {
                JsonObject entry = d.getAsJsonObject();
                JsonObject cat = byId(categories, entry.get("Id").getAsInt());
                if (cat == null || !inLanguage(cat, lang)) continue;
                JsonObject collection = new JsonObject();
                collection.addProperty("Id", cat.get("Id").getAsInt());
                collection.addProperty("Name", name(cat, lang));
                collection.addProperty("collectionName", name(feature, lang));
                collection.addProperty("collectionType", feature.get("Type").getAsString());
                if (entry.has("Messages")) {
                    collection.add("Messages", messageList(cat.get("Id").getAsInt(), 0, entry.get("Messages").getAsInt()));
                }
                data.add(collection);
            }
            if (data.size() > 0) {
                JsonObject out = new JsonObject();
                out.addProperty("Id", group.get("Id").getAsInt());
                out.addProperty("Ordering", group.get("Ordering").getAsInt());
                out.add("Data", data);
                groups.add(out);
            }
        }
        reply.add("Home", groups);

        JsonObject explore = new JsonObject();
        explore.addProperty("Id", 8);
        explore.add("Data", cardPage(lang, 0, images));
        reply.add("Explore", explore);
        return reply;
    }

    /** GetUserCards?id=language&page=n: a JSON array of Card; empty past the last page. */
    private Object userCards(Map<String, String> params, String images) {
        Integer lang = intParam(params, "id");
        Integer page = intParam(params, "page");
        if (lang == null || page == null || page < 0) return 400;
        if (!isLanguage(lang)) return 404;
        return cardPage(lang, page, images);
    }

    /** GetTemplateData / GetStickerData ?id=category: {"results":[Template]}. */
    private Object templateData(Map<String, String> params, String images, boolean stickers) {
        Integer id = intParam(params, "id");
        if (id == null) return 400;
        JsonObject cat = byId(categories, id);
        if (cat == null) return 404;
        // GetTemplateData answers for any category (an empty list when it has none); GetStickerData
        // only for the categories of the Stickers feature.
        if (stickers && !"Stickers".equals(byId(features, cat.get("Feature").getAsInt()).get("Type").getAsString())) return 404;
        JsonObject reply = new JsonObject();
        reply.add("results", templatesOf(id, images));
        return reply;
    }

    /** GetAllMessages / GetAllMappedMessages ?id=category&page=n (from 1): MessageCategory. */
    private Object messagePage(Map<String, String> params, String images) {
        Integer id = intParam(params, "id");
        Integer page = intParam(params, "page");
        if (id == null || page == null || page < 1) return 400;
        if (!messages.has(String.valueOf(id))) return 404;
        JsonObject cat = byId(categories, id);
        int eCardCatId = cat != null && cat.has("ECardCatId") ? cat.get("ECardCatId").getAsInt() : 0;
        JsonArray list = messageList(id, (page - 1) * messagesPerPage, messagesPerPage);
        JsonObject reply = new JsonObject();
        reply.add("Messages", list);
        reply.add("ECards", list.size() > 0 && eCardCatId != 0 ? templatesOf(eCardCatId, images) : new JsonArray());
        reply.addProperty("ECardCatId", eCardCatId);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject category(JsonObject cat, int lang, String images) {
        JsonObject out = new JsonObject();
        out.addProperty("Id", cat.get("Id").getAsInt());
        out.addProperty("Name", name(cat, lang));
        out.addProperty("SMSId", cat.get("SMSId").getAsInt());
        out.add("Templates", templatesOf(cat.get("Id").getAsInt(), images));
        return out;
    }

    private JsonArray templatesOf(int categoryId, String images) {
        JsonArray list = new JsonArray();
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("Category").getAsInt() != categoryId) continue;
            JsonObject out = new JsonObject();
            out.addProperty("Id", t.get("Id").getAsInt());
            out.addProperty("Name", t.get("Name").getAsString());
            out.addProperty("ImagePath", images + t.get("Image").getAsString());
            out.addProperty("ThumbNail", images + t.get("Image").getAsString());
            out.addProperty("Type", t.get("Type").getAsString());
            out.addProperty("Selected", false);
            out.addProperty("Price", t.get("Price").getAsString());
            list.add(out);
        }
        return list;
    }

    private JsonArray messageList(int categoryId, int from, int count) {
        JsonArray all = messages.getAsJsonArray(String.valueOf(categoryId));
        JsonArray list = new JsonArray();
        for (int i = from; all != null && i < all.size() && i < from + count; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("Text", all.get(i).getAsString());
            list.add(m);
        }
        return list;
    }

    private JsonArray cardPage(int lang, int page, String images) {
        List<JsonObject> inLang = new ArrayList<>();
        for (JsonElement e : cards) {
            if (inLanguage(e.getAsJsonObject(), lang)) inLang.add(e.getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        for (int i = page * cardsPerPage; i < inLang.size() && i < (page + 1) * cardsPerPage; i++) {
            JsonObject c = inLang.get(i);
            JsonObject out = new JsonObject();
            out.addProperty("Id", c.get("Id").getAsInt());
            out.addProperty("UserGuid", c.get("UserGuid").getAsString());
            out.addProperty("CardThumbPath", images + c.get("Image").getAsString());
            out.addProperty("CardPath", images + c.get("Image").getAsString());
            list.add(out);
        }
        return list;
    }

    private boolean isLanguage(int lang) {
        return byId(languages, lang) != null;
    }

    private static boolean inLanguage(JsonObject item, int lang) {
        if (!item.has("Languages")) return true;
        for (JsonElement l : item.getAsJsonArray("Languages")) {
            if (l.getAsInt() == lang) return true;
        }
        return false;
    }

    /** The name in the language, else the English one, else any. */
    private static String name(JsonObject item, int lang) {
        JsonObject names = item.getAsJsonObject("Name");
        if (names.has(String.valueOf(lang))) return names.get(String.valueOf(lang)).getAsString();
        if (names.has("1")) return names.get("1").getAsString();
        return names.entrySet().iterator().next().getValue().getAsString();
    }

    private static JsonObject byId(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static Integer intParam(Map<String, String> params, String key) {
        try {
            return Integer.valueOf(params.get(key).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        }
        try {
            JsonElement body = JsonParser.parseString(buffer.toString("UTF-8"));
            return body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "images"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".webp") ? "image/webp" : "image/png");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
