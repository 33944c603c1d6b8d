/*
 * Fetches downloadable fonts from the Google Play services font provider one request at a time and
 * caches each result by its name. getFont returns a cached typeface, or starts loadFont and
 * returns null. The caller learns of completion through StatusCallback: onMessage carries the name
 * on success, and onDone signals failure. The downloading flag and pendingFonts serialize
 * requests. While a request is in flight, new names wait in the list, and each completion callback
 * requests the first waiting name.
 */
package in.garritra.ImageEditor.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.view.View;
import android.widget.ProgressBar;

import in.garritra.Helpers.ToastHelper;
import in.garritra.ImageEditor.utils.FontQueryBuilder;
import in.garritra.R;
import in.garritra.listeners.StatusCallback;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to get a Typeface from a font name, downloading it when it is not cached yet.
 */


public class FontHelper {
    private StatusCallback listener;
    /**
     * A null value records a name whose request failed.
     */
    private HashMap<String, Typeface> fonts = new HashMap<>();
    private ProgressBar progressBar;
    private Context context;
    private final String TAG = "FontHelper";
    /**
     * enqueue adds a name even if it is already there, and dequeue removes only its first
     * occurrence.
     */
    private List<String> pendingFonts = new ArrayList<>();
    /**
     * True from the start of a request until its callback runs; loadFont checks it to decide
     * whether to queue.
     */
    private boolean downloading;


    /**
     * Static, so every FontHelper shares the single "fonts" thread that getHandler creates on
     * first use.
     */
    private static Handler handler;

    /**
     * Created lazily on first use; one background thread, shared by every helper, fetches all fonts.
     */
    private Handler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private void enqueue(String queryString) {
        pendingFonts.add(queryString);
    }

    private void dequeue(String queryString) {
        if(pendingFonts!=null && pendingFonts.contains(queryString)) {
            pendingFonts.remove(queryString);
        }
    }

    public FontHelper(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    /**
     * A null return means either a load was just started or an earlier request failed. A failed
     * name stays in the map with a null value, so it is not requested again.
     */
    public Typeface getFont(String search) {
        Utils.log(TAG, "Calling Get Font for "+search);
        if(fonts!=null && fonts.size()>0 && fonts.containsKey(search)){
            Utils.log(TAG, "returning as already Stored "+search);
            return fonts.get(search);
        }else{
            loadFont(search);
            return null;
        }
    }

    public void setListener(StatusCallback listener) {
        this.listener = listener;
    }

    /**
     * Zero width or weight falls back to 100 or 400, and italic is passed as given. For example,
     * (“Lato”, 0, 0, 0) requests width 100 and weight 400 with italic 0.
     */
    public void downloadFont(final String search, int width, int weight, int italic) {

        Utils.log(TAG, "Downloading Font " + search);

        // Set before the request goes out, so loadFont calls made meanwhile go into pendingFonts.
        downloading = true;

        String query =
                new FontQueryBuilder(search)
                        .setWidth(width==0?100.0F:width)
                        .setWeight(weight==0?400:weight)
                        .setItalic(italic)
                        .setBestEffort(true)
                        .build();
        Utils.log(TAG, "Requesting a font. Query: " + query);

        // The provider authority, its package and the certificate array resource together identify
        // the font provider for the request.
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                query,
                R.array.com_google_android_gms_fonts_certs);

        if(progressBar!=null) progressBar.setVisibility(View.VISIBLE);
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {

                ToastHelper.showLongToast(context.getResources().getString(R.string.request_failed));
                Utils.log(TAG, "Downloading Font unsuccessful "+search);
                if(progressBar!=null) progressBar.setVisibility(View.GONE);
                // Storing null makes getFont's containsKey check succeed, so this name is not
                // requested again.
                fonts.put(search, null);
                if(listener!=null){
                    listener.onDone();
                }

                dequeue(search);
                // The flag is cleared before the next request, and downloadFont sets it again.
                downloading = false;

                //continue to check pending list
                if(pendingFonts!=null && pendingFonts.size()>0){
                    // Queued names are fetched with default style values. A name stays in the list
                    // until its own callback dequeues it. For example, if A is loading while B and
                    // C are queued, A's callback requests B; B's callback then removes B and
                    // requests C.
                    downloadFont(pendingFonts.get(0), 0, 0, 0);
                }
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                Utils.log(TAG, "Downloading Font successful "+search);
                if(progressBar!=null) progressBar.setVisibility(View.GONE);
                fonts.put(search, typeface);

                if(listener!=null){
                    listener.onMessage(search);
                }

                dequeue(search);
                downloading = false;

                //continue to check pending list
                if(pendingFonts!=null && pendingFonts.size()>0){
                    downloadFont(pendingFonts.get(0), 0, 0, 0);
                }
            }
        };

        // The shared handler is passed to FontsContractCompat as the handler for fetching the
        // font.
        FontsContractCompat.requestFont(context, request, callback, getHandler());
    }

    /**
     * Starts a download at once only when no request is in flight; otherwise the name waits for
     * the current callback to pick it up.
     */
    public void loadFont(String search) {
        if (!downloading) {
            downloadFont(search, 0, 0, 0);
        } else {
            enqueue(search);
            Utils.log(TAG, "Added To Queue "+search);
        }
    }
}
