/*
 * Sends an HTTP request using the caller's method, with identifying headers taken from Settings2
 * and the package name, and with connect and read timeouts read from integer resources. For POST
 * it writes the body as JSON before reading the reply. The whole response body is read as text,
 * and each line ends with a newline. Any exception is logged and turns into a null result. As an
 * AsyncTask, doInBackground runs postRequest off the main thread with its three string arguments.
 */
package in.garritra.Helpers;

import android.os.AsyncTask;

import in.garritra.Garritra;
import in.garritra.R;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import logging.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostHelper extends AsyncTask<String, String, String> {
    private static String tag = "HttpPostHelper";

    /**
     * A malformed URL, a timeout, or a status of 400 or above (where getInputStream throws) ends
     * in the catch, so callers must handle null.
     */
    public static String postRequest(String address, String method, String requestParam) {

        try {
            Logger.log(tag, "Url : " + address);

            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            Utils.encodeBase64(Utils.getPackageName() + "");
            connection.setRequestProperty("intellisense-Authorization-Token", Settings2.deviceId);
            connection.setRequestProperty("app-version", Settings2.appVersion);
            connection.setRequestProperty("package_id", Utils.getPackageName());
            connection.setRequestProperty("device-id", Settings2.deviceId);
            connection.setRequestProperty("User_id", Settings2.deviceId);
            connection.setConnectTimeout(Garritra.getInstance().getResources().getInteger(R.integer.connection_timeOut));
            connection.setReadTimeout(Garritra.getInstance().getResources().getInteger(R.integer.read_timeOut));//milliseconds
            connection.setRequestMethod(method);

            try {
                // requestParam is only read on the POST path, so other methods send no body.
                if (method.toUpperCase().equals("POST")) {
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(
                            connection.getOutputStream());
                    // The body is encoded explicitly as UTF-8, whatever the device's default
                    // charset is.
                    wr.write(requestParam.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets a trailing "\n", so a reply of "a\r\nb"
                    // comes back as "a\nb\n".
                    sb.append(line).append("\n");
                }
                reader.close();

                Utils.log(tag, "Response : " + sb.toString());

                return sb.toString();
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            Utils.log(tag, "ERROR" + ex.getMessage() + ex);
        }
        return null;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Arguments are positional: address, then method, then body. Passing fewer than three
        // throws ArrayIndexOutOfBoundsException on the background thread.
        return postRequest(urls[0], urls[1], urls[2]);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        Utils.log(tag, "HttpProgress : " + progress[0]);
    }

}
