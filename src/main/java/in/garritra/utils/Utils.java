/*
 * Static helpers for the rest of the app: unit conversion, saving bitmaps as wallpaper files,
 * media store lookups, and building intents that open screens, editors, share sheets and the store
 * page. The wallpaper path runs saveAndGetUri, then ensureStoragePermission, saveWallpaperFile and
 * getMediaUri, and setAsWallpaper hands the resulting content URI to the system crop screen. The
 * static cachedBitmap and cachedFileName fields carry the last bitmap across calls, so
 * cropCachedBitmap can repeat that path later. The date helpers share the pattern "yyyy/MM/dd
 * HH:mm:ss", so getCurrentDateTime output can go straight into isDateAfter and
 * addConfiguredMinutes.
 */
package in.garritra.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import in.garritra.Activities.ExitActivity;
import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Garritra;
import in.garritra.Helpers.ApplicationSelectorReceiver;
import in.garritra.Helpers.ItemLocator;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.Helpers.ToastHelper;
import in.garritra.ImageEditor.EditorActivity;
import in.garritra.ImageEditor.base.BaseActivity;
import in.garritra.R;
import in.garritra.models.Category;
import in.garritra.models.Feature;
import in.garritra.models.Template;
import in.garritra.enums.AccessTier;
import in.garritra.enums.CollectionType;
import in.garritra.fragments.dialogs.ProgressFragment;
import in.garritra.fragments.dialogs.WallpaperFragment;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers shared across the app; most reach the application context through
 * Garritra.getInstance() instead of a passed-in context.
 */
public class Utils
{

    /**
     * Converts pixels to scaled pixels by dividing by the context's scaledDensity, which includes
     * the user's font scale; for example 36 px at scaledDensity 3 gives 12 sp.
     */
    public static float pxToSp(Context context, float px)
    {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Uses the system display metrics, not an activity's, and divides densityDpi by the 160 dpi
     * baseline; at 480 dpi the factor is 3, so 10.2 dp becomes 30.6 and rounds to 31 px.
     */
    public static int dpToPx(float dp)
    {
        return Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Set by every saveAndGetUri call before the permission check, so the bitmap is kept even when
     * the save is abandoned for want of permission; it stays referenced until the next call
     * replaces it.
     */
    private static Bitmap cachedBitmap;
    private static String cachedFileName;

    /**
     * Repeats the save-and-crop path with the bitmap and name from the last saveAndGetUri call and
     * does nothing if none was made; the URI goes only to setAsWallpaper and the method itself
     * returns null.
     */
    public static Uri cropCachedBitmap(Activity activity)
    {
        if (cachedBitmap != null && cachedFileName != null)
        {
            // If permission is still missing this returns null, and setAsWallpaper then does
            // nothing.
            Uri imageUri = Utils.saveAndGetUri(activity, cachedBitmap, cachedFileName);
            Utils.setAsWallpaper(activity, imageUri);
        }
        return null;
    }

    /**
     * Returns null without writing when storage permission is not yet granted; that check also
     * fires the permission request.
     */
    public static Uri saveAndGetUri(Activity activity, Bitmap b, String filename)
    {
        cachedBitmap = b;
        cachedFileName = filename;
        if (!ensureStoragePermission(activity)) { return null; }

        // On a failed write the file is already deleted here, so getMediaUri finds neither a media
        // row nor a file and returns null.
        File file = saveWallpaperFile(b, filename);
        Uri result = getMediaUri(activity, file);
        Log.e("Utils", "URI is " + result);
        return result;
    }

    /**
     * Registers an existing file in the media store under the given title and full MIME type, e.g.
     * "image/jpeg".
     */
    public static Uri insertMediaImage(ContentResolver contentResolver, String title, String mimeType, File file)
    {
        // DATA holds the file's path, which links the new media row to the existing file instead
        // of copying its bytes; the insert result is returned as is, so callers must handle a null
        // URI.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, "");
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATA, file.toString());
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Resolves a file to a media store content URI: an existing row whose DATA equals the absolute
     * path wins, otherwise a row is inserted for a file that exists, and a missing file gives
     * null.
     */
    public static Uri getMediaUri(Context context, File imageFile)
    {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        // The cursor is closed on both the found and not-found paths, so no branch leaks it.
        if (cursor != null)   cursor.close();
        if (imageFile.exists())
        {
            // Only DATA is set here, unlike insertMediaImage, so the new row carries no title or
            // MIME type from this code.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else { return null; }
    }

    public static android.support.v4.widget.CircularProgressDrawable createLoadingSpinner(Context context)
    {
        // Stroke width and radius are pixel values, so the spinner's on-screen size varies with
        // screen density; it is started before being returned, so callers only need to attach it.
        android.support.v4.widget.CircularProgressDrawable progress = new android.support.v4.widget.CircularProgressDrawable(context);
        progress.setStrokeWidth(5f);
        progress.setCenterRadius(30f);
        progress.start();
        return progress;
    }

    /**
     * Finds a category by record id among the categories of the given collection type. Returns
     * null when the group is missing or no id matches.
     */
    public static Category findItem(CollectionType type, int collectionId)
    {
        List<Category> categories = null;
        // Each case asks the data provider for the group matching its own enum constant; a type
        // with no case leaves the list null and the method returns null.
        switch (type)
        {
            case Wallpaper:
                categories = ItemLocator.getDataProvider().getCategories(CollectionType.Wallpaper.value);
                break;
            case SMS:
                categories = ItemLocator.getDataProvider().getCategories(CollectionType.SMS.value);
                break;
            case Jokes:
                categories = ItemLocator.getDataProvider().getCategories(CollectionType.Jokes.value);
                break;
            case Stickers:
                categories = ItemLocator.getDataProvider().getCategories(CollectionType.Stickers.value);
                break;
            case ECards:
                categories = ItemLocator.getDataProvider().getCategories(CollectionType.ECards.value);
                break;
            case Status:
                categories = ItemLocator.getDataProvider().getCategories(CollectionType.Status.value);
                break;
        }

        if (categories != null)
        {
            // The first category with an equal record id is returned; later duplicates are never
            // reached.
            for (Category category : categories)
            {
                if (category.getRecordId() == collectionId) { return category; }
            }
        }
        return null;
    }

    /**
     * Overwrites any earlier file of the same name as a full-quality JPEG and also inserts a copy
     * into the media store. A failed write is printed and its partial file deleted, so callers find
     * no file.
     */
    private static File saveWallpaperFile(Bitmap b, String filename)
    {
        // Creates the Garritra/Wallpaper folder tree under the external storage root when it is
        // absent, so the stream below has a parent directory.
        if (!new File(Environment.getExternalStorageDirectory() + "/Garritra/Wallpaper").exists())
        {
            new File(Environment.getExternalStorageDirectory() + "/Garritra/Wallpaper").mkdirs();
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/Garritra/Wallpaper");
        File file = new File(dir, filename);

        // The old file is removed first so a shorter new image cannot leave stale bytes behind.
        if (file.exists())   file.delete();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Quality 100 is the highest JPEG setting; a false return from compress is turned into
            // an exception so the catch below deletes the partial file.
            if (!b.compress(Bitmap.CompressFormat.JPEG, 100, out))   throw new IOException("Bitmap not written");
            out.flush();
            out.close();
            // This adds a second, separate media store entry built from the saved file, apart from
            // the row getMediaUri finds or makes for the file itself.
            MediaStore.Images.Media.insertImage(Garritra.getInstance().getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());

        } catch (Exception e)
        { e.printStackTrace(); file.delete(); }
        // The File is returned whether or not writing succeeded, so callers must check exists()
        // rather than rely on a null.
        return file;
    }

    public static String getPackageName()
    {
        return Garritra.getInstance().getPackageName();
    }


    /**
     * Formats in a fixed zone four hours behind GMT, whatever the device zone is, using a
     * day/month/year pattern with a 24-hour clock.
     */
    public static String formatDate(long timestamp)
    {
        Date date = new Date(timestamp);
        SimpleDateFormat jdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        jdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
        jdf.format(date);
        return jdf.format(date);
    }

    public static String encodeBase64(String text)
    {
        // getBytes uses the platform default charset, and Base64.DEFAULT wraps the output every 76
        // characters and ends it with a newline, so the result is not a single-line token.
        byte[] data = Base64.encode(text.getBytes(), Base64.DEFAULT);
        return new String(data);

    }


    /**
     * Each input character is XORed with the key character at the same position modulo the key
     * length, so the key repeats; with a two-character key and a three-character input, key
     * positions 0, 1 and 0 are used. The key must be non-empty, since the modulo by zero length
     * throws ArithmeticException.
     */
    public static String xorString(String key, String input)
    {
        StringBuilder inputBuilder = new StringBuilder();

        int keyIterator = 0;

        for (int i = 0; i < input.length(); i++)
        {
            inputBuilder.append((char) (input.charAt(i) ^ key.charAt(keyIterator % key.length())));
            keyIterator++;
        }
        return inputBuilder.toString();
    }


    /**
     * Appends each map entry as key=value, the first after "?" and the rest after "&"; only values
     * are URL-encoded, so keys must already be URL-safe. For base "B", path "/p" and a value "b c"
     * under key "a", the result is "B/p?a=b+c".
     */
    public static String buildUrlWithParams(String baseUrl, String path, HashMap<String, String> params)
    {
        String url = baseUrl + path;
        int index = 0;
        if (params != null && !params.isEmpty())
        {
            // HashMap iteration order is unspecified, so parameter order in the URL can vary
            // between runs.
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                log("Utils", "map key " + entry.getKey() + " = " + entry.getValue());
                url += (index == 0 ? "?" : "&");
                try
                {
                    url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                index++;
            }
        }
        return url;
    }

    public static void openFragment(Activity activity, int value, String name, int fragment)
    {
        // Passes position 1 through, so for fragment code 1 the ECards screen receives 1 under
        // Messages_CollectionID.
        openFragmentActivity(activity, value, name, fragment, 1);
    }

    public static void setAsWallpaper(Activity activity, Uri selectedImage)
    {
        // A null URI, as returned when permission or saving failed, is ignored here.
        if (selectedImage != null)
        {
            WallpaperManager manager = WallpaperManager.getInstance(Garritra.getInstance());
            // Wraps the system crop-and-set intent in a new Intent and launches it from the
            // activity, so the user picks the crop before the wallpaper is applied.
            Intent intent = new Intent(manager.getCropAndSetWallpaperIntent(selectedImage));
            activity.startActivity(intent);
        }
    }

    public static void shareContent(Activity activity, String displayText, Uri uri)
    {
        try
        {
            // Any failure from building or starting the chooser is swallowed, so a share that
            // cannot start fails silently.
            log("Utils", "SHARE TEXT " + displayText);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, displayText);
            // The wildcard type lets the chooser offer targets for the stream, the text or both.
            share.setType("*/*");
            activity.startActivity(Intent.createChooser(share, "choose one"));
        }
        catch (Exception ignored)
        { }
    }

    public static void openFragmentActivity(Context context, int collectionId, String name, int fragment, int position)
    {
        // Starts the holder activity with the collection id and name, plus keys chosen by the
        // integer fragment code; for code 3 with id 12, the extras are Collection_id 12, Name and
        // FragmentName "Wallpaper".
        Intent intent = new Intent(context, FragmentHolderActivity.class);
        Bundle b = new Bundle();
        b.putInt("Collection_id", collectionId);
        b.putString("Name", name);
        // A code outside 1 to 9 adds no FragmentName, leaving only Collection_id and Name in the
        // extras.
        switch (fragment)
        {
            case 1:   //ECard List
                b.putString("FragmentName", "ECards");
                b.putInt("Messages_CollectionID", position);
                b.putBoolean("ShowAd", true);
                break;
            case 2:   //TextMessages List
                b.putString("FragmentName", "TextMessages");
                b.putBoolean("ShowAd", true);
                // For the status list, Collection_id is overwritten with the position argument
                // instead of the collectionId argument.
                b.remove("Collection_id");
                b.putBoolean("IsStatus", true);
                b.putInt("Collection_id", position);
                break;
            case 3:   //Wallpaper List
                b.putString("FragmentName", "Wallpaper");
                b.putBoolean("ShowAd", true);
                break;
            case 4:
            case 5:   //TextMessages List at a position
                b.putString("FragmentName", "TextMessages");
                b.putInt("Position", position);
                b.putBoolean("ShowAd", true);
                break;
            case 6:   //Stickers List
                b.putString("FragmentName", "Stickers");
                b.putBoolean("ShowAd", false);
                break;
            case 7:   //Open My Cards
                b.putString("FragmentName", "My Cards");
                b.putBoolean("ShowAd", true);
                break;
            case 8:   //Open Explore Fragment
                b.putString("FragmentName", "Explore");
                b.putBoolean("ShowAd", true);
                b.putInt("Position", position);
                break;
            case 9:   //Open Notification Fragment
                b.putString("FragmentName", "NOTIFICATIONS");
                b.putBoolean("ShowAd", true);
                break;
        }
        intent.putExtras(b);
        context.startActivity(intent);
    }

    public static void openEditorForItem(Context context, Template itemHeader, String message, int collectionId, int messagesCollectionId, boolean isStatus)
    {
        log("Utils", "category ID = " + collectionId);
        // Launches the editor preloaded with the template image path, message text, both
        // collection ids and the template's type; itemHeader must be non-null since its fields are
        // read directly.
        Intent intent = new Intent(context, EditorActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("url", itemHeader.imagePath);
        intent.putExtra("FragmentName", "ECards");
        intent.putExtra("TextMessages", message);
        intent.putExtra("Messages_CollectionID", messagesCollectionId);
        intent.putExtra("Collection_id", collectionId);

        intent.putExtra("Collection_Type", itemHeader.type);
        intent.putExtra("IsStatus", isStatus);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openEditor(Context context, String fileUri)
    {

        Intent intent = new Intent(context, EditorActivity.class);
        Bundle bundle = new Bundle();
        // Only the path extra is set, so the editor opens without template, collection or status
        // data.
        intent.putExtra("path", fileUri);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }


    public static void showUrlDialog(Context context, String url, Template itemHeader)
    {
        // The context must be a support FragmentActivity, otherwise this cast throws
        // ClassCastException.
        android.support.v4.app.FragmentActivity mContext = (android.support.v4.app.FragmentActivity) context;
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag("dialog");
        // If a "dialog" fragment is already present, this call only removes it and returns, so two
        // calls in a row close the popup instead of opening a second one.
        if (prev != null)
        {
            ft.remove(prev).commit();
            return;
        }
        ft.addToBackStack(null);
        android.support.v4.app.DialogFragment popup = new WallpaperFragment();


        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The template travels as a Serializable under the key "Parcelable", so the popup must
        // read it with getSerializable.
        bundle.putSerializable("Parcelable", itemHeader);

        popup.setArguments(bundle);

        popup.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        // show() adds the popup under the "dialog" tag and commits the transaction begun above,
        // which also puts it on the back stack.
        popup.show(ft, "dialog");
    }


    /**
     * Streams the URL into path on a background thread, overwriting the file. The listener gets
     * onSuccess(path) on success or onFailure(e) with the caught exception, called on the main thread from
     * onPostExecute.
     */
    public static void downloadFile(Context context, String url, String path, PhotoEditor.OnSaveListener listener)
    {
        // The raw AsyncTask carries the download's Exception, or null on success, from
        // doInBackground to onPostExecute; url, path and listener are captured from the method's
        // parameters, so listener must be non-null.
        new AsyncTask()
        {
            protected void onResult(Exception e)
            {
                super.onPostExecute(e);
                if (e == null)
                {
                    listener.onSuccess(path);
                }
                else listener.onFailure(e);
            }

            protected Exception download(String... aurl)
            {
                int count;
                try
                {
                    // Any failure, including a URL whose content is not an InputStream and so
                    // fails the cast, is caught below and returned instead of thrown.
                    File file = new File(path);
                    // download the file; both streams are closed however the copy ends
                    try (InputStream input = (InputStream) new URL(url).getContent();
                         // Output stream
                         FileOutputStream output = new FileOutputStream(file, false))
                    {
                        byte[] data = new byte[1024];

                        // Copies in 1024-byte chunks until read signals end of stream with -1.
                        while ((count = input.read(data, 0, 1024)) != -1)
                        {
                            output.write(data, 0, count);
                        }

                        // flushing output
                        output.flush();
                        // closing streams

                        output.close();
                    }
                }
                catch (Exception e)
                {
                    return e;
                }
                return null;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object value)
            {
                onResult((Exception) value);
            }

            @Override
            protected Object doInBackground(Object[] params)
            {
                // The empty String array passed to execute arrives here; the download reads the
                // captured url and path, not these parameters.
                return download((String[]) params);
            }
        }.execute(new String[0]);
    }

    public static void shareImage(Uri imageUri, Context context)
    {
        // imageUri must be non-null, since its path is read for the log before the intent is
        // built.
        log("Utils", "image Uri = " + imageUri.getPath());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This replaces the "image/png" type set above with the type the content resolver reports
        // for the URI.
        share.setDataAndType(imageUri, context.getContentResolver().getType(imageUri));
        share.putExtra(Intent.EXTRA_STREAM, imageUri);

        Intent intent = new Intent(context, ApplicationSelectorReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent for every
        // share, pointing at ApplicationSelectorReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 22 the chooser reports the picked component to that receiver through the
        // IntentSender; older versions show a plain chooser with no report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            context.startActivity(Intent.createChooser(share, "Share Image", pendingIntent.getIntentSender()));
        else
            context.startActivity(Intent.createChooser(share, "Share Image"));
    }

    public static void showExitDialog(String title, String message, final Context context)
    {
        cn.pedant.SweetAlert.SweetAlertDialog sweetAlert = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("EXIT")
                .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog)
                    {
                        // Confirming is the only action wired here, and it hands off to
                        // ExitActivity to close the app.
                        ExitActivity.exitApplication(context);
                    }
                });

        // Back presses do not dismiss the dialog.
        sweetAlert.setCancelable(false);
        sweetAlert.show();
    }

    /**
     * Returns the grant state at call time; when not granted it also starts the asynchronous
     * system request, whose answer reaches the activity's onRequestPermissionsResult under
     * requestCode, so this call still returns false.
     */
    public static boolean requestStoragePermission(Activity activity, int requestCode)
    {
        //If permission is not granted returning false
        boolean granted = true;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            granted = false;
        }

        if (!granted)
        {
            //Requesting permission
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
        return granted;
    }

    /**
     * Returns false when permission is missing, which also triggers the request, when no file
     * exists at path, or when the delete fails.
     */
    public static boolean deleteFile(Activity activity, String path)
    {
        if (ensureStoragePermission(activity))
        {
            File file = new File(path);
            if (file.exists())
            {
                if (file.delete()) { return true; }
            }
        }
        return false;
    }

    public static android.support.v4.app.DialogFragment showProgressDialog(Context context, String text)
    {
        // The context must be a support FragmentActivity for this cast to succeed.
        android.support.v4.app.FragmentActivity mContext = (android.support.v4.app.FragmentActivity) context;
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag("ProgressDialog");
        // An earlier progress dialog is removed in the same transaction that adds the new one, so
        // at most one stays shown under the "ProgressDialog" tag.
        if (prev != null)   ft.remove(prev);
        ft.addToBackStack(null);
        android.support.v4.app.DialogFragment popup = new ProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putString("HelpText", text);
        popup.setArguments(bundle);
        popup.show(ft, "ProgressDialog");
        // The popup is returned so the caller can dismiss it when the work ends.
        return popup;
    }

    public static String getCountryName()
    {
        // The country name is localized to the default locale, so the same region reads
        // differently on devices set to other languages.
        Locale locale = Garritra.getInstance().getResources().getConfiguration().locale;
        return locale.getDisplayCountry();
    }

    public static void log(String tag, String message)
    {
        logging.Logger.log(tag, message);
    }

    public static boolean ensureStoragePermission(Activity activity)
    {
        // Uses BaseActivity.READ_WRITE_STORAGE as the request code so activities can match the
        // permission result.
        return requestStoragePermission(activity, BaseActivity.READ_WRITE_STORAGE);
    }

    public static boolean isPremium(String currentWallpaperOption)
    {
        // Compares case-insensitively with the PREMIUM constant's name, so "premium" counts; null,
        // empty and the text "null" never count as premium.
        return !isNullOrEmpty(currentWallpaperOption) && currentWallpaperOption.toUpperCase().equals(AccessTier.PREMIUM.name());
    }

    /**
     * Stores the version name in Settings2.appVersion and returns that field, which keeps its previous
     * value if the lookup fails.
     */
    public static String getAppVersion()
    {
        try
        {
            PackageInfo pinfo = Garritra.getInstance().getPackageManager()
                    .getPackageInfo(Garritra.getInstance().getPackageName(), 0);
            // The shared static field is updated on success; on NameNotFoundException it keeps
            // whatever value it had before.
            Settings2.appVersion = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return Settings2.appVersion;
    }

    public static void openPlayStore(Activity context)
    {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
            context.startActivity(myAppLinkToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            // fall back to the web store when no app handles market: uris
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static boolean isNullOrEmpty(String text)
    {
        // The literal text "null" in any letter case counts as empty, so "NULL" returns true just
        // as null and "" do.
        return text == null || text.toLowerCase().equals("null") || text.isEmpty();
    }

    public static String getAndroidId()
    {
        // Reads the device's ANDROID_ID secure setting through the application's content resolver.
        return Settings.Secure.getString(Garritra.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Parses and formats with the same pattern in the default time zone and adds
     * Settings2.retryCount minutes; with 15, a time of 23:50:00 becomes 00:05:00 on the following
     * day. Input that does not match the pattern throws ParseException.
     */
    public static String addConfiguredMinutes(String date) throws ParseException
    {
        Date currentDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.MINUTE, Settings2.retryCount);
        currentDate = calendar.getTime();
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(currentDate);
    }

    public static void shareApp(Activity activity)
    {
        try
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
            // The shared text is the app's ShareText string, a blank line and the store link; any
            // failure to start the chooser is swallowed.
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getResources().getString(R.string.ShareText) + "\n\n" + "https://play.google.com/store/apps/details?id=in.garritra");
            activity.startActivity(Intent.createChooser(sharingIntent, "choose one"));
        }
        catch (Exception ignored)
        { }
    }

    /**
     * True only when source is strictly later than current; equal times return false. Both strings
     * must match the shared pattern or ParseException is thrown.
     */
    public static boolean isDateAfter(String current, String source) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date currentDate = sdf.parse(current);
        Date sourceDate = sdf.parse(source);
        if (sourceDate.after(currentDate)) return true;
        else { return false;}
    }

    /**
     * Returns the id of the first feature whose name matches exactly, case-sensitive; -1 means no
     * match or no feature list.
     */
    public static int getIdForName(String name)
    {
        List<Feature> features = ItemLocator.getDataProvider().getFeatures();
        if (features != null)
        {
            for (Feature feature : features)
            {
                if (feature.name.equals(name))
                {
                    return feature.id;
                }
            }
        }
        return -1;
    }

    public static com.bumptech.glide.request.RequestOptions getCenterCropRequestOptions()
    {
        // Each call builds fresh options; the error drawable is shown when a load fails.
        return new com.bumptech.glide.request.RequestOptions().centerCrop()
                .error(R.drawable.error);
    }

    public static com.bumptech.glide.request.RequestOptions getCircleCropRequestOptions()
    {
        // Scales the image to fit within the view without cropping it.
        return new com.bumptech.glide.request.RequestOptions().centerInside()
                .error(R.drawable.error);
    }

    public static com.bumptech.glide.request.RequestOptions getFitCenterRequestOptions()
    {
        return new com.bumptech.glide.request.RequestOptions().fitCenter()
                .error(R.drawable.error);
    }

    public static String getCurrentDateTime()
    {
        // Uses the default time zone and the same pattern that isDateAfter and
        // addConfiguredMinutes parse.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    /**
     * An instance method using the application's display metrics; the cast truncates, so at
     * density 2.625 a value of 10 gives 26.25 and returns 26, while dpToPx rounds.
     */
    public int dimensionToPixels(int value)
    {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Garritra.getInstance().getResources().getDisplayMetrics());

    }

    /**
     * Neither stream is flushed or closed here; the caller owns both.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException
    {

        byte[] buffer = new byte[1024];

        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1)
        {

            output.write(buffer, 0, bytesRead);

        }

    }

    public void shareToWhatsApp(Activity activity, String message)
    {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        // Restricting the intent to one package means only that app can receive it; if no activity
        // there handles it, ActivityNotFoundException leads to the toast instead.
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
        try
        {
            activity.startActivity(whatsappIntent);
        }
        catch (android.content.ActivityNotFoundException ex)
        {
            ToastHelper.showShortToast("Whatsapp have not been installed.");
        }
    }

    public boolean isDifferentFromSaved(int current)
    {
        // A new PreferenceHelper is made on each call and the stored language is read twice, once
        // for the log and once for the comparison.
        PreferenceHelper helper = new PreferenceHelper();
        log("Utils", "current " + current + "in shared prefs = " + helper.getLanguage());
        return current != helper.getLanguage();
    }

    public void shareChooser(Activity activity, String message)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        // The chooser title comes from the share_using string resource.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share_using)));
    }

    public void copyToClipboard(String label, String message)
    {
        ClipboardManager clipboard = (ClipboardManager) Garritra.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, message);
        // Replaces whatever the clipboard held before, then confirms with a short toast.
        clipboard.setPrimaryClip(clip);
        ToastHelper.showShortToast("Copied to ClipBoard");
    }

}
