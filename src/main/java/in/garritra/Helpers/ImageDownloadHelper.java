package in.garritra.Helpers;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import in.garritra.Garritra;
import in.garritra.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadHelper extends AsyncTask<String, String, String> {

    private static String tag = "ImageDownloadHelper";
    private ProgressBar progressBar = null;

    public ImageDownloadHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public static String downloadFile(String url, String pathName, String fileName) {
        try {
            URL fileUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();

            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            HttpUrlHelper.logHeaders(connection);

            connection.connect();

            try {
                int statusCode = connection.getResponseCode();
                System.out.println("Response code of the object is " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Utils.log(tag, "");
                }
                //find the folder using the path name and then write into that folder
                File dataFolderPath = Garritra.getInstance().getExternalFilesDir("StickersData");
                File f = new File(dataFolderPath, pathName + "/" + fileName);
                if (!f.exists()) {
                    f.createNewFile();
                }

                try (FileOutputStream fos = new FileOutputStream(f);
                     InputStream inputStream = connection.getInputStream()) {

                    int totalSize = connection.getContentLength();
                    int downloadedSize = 0;
                    //create a buffer.....
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0; //used to store a temporary size of the buffer

                    //now, read through the inputstream and write the contents to the file
                    while ((bufferLength = inputStream.read(buffer)) > 0) {

                        //add the data in the buffer to the file in the file output stream
                        fos.write(buffer, 0, bufferLength);
                        //add up the size so we know how much is downloaded
                        downloadedSize += bufferLength;
                        Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);

                    }
                    //close the output stream when done
                    fos.close();

                    // -1: the server sent no length (chunked or compressed)
                    if (totalSize < 0 || downloadedSize == totalSize) {
                        return f.getPath();
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            Utils.log(tag, "ERROR" + ex.getMessage());
        }
        return null;
    }

    @Override
    protected String doInBackground(String... urls) {
        return downloadFile(urls[0], urls[1], urls[2]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        Utils.log(tag, "HttpProgress : " + progress[0]);
    }

}
