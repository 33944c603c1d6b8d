/*
 * Turns a JSON string into an instance of the given class with a default Gson, and logs and
 * returns null when parsing throws.
 */
package in.garritra.Helpers;

import com.google.gson.GsonBuilder;

import in.garritra.utils.Utils;

/**
 * Helper class to convert json response to respective model
 */

public class JsonParser<T> {

    private static String tag = "JsonParser";

    public T parseJson(String response, java.lang.Class<T> tClass) {

        T parsedObject = null;
        try {
            parsedObject = new GsonBuilder().create().fromJson(response, tClass);

            Utils.log(tag, "Parsed Result : " + parsedObject);

        } catch (Exception e) {
            Utils.log(tag, "exception = " + e.getMessage() + " stacktrace " + e.getStackTrace());
        }
        return parsedObject;
    }
}
