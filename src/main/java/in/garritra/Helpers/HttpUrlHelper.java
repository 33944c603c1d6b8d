/*
 * Performs a GET request and returns the response body as text, or null on any failure. The
 * request carries the same identifying headers as the POST helper plus a PurchaseToken header, has
 * caching switched off, and logs its header names and URL before connecting. purchaseToken is
 * static state shared between the two steps: doInBackground writes it from its optional second
 * argument, and fetchUrl reads it. A direct call to fetchUrl therefore sends whatever token the
 * last task set.
 */
package in.garritra.Helpers;

import android.os.AsyncTask;

import in.garritra.Garritra;
import in.garritra.R;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to make Get Http call and read the response;
 */

public class HttpUrlHelper extends AsyncTask<String, String, String> {
    private static String tag = "HttpUrlHelper";
    /**
     * Truncates to whole seconds, so 2500 ms becomes 2.
     */
    private static long millisToSeconds(long timeInMil) {
        return TimeUnit.MILLISECONDS.toSeconds(timeInMil);
    }
    /**
     * Static, so the value is shared by every task instance and by direct callers of fetchUrl.
     */
    private static String purchaseToken;

    public static String fetchUrl(String url) {
        long startTime = System.currentTimeMillis();
        Utils.log(tag, "currentTime : " + String.valueOf(startTime));
        try {
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();

            Utils.encodeBase64(Utils.getPackageName() + "");
            connection.setRequestProperty("intellisense-Authorization-Token", Settings2.deviceId);
            connection.setRequestProperty("app-version", Settings2.appVersion);
            connection.setRequestProperty("package_id", Utils.getPackageName());
            connection.setRequestProperty("device-id", Settings2.deviceId);
            connection.setRequestProperty("User_id", Settings2.deviceId);
            connection.setRequestProperty("PurchaseToken", purchaseToken);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(Garritra.getInstance().getResources().getInteger(R.integer.connection_timeOut));
            connection.setReadTimeout(Garritra.getInstance().getResources().getInteger(R.integer.read_timeOut));

            // setDefaultUseCaches changes the default for URLConnections created after this point,
            // while setUseCaches turns caching off for this connection only.
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            // Must run before connect(), because getRequestProperties throws IllegalStateException
            // once the connection is open.
            logHeaders(connection);

            connection.connect();

            try {
                // The status is only logged. A non-200 code still goes on to getInputStream, which
                // throws for codes of 400 and above and so leads to a null result.
                int statusCode = connection.getResponseCode();
                System.out.println("Response code of the object is " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Utils.log(tag, "");
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Every line gets a trailing "\n", so the returned text always ends in a
                    // newline when the body is not empty.
                    sb.append(line).append("\n");
                }
                reader.close();

                Utils.log(tag, "Response : " + sb.toString());

                return sb.toString();
            } finally {
                // Logs the elapsed whole seconds on both the return path and the exception path,
                // then closes the connection.
                Utils.log(tag, "finally " + millisToSeconds((System.currentTimeMillis() - startTime)));
                connection.disconnect();
            }
        } catch (Exception ex) {
            Utils.log(tag, "Error " + millisToSeconds((System.currentTimeMillis() - startTime)));
            Utils.log(tag, "ERROR" + ex.getMessage() + "\n" + ex.getStackTrace());
        }
        return null;
    }

    /**
     * Builds a comma-separated list of request header names. Headers A and B give "A , B , ". It
     * logs each name on its own, then the joined list and the URL.
     */
    public static void logHeaders(HttpURLConnection connection) {
        Map<String, List<String>> properties = connection.getRequestProperties();
        String values = "";
        for (Map.Entry<String, List<String>> entry : properties.entrySet()) {
            // header values carry tokens, so only the names are logged
            values = values + entry.getKey() + " , ";
            Utils.log(tag, "headers : " + entry.getKey());
        }
        Utils.log(tag, "headers : " + values);
        Utils.log(tag, "Url : " + connection.getURL());
    }

    @Override
    protected String doInBackground(String... urls) {
        // Reset on every run so a token from an earlier task is not reused. execute(url) sends a
        // null token, while execute(url, "t") sends "t".
        purchaseToken = null;
        if (urls.length > 1) {
            purchaseToken = urls[1];
        }

        return fetchUrl(urls[0]);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        Utils.log(tag, "HttpProgress : " + progress[0]);
    }

}
