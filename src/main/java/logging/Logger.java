package logging;

import android.util.Log;

/**
 * The app's one logging class: writes to the Android log.
 */
public class Logger {

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Logs at the same debug level as log.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * The only method here that logs at info level.
     */
    public static void print(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
