/*
 * Keeps sticker packs as folders under the app's external StickersData directory, all described by
 * one contents.json catalog. loadContents parses that catalog into stickerPacks, first seeding a
 * default pack from assets when the file is missing. saveStickerPack either extends a pack already
 * in the catalog or starts a new one. Both paths launch a StickerPackDownloadTask given the pack
 * identifier followed by the URLs. When the downloads end, the task adds the saved files to the
 * pack's catalog entry, registers them with the sticker content provider, rewrites contents.json
 * and opens the pack's details screen. The helper and its task share contents, currentPack, the
 * counters and the progress dialog.
 */
package in.garritra.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import in.garritra.Garritra;
import in.garritra.WhatsAppSticker.Sticker;
import in.garritra.WhatsAppSticker.StickerContentProvider;
import in.garritra.WhatsAppSticker.StickerPack;
import in.garritra.WhatsAppSticker.StickerPackDetailsActivity;
import in.garritra.WhatsAppSticker.StickerPackLoader;
import in.garritra.WhatsAppSticker.StickerPackParser;
import in.garritra.WhatsAppSticker.StickerPackRegistry;
import in.garritra.models.StickerLink;
import in.garritra.models.StickerPackCatalog;
import in.garritra.fragments.dialogs.ProgressFragment;
import in.garritra.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class StickerPackHelper {

    public final String logTag = "StickersPackagesHelper";
    /**
     * Holds the packs parsed by the last loadContents call. A failed parse leaves the previous
     * list in place.
     */
    public List<StickerPack> stickerPacks = new ArrayList<StickerPack>();
    File stickersDir;

    /**
     * Catalog rebuilt from stickerPacks before each download. findStickerPack searches it, and the
     * download task appends to it and saves it.
     */
    private StickerPackCatalog contents;
    /**
     * The pack whose sticker list receives the downloaded files in onDownloadFinished. It is a
     * fresh copy for a new pack, or it is swapped for the existing catalog entry when one matches.
     */
    private in.garritra.models.StickerPack currentPack;

    public final String trayIconFileName = "tray_icon.png";
    public final String[] defaultStickerFiles = {"good_morning.webp", "good_night.webp", "love.webp"};
    public final String publisherWebsite = "Garritra.in";
    private final String publisherEmail = "", privacyPolicyUrl = "";

    private Activity activity;

    /**
     * totalStickerCount is set to the number of links before a download starts.
     * downloadedStickerCount rises on the background thread once per URL attempted, failures
     * included. Both feed progress text such as "Downloading 2/5".
     */
    private int totalStickerCount = 0, downloadedStickerCount = 0;


    /**
     * Shared by the helper and its task. It is shown in onPreExecute only if none is showing, and
     * dismissed and cleared when the download ends.
     */
    private android.support.v4.app.DialogFragment progressDialog = null;

    public StickerPackHelper(Activity activity){
        this.activity = activity;
        stickersDir = Garritra.getInstance().getExternalFilesDir("StickersData");
    }

    /**
     * Registers each loaded pack in turn until the one with the given identifier is found, then
     * opens its details screen and stops. Packs after the match are not registered on this call.
     * With packs A, B, C and identifier B, A and B are registered and C is not. Nothing happens
     * for a null activity, an empty list or an identifier that matches no pack.
     */
    private void openStickerPack(Activity activity,String packIdentifier) {
        if(activity != null) {
            List<StickerPack> stickerPackList = StickerPackLoader.loadStickerPacks(activity);
            if(stickerPackList.size() == 0)
                return;
            for (StickerPack stickerPack : stickerPackList) {
                StickerPackRegistry.register(activity, stickerPack);
                if (stickerPack.identifier.equals(packIdentifier)) {
                    Intent intent = new Intent(activity, StickerPackDetailsActivity.class);
                    intent.putExtra("show_up_button", true);
                    intent.putExtra("sticker_pack", stickerPack);
                    activity.startActivity(intent);
                    // The transition is disabled on the helper's own activity, which need not be
                    // the one passed in.
                    this.activity.overridePendingTransition(0,0);
                    break;
                }
            }
        }

    }

    /**
     * Returns null when storage permission is not granted. On the first call it seeds a default
     * "Garritra" pack: it writes contents.json, then copies the tray icon and the three default
     * stickers from assets into the pack folder.
     */
    public File getContentsFile(){

        // Without permission, nothing is read or seeded and null is returned.
        if (Utils.ensureStoragePermission(activity)) {
            String stickerContentPath = "contents.json";
            File contentFile = new File(stickersDir, stickerContentPath);

            if(contentFile.exists()) {
                Utils.log(logTag, "content file exists");
            }
            else{

                List<Sticker> stickers = new ArrayList<>();
                // all default stickers share one empty emoji list
                ArrayList<String> emojis = new ArrayList<>();
                for (int i = 0; i < defaultStickerFiles.length; i++) {
                    Sticker sticker = new Sticker(defaultStickerFiles[i], emojis);
                    stickers.add(sticker);
                }
                String packName = "Garritra";
                List<in.garritra.models.StickerPack> packs = new ArrayList<>();
                // Identifier and name are both "Garritra". The folder made from packName below
                // therefore matches the identifier stored in the catalog.
                packs.add(new in.garritra.models.StickerPack("Garritra", packName,publisherWebsite,trayIconFileName,publisherEmail,privacyPolicyUrl,"","", stickers));
                StickerPackCatalog stickerPackCatalog = new StickerPackCatalog("","",packs);
                saveContents(stickerPackCatalog);


                copyTrayIcon(packName);
                copyStickerAssets(packName);
                Utils.log(logTag, "creating new content file");
            }

            return contentFile;
        }

        return null;
    }

    /**
     * Serializes the whole catalog and overwrites contents.json with it, looking the directory up
     * again instead of using stickersDir. A write failure is only logged, so callers cannot tell
     * that it happened.
     */
    public void saveContents(StickerPackCatalog contents){
        File _stickersDir = Garritra.getInstance().getExternalFilesDir("StickersData");

        File contentFile = new File(_stickersDir, "contents.json");
        String jsonStr = new Gson().toJson(contents);
        Utils.log(logTag, "Converted Json = " + jsonStr);

        try
        {

            FileWriter output = new FileWriter(contentFile.getAbsolutePath());
            output.write(jsonStr);
            output.close();
        }
        catch (IOException e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Copies the bundled tray_icon.png into the pack folder, first creating that one folder level
     * under stickersDir if needed. An icon already on disk is left untouched, so every pack,
     * downloaded ones included, gets this same bundled icon. Copy errors are only printed.
     */
    public void copyTrayIcon(String packageName){
        AssetManager assetManager = Garritra.getInstance().getAssets();

        File trayFile = new File(stickersDir,packageName + "/" + trayIconFileName);

        File stickerPackFolder =  new File(stickersDir,packageName);
        if (!stickerPackFolder.exists())
            stickerPackFolder.mkdir();


        if(!trayFile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                trayFile.createNewFile();
                in = assetManager.open(trayIconFileName);
                out = new FileOutputStream(trayFile);
                Utils utils = new Utils();
                utils.copyStream(in, out);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Creates the pack folder and starts an asynchronous download. It returns true as soon as the
     * download is started, before any sticker has been saved. It returns false when permission is
     * missing or the folder already exists with an entry in contents.json, or when the identifier
     * names no folder of its own (an empty one names the stickers folder itself).
     */
    public boolean addNewStickerPack(StickerPack pack, List<StickerLink> stickerLinks) {

        if (Utils.ensureStoragePermission(activity)) {

            File newPack = new File(stickersDir, pack.identifier);

            // Proceeds when the folder is missing. It also proceeds when the folder exists,
            // findStickerPack finds no entry for it in the catalog currently held, and the
            // identifier does not resolve to stickersDir itself.
            if (!newPack.exists() || (findStickerPack(pack.identifier) == null && !newPack.equals(stickersDir))) {
                newPack.mkdir();
                // Refreshes stickerPacks from disk before the catalog is rebuilt from it. On first
                // use this also seeds the default pack.
                loadContents();
                contents = new StickerPackCatalog(stickerPacks);
                if (contents != null) {
                    if (contents.stickerPacks == null)
                        contents.stickerPacks = new ArrayList<>();

                    currentPack = new in.garritra.models.StickerPack(pack);

                    // Cleared so that only the stickers downloaded now end up in the new catalog
                    // entry.
                    currentPack.stickers = new ArrayList<>();
                    totalStickerCount = stickerLinks.size();
                    downloadedStickerCount = 0;
                    // first entry is the pack identifier, the rest are sticker URLs
                    String[] packAndUrls = new String[stickerLinks.size() + 1];
                    // With two links the array is [identifier, url1, url2], three entries. The
                    // task reads index 0 as the pack folder name.
                    packAndUrls[0] = currentPack.identifier;
                    for (int i = 0; i < stickerLinks.size(); i++) {
                        packAndUrls[i + 1] = stickerLinks.get(i).url;
                    }
                    StickerPackDownloadTask stickerPackTask = new StickerPackDownloadTask();

                    // execute shows the dialog through onPreExecute and then returns. The
                    // downloads run in the background, and the catalog is updated only when they
                    // end.
                    stickerPackTask.execute(packAndUrls);

                    // The tray icon is copied on the calling thread while the stickers download.
                    copyTrayIcon(pack.identifier);

                    return true;
                }
            }
        }
        return false;
    }

    public void loadContents(){
        // getContentsFile may create the default pack first. Without permission it returns null,
        // and stickerPacks keeps its previous contents.
        File file = getContentsFile();
        if(file == null)
            return;
        try (InputStream stream = new FileInputStream(file)) {

            stickerPacks = StickerPackParser.parseStickerPacks(stream);
            for(StickerPack pack:stickerPacks){
                Utils.log(logTag,"Sticker Pack Size "+pack.getStickers().size());

                for(Sticker s:pack.getStickers()){
                    Utils.log(logTag,"Sticker Name "+s.imageFileName);
                }

            }

        } catch (IOException | IllegalStateException e) {
            // A missing or malformed catalog is only logged, and stickerPacks is not cleared.
            Utils.log(logTag,"Error reading json file");


        }
    }

    /**
     * Copies each default sticker asset into the pack folder when it is not there yet and
     * registers its provider path with code 4. The tray icon path is registered with code 5 on
     * every call. onDownloadFinished uses the same codes for downloaded stickers and tray icons.
     */
    public void copyStickerAssets(String packageName){
        AssetManager assetManager = Garritra.getInstance().getAssets();

        //Create Sticker Pack Directory

        File stickerPackFolder =  new File(stickersDir,packageName);
        if (!stickerPackFolder.exists())
            stickerPackFolder.mkdir();


        for(int i = 0;i<defaultStickerFiles.length;i++){
            File stickerFile = new File(stickersDir,packageName + "/" + defaultStickerFiles[i]);
            if(!stickerFile.exists()){
                InputStream in = null;
                OutputStream out = null;
                try {

                    stickerFile.createNewFile();

                    in = assetManager.open(defaultStickerFiles[i]);
                    out = new FileOutputStream(stickerFile);
                    Utils utils = new Utils();
                    utils.copyStream(in, out);

                    // Only a newly copied file gets a provider path here. Files already on disk
                    // from an earlier run are skipped by this loop.
                    StickerContentProvider.URI_MATCHER.addURI("in.garritra.stickercontentprovider", "stickers_asset/" + packageName + "/" + stickerFile.getName(), 4);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        StickerContentProvider.URI_MATCHER.addURI("in.garritra.stickercontentprovider", "stickers_asset/" + packageName + "/" + trayIconFileName, 5);
    }

    /**
     * Returns false and starts nothing when the catalog is empty or has no pack with this
     * identifier, and saveStickerPack then treats the pack as new. On a match, the existing entry
     * keeps its stickers. onDownloadFinished later finds that entry again by identifier and
     * appends the new ones.
     */
    public boolean addStickersToPack(StickerPack pack, List<StickerLink> stickerLinks){
        loadContents();
        contents = new StickerPackCatalog(stickerPacks);
        if(contents == null){
            Utils.log(logTag,"StickerCollection is be null");
            return false;
        }
        if(contents.stickerPacks == null || contents.stickerPacks.size() <= 0)
        {
            Utils.log(logTag,"No Sticker Pack Exist Creating new");
            return false;
        }
        else{
            for(in.garritra.models.StickerPack catalogPack:contents.stickerPacks)
            {
                if(catalogPack.identifier.equals(pack.identifier))
                {

                    if(catalogPack.stickers == null){
                        Utils.log("StickersPackagesHelper AddStickerToPackage","No Sticker Exist");
                        catalogPack.stickers = new ArrayList<>();
                    }

                    totalStickerCount = stickerLinks.size();
                    downloadedStickerCount = 0;
                    String[] packAndUrls = new String[stickerLinks.size() + 1];
                    packAndUrls[0] = pack.identifier;
                    for (int i = 0; i < stickerLinks.size(); i++) {
                        packAndUrls[i + 1] = stickerLinks.get(i).url;
                    }
                    StickerPackDownloadTask stickerPackTask = new StickerPackDownloadTask();

                    stickerPackTask.execute(packAndUrls);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first catalog entry whose identifier equals the argument. It returns null when
     * none matches or the catalog is missing or empty. It searches the contents field, so it
     * reflects the last catalog built rather than the file on disk.
     */
    in.garritra.models.StickerPack findStickerPack(String packIdentifier){
        if(contents !=null && contents.stickerPacks != null && contents.stickerPacks.size() > 0){
            for(in.garritra.models.StickerPack stickerPack:contents.stickerPacks){
                if(stickerPack.identifier.equals(packIdentifier))
                    return stickerPack;
            }
        }
        return null;
    }

    /**
     * Reads contents.json again on every call, so the list reflects the file at that moment.
     */
    public List<StickerPack> getStickerPacks(){
        loadContents();
        return stickerPacks;
    }

    public void saveStickerPack(StickerPack stickerPack, List<StickerLink> stickerLinks){
        loadContents();

        File pack = new File(stickersDir, stickerPack.identifier);
        // Guarantees a non-null sticker list before the pack is passed on.
        if(stickerPack.getStickers() == null)
            stickerPack.setStickers(new ArrayList<Sticker>());

        // A pack without a folder is new. So is one whose folder has no entry in contents.json
        // (a first download that failed or was cut off after the folder was made).
        if(!pack.exists()) {
            addNewStickerPack(stickerPack, stickerLinks);
        }
        else if(!addStickersToPack(stickerPack,stickerLinks)) {
            addNewStickerPack(stickerPack, stickerLinks);
        }

    }

    /**
     * Raw AsyncTask taking the String array built by the add methods. The Object overrides at the
     * bottom only cast their arguments and forward to the typed methods above them.
     */
    public class StickerPackDownloadTask extends AsyncTask {

        String packName;
        String result;
        List<String> downloadedPaths;
        in.garritra.models.StickerPack packToUpdate = null;


        /**
         * Runs on the background thread. Each URL goes to ImageDownloadHelper on the thread pool,
         * and get() blocks until that download finishes, so stickers download one after another.
         * The file name is the URL's last path segment, so .../packs/cat.webp gives cat.webp.
         * Non-null results are collected in downloadedPaths. Exceptions are printed and the loop
         * moves on.
         */
        protected String downloadStickers(String ... packAndUrls){
            packName = packAndUrls[0];
            for(int i = 1;i<packAndUrls.length;i++){
                downloadedStickerCount++;
                String path = packAndUrls[i];

                try {
                    String name = Uri.parse(path).getLastPathSegment();
                    result = new ImageDownloadHelper(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{path, packName, name}).get();
                    if (result != null)
                        downloadedPaths.add(result);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(new Integer[]{downloadedStickerCount});
            }

            // Only the last download's result is returned. onDownloadFinished works from
            // downloadedPaths, not from this value.
            return result;
        }

        /**
         * Runs on the UI thread after the downloads. Unless the task was cancelled, it takes the
         * catalog entry with this identifier if one exists, or else the currentPack prepared by
         * addNewStickerPack. It then adds one sticker per downloaded path, saves the catalog and
         * opens the pack.
         */
        protected void onDownloadFinished(String o) {
            super.onPostExecute(o);
            if(progressDialog !=null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(!isCancelled()){

                packToUpdate = findStickerPack(packName);
                if(packToUpdate != null)
                    currentPack = packToUpdate;

                if(downloadedPaths !=null && downloadedPaths.size() > 0){

                    for(int i = 0;i<downloadedPaths.size();i++){
                        String fileName = Uri.parse(downloadedPaths.get(i)).getLastPathSegment();
                        File downloadedFile = new File(downloadedPaths.get(i));

                        try {
                            if(Garritra.getInstance()!=null)
                                Utils.log(logTag, "Inserting Image " + downloadedFile.getName());

                            // Each sticker gets its file name and an empty emoji list.
                            in.garritra.models.Sticker sticker = new in.garritra.models.Sticker(fileName, new ArrayList<>());
                            currentPack.stickers.add(sticker);

                            // Registers the file with the content provider under the pack's folder
                            // path.
                            StickerContentProvider.URI_MATCHER.addURI("in.garritra.stickercontentprovider", "stickers_asset/" + packName + "/" + downloadedFile.getName(), 4);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // Only a new pack is appended to the catalog. An existing entry was already
                // updated in place, so it is not added twice.
                if(packToUpdate == null){
                    StickerContentProvider.URI_MATCHER.addURI("in.garritra.stickercontentprovider", "stickers_asset/" + packName + "/" + trayIconFileName, 5);
                    contents.stickerPacks.add(currentPack);

                }
                saveContents(contents);
                openStickerPack(activity,currentPack.identifier);
            }

        }

        protected void onDownloadProgress(Integer... values) {
            super.onProgressUpdate(values);
            // Builds the text from the shared counters rather than from the published values.
            if(progressDialog!=null && progressDialog instanceof ProgressFragment){
                ((ProgressFragment)progressDialog).setHelpText("Downloading " + downloadedStickerCount + "/" + totalStickerCount);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadStickers((String[])params);
        }


        @Override
        protected void onPostExecute(Object o) {
            onDownloadFinished((String)o);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null)
                progressDialog = Utils.showProgressDialog(StickerPackHelper.this.activity,"Downloading "+downloadedStickerCount + "/" + totalStickerCount);
            downloadedPaths = new ArrayList<String>();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onDownloadProgress((Integer[])values);
        }


    }


}
