/*
 * Runs the image editing screen. onCreate wires the buttons, gets an EditorViewModel, sets up
 * billing and builds the EditorViewController. It then takes the PhotoEditor and dialogs from the
 * view model, applies the launch intent's extras and starts loading the image. Finally it observes
 * the view model's LiveData for load, progress, purchase, save and share events. Tool picks and
 * button clicks go to PhotoEditor, the dialog fragments, the controller or the view model, and
 * camera and gallery pictures come back through onActivityResult under request codes 52 and 53.
 */
package in.garritra.ImageEditor;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import logging.Logger;
import in.garritra.Helpers.AdMobHelper;
import in.garritra.Helpers.AppRateHelper;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.ImageEditor.base.BaseActivity;
import in.garritra.ImageEditor.fragments.AddTextDialog;
import in.garritra.ImageEditor.fragments.DrawTool;
import in.garritra.ImageEditor.fragments.EmojiDialog;
import in.garritra.ImageEditor.fragments.StickerDialog;
import in.garritra.ImageEditor.fragments.SaveDialog;
import in.garritra.ImageEditor.controller.EditorViewController;
import in.garritra.ImageEditor.controller.ToolType;
import in.garritra.ImageEditor.tools.ToolsAdapter;
import in.garritra.R;
import in.garritra.models.Category;
import in.garritra.enums.AccessTier;
import in.garritra.listeners.ViewStateListener;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import in.garritra.billing.BillingConfig;
import in.garritra.billing.BillingHelper;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.IOException;

public class EditorActivity extends BaseActivity implements View.OnClickListener, SaveDialog.SaveDialogListener, ToolsAdapter.ToolClickListener, ViewStateListener {
    ImageView undoButton;
    ImageView redoButton;
    ImageView galleryButton;
    RelativeLayout saveButton;
    ImageView closeButton;
    /**
     * Passed as the duration to every showMessage call in this activity.
     */
    int messageDuration = 7000;

    private ToolsAdapter toolsAdapter;
    private EditorViewModel viewModel;
    private BillingConfig billingConfig;
    private PreferenceHelper openCounter;
    private PhotoEditorView photoEditorView;
    private PhotoEditor photoEditor;
    private DrawTool drawTool;
    private EmojiDialog emojiDialog;
    private StickerDialog stickerDialog;
    private RecyclerView toolsList;
    private String textMessage = null;
    private EditorViewController editorPanel;
    private AppRateHelper appRateHelper;
    private int collectionId;
    private String collectionType;
    private BillingHelper billingClient;
    private String imageUrl = null;
    private ConstraintLayout rootView;


    /**
     * Wires every toolbar button to onClick, the resize and subscribe ids included.
     */
    private void initViews() {

        // Must run after setContentView, since every lookup searches the activity_edit_image
        // layout. toolsList and photoEditorView get no listener here; onCreate gives toolsList its
        // adapter and hands photoEditorView to the view model.
        toolsList = findViewById(R.id.rvConstraintTools);
        photoEditorView = findViewById(R.id.photoEditorView);
        rootView = findViewById(R.id.rootView);
        undoButton = findViewById(R.id.imgUndo);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.imgRedo);
        redoButton.setOnClickListener(this);

        ImageView cameraButton = findViewById(R.id.imgCamera);
        cameraButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.imgGallery);
        galleryButton.setOnClickListener(this);

        saveButton = findViewById(R.id.imgSave);
        saveButton.setOnClickListener(this);
        closeButton = findViewById(R.id.imgClose);
        closeButton.setOnClickListener(this);
        findViewById(R.id.imgVisibility).setOnClickListener(this);

        ImageView favourites = findViewById(R.id.bookMark);
        favourites.setOnClickListener(this);
        findViewById(R.id.resize).setOnClickListener(this);
        findViewById(R.id.subscribe).setOnClickListener(this);

    }

    @Override
    public void onToolSelected(ToolType toolType) {
        // Brush mode is switched off first, so every tool except BRUSH leaves the editor out of
        // drawing mode; the BRUSH case turns it back on.
        photoEditor.setBrushDrawingMode(false);
        switch (toolType) {
            case BRUSH:
                photoEditor.setBrushDrawingMode(true);
                drawTool.setEraser(false);
                drawTool.show(getSupportFragmentManager(), drawTool.getTag());
                break;
            case TEXT:
                AddTextDialog.show(EditorActivity.this)
                        .setListener(new AddTextDialog.OnTextAddedListener() {
                            @Override
                            public void onTextAdded(String text) {

                                photoEditor.addText(text, getResources().getColor(R.color.black));
                            }
                        });
                break;
            // The same DrawTool dialog serves brush and eraser: setEraser picks the mode before it
            // is shown, and brushEraser switches the editor's brush to erasing.
            case ERASER:
                drawTool.setEraser(true);
                drawTool.show(getSupportFragmentManager(), drawTool.getTag());
                photoEditor.brushEraser();
                break;
            case FILTER:
                editorPanel.setFilterVisible(true);
                break;
            case EMOJI:
                // The dialog is shown only when isAdded() is false, so a second tap does not add a
                // duplicate fragment.
                if (!emojiDialog.isAdded()) {
                    emojiDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                    emojiDialog.show(getSupportFragmentManager(), emojiDialog.getTag());
                }
                break;
            case STICKER:
                if (!stickerDialog.isAdded()) {
                    stickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                    stickerDialog.show(getSupportFragmentManager(), stickerDialog.getTag());
                }
                break;
            case Layouts:
                editorPanel.showBackgroundPicker(collectionId);
                break;
            case Messages:
                viewModel.showMessagePicker();
                break;
            // Uses ACTION_PICK, while the gallery button uses ACTION_GET_CONTENT. Both return
            // under code 53 and are added as an overlay image in onActivityResult.
            case Gallery:
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 53);
                break;
        }
        Logger.log("EditorActivity", "On Tool Selected");
        // Whatever tool is chosen, the extra options, image options and font list panels are
        // closed afterwards.
        editorPanel.setExtraOptionsVisible(false, false);
        editorPanel.setImageOptionsVisible(false);
        editorPanel.setFontListVisible(false);

    }


    public void addText(String text) {
        // Does nothing while photoEditor is unset; onCreate assigns it before handleIntentExtras
        // calls this.
        if (photoEditor != null) {
            photoEditor.addText(text, getResources().getColor(R.color.black));
        }
    }

    @Override
    public void setVisible(boolean value) {
        // Hides the progress indicator whatever value is passed.
        hideProgress();
    }

    @Override
    public void onCheckResult(boolean showAd, String adUnit) {
        // Saves to the gallery with true only when showAd is true; a false result does nothing.
        if (showAd) {
            viewModel.saveToGallery(EditorActivity.this, true);
        }

    }

    void handleIntentExtras(Intent data) {
        // Every extra is optional and read only if present. This needs editorPanel and photoEditor
        // set, as onCreate arranges, because TextMessages adds text and Parcelable shows the
        // category's templates.
        if (data != null) {

            if (data.hasExtra("url"))
                imageUrl = data.getStringExtra("url");
            if (data.hasExtra("path")) {
                viewModel.savedFileName = data.getStringExtra("path");
                if (viewModel.savedFileName != null)
                    Logger.log("EditorActivity", "path = " + viewModel.savedFileName);
            }
            if (data.hasExtra("TextMessages")) {

                textMessage = data.getStringExtra("TextMessages");
                // A missing or empty message is replaced by the default prompt, so a text item is
                // always added when the extra exists.
                if (Utils.isNullOrEmpty(textMessage))
                    textMessage = "Double tap to edit";
                addText(textMessage);

            }
            if (data.hasExtra("IsStatus")) {

                viewModel.isPremium = data.getBooleanExtra("IsStatus", true);

            }
            if (data.hasExtra("Collection_id")) {

                collectionId = data.getIntExtra("Collection_id", 0);

            }
            if (data.hasExtra("Messages_CollectionID")) {
                viewModel.messageCategoryId = data.getIntExtra("Messages_CollectionID", 0);

            }

            if (data.hasExtra("Collection_Type")) {

                collectionType = data.getStringExtra("Collection_Type");

            }

            if (data.hasExtra("Parcelable")) {

                // Although the key says Parcelable, the extra is read as Serializable and cast to
                // Category; its templates go to the panel and isLoaded is set.
                Category category = (Category) data.getSerializableExtra("Parcelable");
                editorPanel.showItems(category.templates);
                viewModel.isLoaded = true;


            }
        }
    }


    void initBilling() {
        // billingClient is built from the config's client. viewModel.init receives both, and
        // onResume queries purchases through billingClient.
        billingConfig = new BillingConfig(this);
        billingClient = new BillingHelper(this, billingConfig.getBillingClient());


    }

    void observeImageLoad() {
        viewModel.getImageLoaded().observe(this, (status) -> {
            // A failed load shows the error and still goes on to set the lock state below.
            if (!status) {
                showMessage(getResources().getString(R.string.image_load_error), messageDuration, null);
            }
            // The checks run in order. An enabled Settings2 flag, which a purchase sets, hides the
            // lock with false. Otherwise a source named like AccessTier.PREMIUM shows the lock; it
            // is compared after uppercasing, so "premium" matches. Any other source, null
            // included, hides the lock with true.
            if (Settings2.isEnabled) {
                editorPanel.hidePremiumLock(false);
                return;
            }
            if (viewModel.sourceName != null && viewModel.sourceName.toUpperCase().equals(AccessTier.PREMIUM.name())) {
                editorPanel.showPremiumLock();
                return;
            }
            editorPanel.hidePremiumLock(true);
        });
    }

    void observeSaveResult() {
        viewModel.getSavedPath().observe(this, (path) -> {
            // Re-enables the save button that hideLoading disabled, whatever the outcome.
            saveButton.setEnabled(true);
            hideProgress();
            if (!Utils.isNullOrEmpty(path)) {
                // With this flag cleared, onBackPressed no longer asks before leaving.
                viewModel.hasUnsavedChanges = false;
                // The value "Background" marks a background save and is shown without a path; any
                // other non-empty value is the saved image's path.
                if (path.equals("Background")) {
                    showMessage("Background Saved Successfully", messageDuration, null);
                } else
                    showMessage("Image Saved Successfully", messageDuration, path);
                AppRateHelper.checkRateDialog(EditorActivity.this);
            } else {
                hideProgress();
                showMessage("Failed to save Image", messageDuration, null);
            }

        });
    }

    void observeImageUri() {
        viewModel.getShareUri().observe(this, (uri) -> {
            if (uri != null) {
                Utils.shareImage(uri, this);
            } else {
                Logger.log("EditorActivity", "Failed to get URI");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {


            case 52:

                // Camera result: all added views are cleared and the source image is replaced by
                // the bitmap in the "data" extra. ACTION_IMAGE_CAPTURE returns that extra as a
                // thumbnail when no output file is given.
                photoEditor.clearAllViews();
                Bitmap capturedImage = (Bitmap) data.getExtras().get("data");
                photoEditorView.getSource().setImageBitmap(capturedImage);

                break;
            case 53:
                try {
                    Uri uri = data.getData();
                    // A picked image that cannot be opened is reported, and the current image stays.
                    Bitmap galleryImage = MediaStore.Images.Media.getBitmap(EditorActivity.this.getContentResolver(), uri);
                    // Gallery result: the picture is added on top as a new image, leaving the
                    // source image and the other views in place.
                    photoEditor.addImage(galleryImage);

                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.image_load_error), messageDuration, null);
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        Logger.log("EditorActivity", "On Back Pressed");
        // The controller gets the back press first and returns true when it handled it.
        if (editorPanel.handleBackPress()) {
            return;
        }
        boolean isEmpty = photoEditor.isCacheEmpty();
        // Asks before leaving only when the editor has content, no ad is showing and edits are
        // unsaved; otherwise the plain exit confirmation runs.
        if (!isEmpty && !viewModel.isAdShown && viewModel.hasUnsavedChanges) {
            viewModel.confirmExitWithoutSaving(this, this);
            return;
        }
        viewModel.confirmExit(this);

    }

    @Override
    public void onClick(View v) {
        Intent captureIntent;
        Intent pickIntent;

        switch (v.getId()) {
            case R.id.imgCamera:

                // Returns under code 52, handled in onActivityResult.
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(captureIntent, 52);
                return;
            case R.id.imgGallery:
                pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);

                Intent photoPickerIntent = Intent.createChooser(pickIntent, "Select Picture");
                startActivityForResult(photoPickerIntent, 53);

                return;
            case R.id.imgUndo:

                photoEditor.undo();
                Logger.log("EditorActivity", "On Undo");
                // Undo also closes all panels; redo does not.
                editorPanel.hideAllPanels();
                return;
            case R.id.imgRedo:
                photoEditor.redo();
                return;
            case R.id.imgSave:

                // Save opens the save dialog with this activity as its listener. Clicks are
                // ignored while an ad is showing.
                if (!viewModel.isAdShown)
                    viewModel.showSaveDialog(this);
                return;
            case R.id.imgClose:
                // Closing goes through onBackPressed, so open panels and unsaved edits are handled
                // the same way as the back key.
                onBackPressed();
                return;
            case R.id.imgVisibility:
                // Like save, resize and bookmark, this is ignored while an ad is showing;
                // subscribe has no such guard.
                if (!viewModel.isAdShown)
                    editorPanel.toggleControls();
                return;
            case R.id.resize:
                if (!viewModel.isAdShown) {

                    editorPanel.showResizeDialog();
                }
                return;
            case R.id.bookMark:
                if (!viewModel.isAdShown)
                    viewModel.showSaveBackgroundDialog(this);
                return;
            case R.id.subscribe:
                viewModel.onPurchaseClicked();
                return;

            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        appRateHelper = new AppRateHelper();
        // ViewModelProviders keeps the same view model for this activity across configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(EditorViewModel.class);
        initViews();
        openCounter = new PreferenceHelper();
        // The open count rises on each create. With a limit of 3, opens 3, 6 and 9 preload an
        // interstitial, unless Settings2.isEnabled.
        openCounter.incrementEditorCount();
        int limit = getResources().getInteger(R.integer.editorOpenCount);
        boolean isValid = (openCounter.getEditorCount() % limit == 0);
        if (isValid && !Settings2.isEnabled) {
            AdMobHelper.getInstance().preloadInterstitial(this);
        }
        ViewGroup root = findViewById(android.R.id.content);
        // The first child of the content frame is the root of the inflated layout, which is handed
        // to the controller.
        View view = root.getChildAt(0);
        initBilling();
        // Order matters here: billing exists before viewModel.init, and the controller and editor
        // exist before handleIntentExtras, which uses both.
        viewModel.init(getSupportFragmentManager(), billingClient, billingConfig);
        editorPanel = new EditorViewController(this, viewModel, view);
        drawTool = viewModel.getDrawTool();
        emojiDialog = viewModel.getEmojiDialog();
        stickerDialog = viewModel.getStickerDialog();
        photoEditor = viewModel.getPhotoEditor(this, photoEditorView);
        handleIntentExtras(getIntent());
        toolsAdapter = new ToolsAdapter(this, true);
        LinearLayoutManager toolsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsList.setLayoutManager(toolsLayoutManager);
        toolsList.setAdapter(toolsAdapter);
        // The image-load observer is attached before loadImage starts with the url and collection
        // type read from the intent.
        observeImageLoad();
        viewModel.loadImage(imageUrl, collectionType);
        observeLoading();
        observePurchases();
        observeSaveResult();
        observeImageUri();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks AdMobHelper to show its interstitial as the editor is destroyed.
        AdMobHelper.getInstance().showInterstitial();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once an image has been shared, the rate dialog check runs again each time the screen
        // resumes.
        if (Settings2.imageShared)
            AppRateHelper.checkRateDialog(this);

        if (billingClient != null)
            Utils.log("EditorActivity", "response Code = " + billingClient.getResponseCode());
        // Purchases are queried only when the helper reports response code 0; a null helper skips
        // both the log and the query.
        if ((billingClient != null) && (billingClient.getResponseCode() == 0)) {
            Utils.log("EditorActivity", "STARTING query purchases");
            billingClient.queryPurchases();
        }
    }

    void observePurchases() {
        viewModel.getPurchaseStatus().observe(this, (purchased) -> {
            Logger.log("EditorActivity", "Boolean is " + purchased);
            // A purchase sets the global Settings2 flag, which observeImageLoad, onCreate and
            // onRequestSubscribe also read. The UI updates are posted to the main thread.
            if (purchased) {
                Settings2.isEnabled = true;
                runOnUiThread(() -> {
                    // The tools list is redrawn for the new state, and the lock is hidden if an ad
                    // was showing.
                    toolsList.getAdapter().notifyDataSetChanged();
                    if (viewModel.isAdShown) {
                        Logger.log("EditorActivity", "Unlocking Content");
                        editorPanel.hidePremiumLock(false);
                    }
                    viewModel.onAcquireDismiss();
                });

            }
        });
    }

    void observeLoading() {
        viewModel.getLoading().observe(this, (key) -> {
            // A null key hides the progress indicator; any other key is passed to showProgress.
            if (key == null) {
                hideProgress();
                return;
            }
            showProgress(key);
        });
    }

    @Override
    public void showLoading() {
        // Only marks the view model as saving; no progress is shown here.
        viewModel.isSaving = true;
    }

    @Override
    public void hideLoading() {
        Logger.log("EditorActivity", "On Ad closed");
        // Logged as "On Ad closed". The save button stays disabled until observeSaveResult
        // receives a result.
        saveButton.setEnabled(false);
        viewModel.saveToGallery(this, true);
    }

    @Override
    public void onRequestSubscribe() {
        // Users with Settings2.isEnabled save straight away with false; others see an ad, with
        // this activity as listener for its callbacks.
        if (Settings2.isEnabled) {
            viewModel.saveToGallery(this, false);
            return;
        }
        viewModel.showAd(this, this);
    }

    @Override
    public void onDialogDismissed() {
        // Dismissing the dialog saves with true, the same call that hideLoading and onCheckResult
        // make.
        viewModel.saveToGallery(this, true);
    }

    @Override
    public void onSubscribe() {
        // Starts the same purchase flow as the subscribe button.
        viewModel.onPurchaseClicked();
    }
}
