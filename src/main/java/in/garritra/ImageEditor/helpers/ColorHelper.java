/*
 * Loads a color palette from the colors.txt asset, one color string per line, and caches the list.
 * getColors returns the cached list if there is one. Otherwise it posts loadTask to the handler
 * and returns null, and the list reaches the most recently passed listener once loadTask runs.
 */
package in.garritra.ImageEditor.helpers;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;

import logging.Logger;
import in.garritra.Garritra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ColorHelper {
    private final String TAG = "ColorHelper";
    private List<Integer> colors;


    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the helper,
     * and loadTask runs on that same thread.
     */
    private Handler handler = new Handler();

    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Caching here lets later getColors calls return at once.
            colors = loadColors();

            if(listener!=null) listener.onColorsLoaded(colors);

        }
    };
    private OnColorsLoadedListener listener;

    /**
     * Each trimmed line goes through Color.parseColor; for example, "#FF0000" becomes 0xFFFF0000.
     * A blank or unparsable line throws IllegalArgumentException, which the IOException catch does
     * not handle.
     */
    List<Integer> loadColors()
    {
        AssetManager assets = Garritra.getInstance().getAssets();

        BufferedReader reader = null;
        List<Integer> colorList = new ArrayList<>();


        try {
            reader = new BufferedReader(
                    new InputStreamReader(assets.open("colors.txt"), "UTF-8"));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                //process line
                int color = Color.parseColor(mLine.trim());
                colorList.add(color);
            }
        } catch (IOException e) {
            // After a read error, the colors parsed so far are still returned, which may be an
            // empty list.
            Logger.log(TAG, "error "+e.getMessage());
            //log the exception
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        Logger.log(TAG, "Color size "+colorList.size());
        return colorList;

    }

    /**
     * Each call replaces the listener. Each call made while the cache is still null posts another
     * load.
     */
    public List<Integer> getColors(OnColorsLoadedListener listener){
        this.listener = listener;
        if(colors ==null){
            handler.post(loadTask);
            return colors;
        }else{
            return colors;
        }
    }

    public interface OnColorsLoadedListener{
        void onColorsLoaded(List<Integer> colors);
    }

}
