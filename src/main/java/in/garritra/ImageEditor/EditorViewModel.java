/*
 * Backs the image editor screen: it owns one PhotoEditor built on the screen's PhotoEditorView and
 * passes brush, opacity, filter, emoji, sticker, stencil and text callbacks from the tool dialogs
 * on to it. Results reach the UI through LiveData: loading messages, image-load status, saved
 * paths, a share URI, purchase results and template lists. init must run before any dialog, ad or
 * billing method, and getPhotoEditor before loadImage or any editing callback, because those read
 * the fields the two methods set. Saving writes either to a cache file in the app's files
 * directory or to a public folder, and a gallery save that is not a share then resolves a media
 * URI on a background task.
 */
package in.garritra.ImageEditor;

import logging.Logger;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import in.garritra.Helpers.AdMobHelper;
import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.ContentLoader;
import in.garritra.Helpers.ToastHelper;
import in.garritra.ImageEditor.dialog.MessagePickerDialog;
import in.garritra.ImageEditor.fragments.DrawTool;
import in.garritra.ImageEditor.fragments.EmojiDialog;
import in.garritra.ImageEditor.fragments.StickerDialog;
import in.garritra.ImageEditor.fragments.EmojiPickerFragment;
import in.garritra.ImageEditor.listeners.OnTextSelectedListener;
import in.garritra.ImageEditor.fragments.SaveDialog;
import in.garritra.ImageEditor.fragments.StickerTabFragment;
import in.garritra.ImageEditor.helpers.ColorHelper;
import in.garritra.ImageEditor.listeners.FilterListener;
import in.garritra.R;
import in.garritra.models.MessageCategory;
import in.garritra.models.Template;
import in.garritra.enums.AccessTier;
import in.garritra.enums.CollectionType;
import in.garritra.fragments.dialogs.InfoFragment;
import in.garritra.fragments.dialogs.PopupFragment;
import in.garritra.fragments.dialogs.PurchaseFragment;
import in.garritra.listeners.ContentCallback;
import in.garritra.listeners.ViewStateListener;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import in.garritra.billing.BillingConfig;
import in.garritra.billing.BillingHelper;
import in.garritra.billing.BillingHost;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.PhotoFilter;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implements the tool, content and billing listener interfaces so dialogs, fragments and the
 * billing objects call straight back into this view model; it registers itself as that listener in
 * init and in the lazy dialog getters.
 */
public class EditorViewModel extends AndroidViewModel implements OnTextSelectedListener.Listener, EmojiPickerFragment.EmojiPickerListener
        , DrawTool.DrawListener, StickerTabFragment.StickerSelectListener, FilterListener, ContentCallback, BillingHost, BillingConfig.BillingCallback {

    private String tag = EditorViewModel.class.getSimpleName();

    private MutableLiveData<String> statusLiveData = new MutableLiveData<>();
    /**
     * Filled by onContentLoaded when template cards arrive for the ECards collection.
     */
    private MutableLiveData<List<Template>> cardsLiveData = new MutableLiveData<>();
    private MutableLiveData<MessageCategory> productLiveData = null;
    /**
     * Set to true only when onPurchaseResult gets a non-null purchase and success; every other
     * result sets false.
     */
    private MutableLiveData<Boolean> purchaseLiveData = new MutableLiveData<>();
    /**
     * True when the background image request in loadImage succeeds, false when it fails.
     */
    private MutableLiveData<Boolean> imageLoadedLiveData = new MutableLiveData<>();
    /**
     * Work that starts here sets a message, and the code sets it back to null when that work ends.
     */
    private MutableLiveData<String> loadingLiveData = new MutableLiveData<>();
    /**
     * Receives the gallery path on a successful gallery save, the fixed string "Background" on a
     * successful cache save, and null when either save fails.
     */
    private MutableLiveData<String> savedPathLiveData = new MutableLiveData<>();

    /**
     * Set by ImageUriTask once the media URI of savedFile has been resolved.
     */
    private MutableLiveData<Uri> shareUriLiveData = new MutableLiveData<>();

    PurchaseFragment acquireFragment;
    PhotoEditorView photoEditorView;
    BillingHelper purchaseState;
    DrawTool drawTool;
    StickerDialog stickerDialog;
    EmojiDialog emojiDialog;
    ColorHelper colorHelper;
    ContentLoader dataLoader;
    /**
     * While true, showAd saves to the gallery instead of loading an ad, and saveToGallery passes
     * false as its last save argument; a successful gallery save sets it back to false.
     */
    boolean isSaving = false;
    public boolean isPurchased = false;
    public boolean isSubscribed = false;
    public boolean isPremium;
    public boolean isAdShown;
    public boolean isFirstLaunch = false;
    public boolean isLayerMoving;
    public boolean hasUnsavedChanges;
    public boolean isLoaded;

    /**
     * MIME type used when the saved gallery image is registered with the media store.
     */
    private String mimeType = "image/png";

    /**
     * Gallery file whose URI ImageUriTask resolves; it is assigned just before that task starts.
     */
    private File savedFile;

    PhotoEditor photoEditor;
    String imageUrl;
    /**
     * Name of the current cache file in the app's files directory; saveToCache deletes the file it
     * names before it writes a new one.
     */
    String savedFileName;
    private CacheManager prefs;
    private AdMobHelper adManager;
    private FragmentManager fragmentManager;
    private BillingConfig billingHelper;
    /**
     * Last id passed to setCategoryId, which showMessagePicker hands to each new picker.
     */
    int messageCategoryId;
    /**
     * Latest purchase delivered to onPurchaseResult; showPurchaseInfo displays it.
     */
    Purchase purchaseInfo;
    String sourceName;
    /**
     * Drawable from the last successful loadImage request; null until one succeeds.
     */
    Drawable backgroundDrawable;

    /**
     * Only the cache manager is obtained here; the billing, ad, fragment and loader fields stay
     * null until init runs.
     */
    public EditorViewModel(Application application) {
        super(application);
        prefs = CacheManager.getInstance();

    }

    private void showPurchaseInfo(Purchase purchase) {
        InfoFragment fragment = new InfoFragment();
        // Shown only if the fragment is not already added, and only when
        // purchase info is known; a null purchase is just logged.
        if (!fragment.isAdded()) {
            if (purchase != null) {
                // The dialog shows the order id, the SKU and the purchase time formatted by Utils.
                fragment.setInfo(purchase.getOrderId(), purchase.getSku(), Utils.formatDate(purchase.getPurchaseTime()));
                fragment.show(fragmentManager, "InfoFragment");
            } else {
                Logger.log(tag, "purchase is null");
            }

        }

    }

    /**
     * One PurchaseFragment is created on first use with the billing config and reused later; it is
     * shown only when it is not already added, so repeated clicks do not show it twice.
     */
    private void startPurchase(BillingHelper purchaseState, BillingHost host) {
        Log.d(tag, "Purchase button clicked.");
        if (acquireFragment == null) {
            acquireFragment = new PurchaseFragment();
            acquireFragment.setBillingConfig(billingHelper);
        }
        if (!acquireFragment.isAdded()) {
            acquireFragment.show(fragmentManager, "AcquireFragment");
            // The host is attached only when a billing state exists with a value of 0 or more;
            // otherwise onDialogClosed attaches it later.
            if (null != purchaseState && purchaseState.getResponseCode() > -1) {
                acquireFragment.setBillingHost(host);
            }
        }
    }

    /**
     * Any dialog already tagged "Download" is removed in the same transaction that shows the new
     * one, so at most one such dialog stays in the manager. The transaction goes on the back
     * stack.
     */
    public DialogFragment showSaveDialog(SaveDialog.SaveDialogListener listener) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("Download");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        SaveDialog saveDialog = new SaveDialog();
        saveDialog.show(transaction, "Download");
        saveDialog.setListener(listener);
        return saveDialog;
    }

    /**
     * The editor is built once; later calls return it and ignore the context and view they pass.
     * Pinch-to-scale is turned on for text layers.
     */
    public PhotoEditor getPhotoEditor(Context context, PhotoEditorView photoEditorView) {
        if (photoEditor == null) {
            this.photoEditorView = photoEditorView;
            photoEditor = new PhotoEditor.Builder(context, this.photoEditorView)
                    .setPinchTextScalable(true)
                    .build();
        }
        return photoEditor;
    }

    @Override
    public void onColorChanged(int colorCode) {
        Logger.log(tag, "OnColor Changed");
        photoEditor.setBrushColor(colorCode);
    }

    @Override
    public void onBrushSizeChanged(int size, boolean isEraserOn) {
        Logger.log(tag, "On Brush size changed " + isEraserOn);
        if (isEraserOn) {
            photoEditor.setBrushEraserSize(size);

        } else {
            photoEditor.setBrushSize(size);
        }
    }

    /**
     * When the name contains ".png", everything up to the last slash is dropped, so
     * "/files/exp_5.png" becomes "exp_5.png". With no slash, lastIndexOf gives -1 and the name
     * stays whole. The bare name lets saveToCache delete that file from the files directory before
     * it writes the new one.
     */
    void trimSavedFileName(Activity context) {
        if (savedFileName != null) {
            if (savedFileName.contains(".png")) {
                int index = savedFileName.lastIndexOf("/");
                savedFileName = savedFileName.substring(index + 1);
            }
        }
       saveToCache(context, photoEditor);
    }

    /**
     * When no save is in progress, a rewarded ad is requested with the given listener and a
     * loading message is posted. Otherwise the image goes straight to the gallery with share set
     * to true, which skips the URI task.
     */
    public void showAd(Activity context, ViewStateListener listener) {
        Logger.log(tag, "View Ad called");
        if (!isSaving) {
            adManager.loadRewardedAd(getApplication(), listener);
            loadingLiveData.setValue("Loading Ad");
        } else {
            saveToGallery(context, true);
        }

    }

    @SuppressLint("MissingPermission")
    public void saveToCache(final Activity context, PhotoEditor photoEditor) {
        loadingLiveData.setValue("Saving...");
        if (savedFileName != null) {
            Logger.log(this.tag, "Removing " + savedFileName);
            deleteSavedFile(savedFileName);
        }
        savedFileName = "exp_" + System.currentTimeMillis() + ".png";
        Logger.log(this.tag, "saving file name is " + savedFileName);
        final File cacheFile = new File(context.getFilesDir(), savedFileName);
        try {
            // The empty file is created first; an IOException here publishes null and skips the
            // save.
            cacheFile.createNewFile();
            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(false)
                    .setTransparencyEnabled(true)
                    .build();
            photoEditor.saveAsFile(cacheFile.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                @Override
                public void onFailure(Exception exception) {
                    // On failure null is published and any partly written file is deleted, so no
                    // broken cache file is left under savedFileName.
                    savedPathLiveData.setValue(null);
                    Logger.log(EditorViewModel.this.tag, "Exc " + exception.getMessage() + "  cause " + exception.getStackTrace());
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                }

                @Override
                public void onSuccess(String imagePath) {
                    Settings2.isPremium = true;
                    // The fixed string "Background", not the file path, is what observers receive
                    // for a cache save.
                    savedPathLiveData.setValue("Background");
                }
            }, false);
        } catch (IOException e) {
            e.printStackTrace();
            savedPathLiveData.setValue(null);
        }
    }

    @SuppressLint("MissingPermission")
    public void saveToGallery(final Activity activity, boolean share) {
        EditorActivity context = (EditorActivity) activity;
        if (context.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Computed as true only when Settings2.isEnabled is false and no save is in progress;
            // for example isEnabled false and isSaving false gives true. It is passed as the last
            // argument to saveAsFile.
            boolean isPremium = !Settings2.isEnabled && !isSaving;
            loadingLiveData.setValue("Saving...");
            // Output goes to Garritra/My Cards on external storage; mkdir is used for one level
            // at a time, so the root is created before the subfolder.
            File rootDir = new File(Environment.getExternalStorageDirectory(), "Garritra");
            if (!rootDir.exists()) {
                rootDir.mkdir();

            }
            File folder = new File(rootDir + File.separator + "My Cards");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // Each save gets a new exp_<current millis>.png name in the folder, so earlier gallery
            // images are not overwritten.
            final File imageFile = new File(folder.getAbsolutePath() + File.separator + "exp_" + System.currentTimeMillis() + ".png");
            Logger.log(EditorViewModel.this.tag, "Saving Image at " + imageFile.getAbsolutePath());

            try {
                imageFile.createNewFile();
                SaveSettings saveSettings = new SaveSettings.Builder()
                        .setClearViewsEnabled(false)
                        .setTransparencyEnabled(true)
                        .build();
                photoEditor.saveAsFile(imageFile.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        savedPathLiveData.setValue(null);
                        Logger.log(EditorViewModel.this.tag, "Exc " + exception.getMessage() + "  cause " + exception.getStackTrace());
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }

                    }

                    @Override
                    public void onSuccess(String imagePath) {
                        // On success the loading message is cleared, the path is published, the
                        // saving flag is reset and the shared cardSaved flag is raised, in that
                        // order.
                        loadingLiveData.setValue(null);
                        savedPathLiveData.setValue(imagePath);
                        isSaving = false;
                        Settings2.cardSaved = true;
                        try {
                            // The file is registered under its own name. A failure here is only
                            // logged and does not undo the save.
                            Utils.insertMediaImage(activity.getContentResolver(), imageFile.getName(), mimeType, imageFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only a save that is not a share records the file and resolves its
                        // content URI on the thread pool; ImageUriTask then posts that URI to
                        // shareUriLiveData.
                        if (!share) {
                            savedFile = imageFile;
                            new ImageUriTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{imagePath});
                        }
                    }
                }, isPremium);
            } catch (IOException e) {
                e.printStackTrace();
                savedPathLiveData.setValue(null);
            }
        }

    }

    /**
     * "Yes" dismisses the dialog and finishes the activity, so context must be an Activity;
     * "Cancel" only dismisses.
     */
    public void confirmExit(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Do you want to exit ?");
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Three choices: "Save" opens the save dialog with the given listener, "Cancel" only
     * dismisses, and "Discard" finishes the activity, which must be the context, without saving.
     */
    public void confirmExitWithoutSaving(Context context, SaveDialog.SaveDialogListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Do you want to exit without saving image ?");
        alertDialog.setPositiveButton("Save",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showSaveDialog(listener);
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        alertDialog.create().show();
    }

    /**
     * The selected bitmap is added to the canvas as a stencil layer.
     */
    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        photoEditor.addStencil(bitmap);
    }

    /**
     * Must run before any dialog, ad or purchase method, since those read the fragment manager,
     * billing objects and ad manager set here. Registering this object as the billing callback
     * routes purchase results to onPurchaseResult, and the ContentLoader reports ECards content
     * back through onContentLoaded.
     */
    public void init(FragmentManager fragmentManager, BillingHelper helper, BillingConfig billingHelper) {
        this.purchaseState = helper;
        this.billingHelper = billingHelper;
        this.fragmentManager = fragmentManager;
        this.billingHelper.setCallback(this);
        adManager = AdMobHelper.getInstance();
        colorHelper = new ColorHelper();
        dataLoader = new ContentLoader(this, CollectionType.ECards);


    }

    @Override
    public void onPurchaseResult(Purchase info, boolean success) {
        purchaseInfo = info;
        loadingLiveData.setValue(null);
        Logger.log(tag, "purchase button pressed " + success);
        if (null != purchaseInfo) {

            Logger.log(tag, "purchase Info = " + info.isAutoRenewing());
            if (success) {
                purchaseLiveData.setValue(true);
            } else {
                purchaseLiveData.setValue(false);

            }
        } else {
            purchaseLiveData.setValue(false);

        }

    }

    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        photoEditor.setFilterEffect(photoFilter);
    }

    @Override
    public void onContentLoaded(Object items, CollectionType type) {
        loadingLiveData.setValue(null);
        if (items == null)
            return;
        switch (type) {
            case ECards:
                List<Template> cards = (List<Template>) items;
                cardsLiveData.setValue(cards);
                break;
        }

    }

    /**
     * The location is resolved against the app's files directory. A missing file is a no-op, and
     * deletion errors are only printed.
     */
    void deleteSavedFile(String location) {
        File savedFile = new File(getApplication().getFilesDir(), location);
        try {
            if (savedFile.exists()) {
                savedFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty url falls back to savedFileName, which is passed to Glide unchanged. The
     * source view is tagged with the url under R.id.src, and photoEditorView must already be set
     * by getPhotoEditor.
     */
    public void loadImage(String url, String name) {
        if (Utils.isNullOrEmpty(url)) {
            url = savedFileName;
        }
        Logger.log(tag, "Url is " + url);
        RequestOptions options = Utils.getCircleCropRequestOptions();
        sourceName = name;
        imageUrl = url;
        this.photoEditorView.getSource().setTag(R.id.src, url);
        Glide.with(getApplication())
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Logger.log(tag, " resource size = " + resource.getIntrinsicHeight() + ", " + resource.getBounds().height());
                        imageLoadedLiveData.setValue(true);
                        backgroundDrawable = resource;
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageLoadedLiveData.setValue(false);

                        return false;
                    }
                })
                .into(photoEditorView.getSource());
    }

    @Override
    public void onOpacityChanged(int opacity) {
        Logger.log(tag, "On Opacity changed");
        photoEditor.setOpacity(opacity);
    }

    /**
     * The left button only closes the dialog. The right button trims the saved name and writes the
     * current canvas to the cache, then closes, so context must be an Activity.
     */
    public void showSaveBackgroundDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.save_background_dialog, null, false);
        builder.setView(v);
        AlertDialog alertDialog = builder.create();
        v.findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        v.findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trimSavedFileName((Activity) context);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();


    }

    @Override
    public void onEmojiSelected(String emoji) {
        photoEditor.addEmoji(emoji);
    }

    public LiveData<Boolean> getPurchaseStatus() {
        return purchaseLiveData;
    }

    @Override
    public void setCategoryId(int categoryId) {
        messageCategoryId = categoryId;
    }

    @Override
    public void onStickerSelected(final String sticker) {
        if (sticker.equals(AccessTier.PREMIUM.name())) {
            onPurchaseClicked();
            return;
        }
        loadingLiveData.setValue("Loading");

        Glide.with(getApplication()).asBitmap().load(sticker).apply(Utils.getCircleCropRequestOptions()).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                photoEditor.addSticker(resource);
                loadingLiveData.setValue(null);

            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                ToastHelper.showShortToast("Failed to load Image");
                loadingLiveData.setValue(null);
            }
        });
    }

    public LiveData<Boolean> getImageLoaded() {
        return imageLoadedLiveData;
    }

    @Override
    public void addText(String text) {
        photoEditor.addText(text, ContextCompat.getColor(getApplication(), R.color.black));
    }

    public LiveData<String> getSavedPath() {
        return savedPathLiveData;
    }

    public LiveData<String> getLoading() {
        return loadingLiveData;
    }

    public LiveData<Uri> getShareUri() {
        return shareUriLiveData;
    }

    /**
     * While Settings2.isEnabled is false the purchase dialog opens; otherwise the details of the
     * last recorded purchase are shown.
     */
    public void onPurchaseClicked() {
        if (!Settings2.isEnabled) {
            startPurchase(purchaseState, this);
        } else {
            showPurchaseInfo(purchaseInfo);
        }
    }

    public void onAcquireDismiss() {
        // If the purchase fragment exists and is visible, it is dismissed; in every other case a
        // congratulations popup is shown.
        if (acquireFragment != null && acquireFragment.isVisible()) {
            Logger.log(tag, "Setting On dismiss for Acquire");
            acquireFragment.dismiss();
        } else {
            Logger.log(tag, "Acquire is null ");
            PopupFragment popupFragment = new PopupFragment()
                    .setMessage(getApplication().getResources().getString(R.string.congrats_message))
                    .setHeading(getApplication().getResources().getString(R.string.congrats))
                    .setDismissCallback(billingHelper);

            if (!popupFragment.isAdded()) {
                popupFragment.show(fragmentManager, popupFragment.getTag());
            }

        }

    }

    public ColorHelper getColorHelper() {
        return colorHelper;
    }

    /**
     * Built once on first use. colorHelper is only created in init, so calling this before init
     * gives the tool a null helper.
     */
    public DrawTool getDrawTool() {
        if (drawTool == null) {
            drawTool = new DrawTool();
            drawTool.setColorHelper(colorHelper);
            drawTool.setListener(this);
        }
        return drawTool;
    }

    public StickerDialog getStickerDialog() {
        if (stickerDialog == null) {
            stickerDialog = new StickerDialog();
            stickerDialog.setListener(this);
        }
        return stickerDialog;
    }

    /**
     * The same dialog is registered for both emoji and sticker picks, so both arrive at this view
     * model.
     */
    public EmojiDialog getEmojiDialog() {
        if (emojiDialog == null) {
            emojiDialog = new EmojiDialog();
            emojiDialog.setEmojiPickerListener(this);
            emojiDialog.setStickerListener(this);
        }
        return emojiDialog;
    }

    /**
     * A new method reference is returned on each call, and each one forwards to onFilterSelected.
     */
    public FilterListener getFilterListener() {
        return this::onFilterSelected;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    /**
     * A new picker is made on each call, with the app theme in normal style, and this view model
     * as its listener, so picked text reaches addText.
     */
    void showMessagePicker() {
        final MessagePickerDialog messagePickerDialog = new MessagePickerDialog();
        messagePickerDialog.setListener(this);
        messagePickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        if (!messagePickerDialog.isAdded()) {
            messagePickerDialog.show(fragmentManager, messagePickerDialog.getTag());
            // The category id is set after show is called, so the dialog opens with the last
            // category id passed to setCategoryId.
            messagePickerDialog.setCategoryId(messageCategoryId);
        }
    }

    @Override
    public void onLoadStarted() {
        // Posts a loading message when the content loader starts a request; onContentLoaded clears
        // it.
        loadingLiveData.setValue("Loading");
    }

    @Override
    public BillingHelper getBillingManager() {
        return purchaseState;
    }

    @Override
    public boolean isMonthlySubscribed() {
        return billingHelper.isPurchased();
    }

    @Override
    public boolean isWeeklySubscribed() {
        return billingHelper.isSubscribed();
    }

    @Override
    public void onDialogClosed() {
        if (null != acquireFragment) {
            acquireFragment.setBillingHost(this);
        }
    }



    /**
     * The path argument passed to execute is not read; buildUri resolves the URI of savedFile,
     * which saveToGallery assigns just before starting the task. As an inner class it reads the
     * view model's fields and LiveData directly.
     */
    class ImageUriTask extends AsyncTask {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }



        @Override
        protected Object doInBackground(Object[] objects) {
            return buildUri((String[]) objects );
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverUri((Uri) o);
        }

        protected Uri buildUri(String... params) {
            return Utils.getMediaUri(getApplication(),savedFile);

        }

        /**
         * The resolved URI, which may be null, is published to share observers.
         */
        protected void deliverUri(Uri uri) {
            super.onPostExecute(uri);
            shareUriLiveData.setValue(uri);
        }
    }
}
