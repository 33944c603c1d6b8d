/*
 * Connects the editor screen's views to the photo editor and the view model, and decides which
 * control panels are shown. The constructor looks up the views and gets the PhotoEditor from the
 * view model. It then registers itself for editor callbacks and builds the font, mask,
 * text-control and filter lists. Focus callbacks from the editor choose among the text panel, the
 * image options, the stencil color picker or no panel, and panel clicks are forwarded to
 * TextChangeHelper or ImageChangeHelper. Panel state lives in boolean flags that the visibility
 * setters read from one another, so the order of setter calls decides whether the tool strip comes
 * back. While its thumb is dragged, the layer slider reorders the editor's child views.
 */
package in.garritra.ImageEditor.controller;

import logging.Logger;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.transition.AutoTransition;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import in.garritra.ImageEditor.EditorViewModel;
import in.garritra.ImageEditor.adapters.FontAdapter;
import in.garritra.ImageEditor.adapters.ShapeAdapter;
import in.garritra.ImageEditor.fragments.AddTextDialog;
import in.garritra.ImageEditor.dialog.FullScreenDialog;
import in.garritra.ImageEditor.dialog.ImageSelectionDialog;
import in.garritra.ImageEditor.helpers.ImageChangeHelper;
import in.garritra.ImageEditor.helpers.TextChangeHelper;
import in.garritra.ImageEditor.filter.FilterListAdapter;
import in.garritra.R;
import in.garritra.models.Template;
import in.garritra.listeners.ObjectClickListener;

import ja.burhanrashid52.photoeditor.CustomTextView;
import ja.burhanrashid52.photoeditor.MaskableFrameLayout;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.ViewType;

import java.util.List;
import java.util.Stack;

public class EditorViewController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        FullScreenDialog.DialogListener, ObjectClickListener, OnPhotoEditorListener {

    /**
     * Stays null until getResizeDialog creates it, and is then reused for every later resize
     * dialog.
     */
    FullScreenDialog resizeDialog;
    FragmentManager fragmentManager;
    /**
     * Built in setupTextControls. Focus callbacks give it the focused text or stencil view, and
     * text-panel clicks are forwarded to it.
     */
    private TextChangeHelper textHelper;
    /**
     * Gets the focused image layer's mask layout and image view on IMAGE focus; mask choices from
     * the shape list are applied through it.
     */
    ImageChangeHelper maskHelper;
    /**
     * Set by setColorPickerVisible and read right after that call in setExtraOptionsVisible to
     * decide whether the tool strip may return.
     */
    private boolean colorPickerVisible;
    /**
     * Starts true and is flipped only by toggleControls. While it is false, focus callbacks open
     * no text or image panel and the hide paths leave the tool strip alone.
     */
    private boolean controlsVisible = true;
    private boolean fontListVisible;
    private boolean filterVisible;

    private RecyclerView filterRecycler;
    private RecyclerView fontRecycler;
    private RecyclerView maskRecycler;
    private RecyclerView toolsRecycler;

    /**
     * These two flags tell each setter whether the other panel still covers the tool strip, so the
     * strip is only restored when neither is open.
     */
    private boolean extraOptionsVisible;
    private boolean imageOptionsVisible;
    /**
     * One of the flags handleBackPress checks to decide whether a back press only closes panels.
     */
    private boolean layerSliderActive;

    private Context context;

    private EditorViewModel viewModel;

    private PhotoEditor photoEditor;
    private ConstraintLayout rootLayout;
    private LinearLayout bottomGradient;
    private ConstraintLayout topGradient;
    private RelativeLayout extraOptionsContainer;
    private RelativeLayout saveButton;
    private RelativeLayout imageOptionsContainer;
    private ImageView closeButton;
    private ImageView bookmarkButton;
    private PhotoEditorView photoEditorView;
    private RelativeLayout lockContainer;
    private TextView lockText;
    private RelativeLayout colorPickerLayout;
    private SeekBar layerSlider;
    private ImageView watermarkView;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView visibilityButton;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes reorder
     * layers only during a touch drag of the thumb.
     */
    boolean seekTracking = false;
    /**
     * Reused for every filter slide; setFilterVisible clones the current layout into it before
     * editing, so other constraints are kept.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    View focusedView = null;
    /**
     * Scratch storage for reorderLayers; each call empties it before returning.
     */
    Stack<View> viewStack = new Stack<>();
    private final String logTag = "EditorViewController";
    private ImageView textOutlineColorButton;
    private ImageView textColorButton;

    /**
     * The context must be a FragmentActivity, since it is cast to get the fragment manager, and
     * rootView must hold every id looked up below.
     */
    public EditorViewController(Context context, EditorViewModel viewModel, View rootView) {
        this.context = context;
        this.viewModel = viewModel;
        rootLayout = rootView.findViewById(R.id.rootView);

        filterRecycler = rootView.findViewById(R.id.rvFilterView);
        fontRecycler = rootView.findViewById(R.id.rvFonts);
        maskRecycler = rootView.findViewById(R.id.imgMaskRecycler);
        toolsRecycler = rootView.findViewById(R.id.rvConstraintTools);

        topGradient = rootView.findViewById(R.id.Top_gradient);
        bottomGradient = rootView.findViewById(R.id.bottom_gradient);
        extraOptionsContainer = rootView.findViewById(R.id.extra_options_container);
        imageOptionsContainer = rootView.findViewById(R.id.imageOptions);
        saveButton = rootView.findViewById(R.id.imgSave);

        undoButton = rootView.findViewById(R.id.imgUndo);
        redoButton = rootView.findViewById(R.id.imgRedo);
        closeButton = rootView.findViewById(R.id.imgClose);
        visibilityButton = rootView.findViewById(R.id.imgVisibility);
        watermarkView = rootView.findViewById(R.id.waterMark);

        lockContainer = rootView.findViewById(R.id.lock_container);
        lockText = rootView.findViewById(R.id.lock_text);
        photoEditorView = rootView.findViewById(R.id.photoEditorView);

        colorPickerLayout = rootView.findViewById(R.id.add_text_color_picker_relative_layout);
        bookmarkButton = rootView.findViewById(R.id.bookMark);
        layerSlider = rootView.findViewById(R.id.layer_slider);
        layerSlider.setOnSeekBarChangeListener(this);
        // The editor is obtained from the view model for this view, and editText later asks the
        // view model for it again with the same arguments.
        photoEditor = viewModel.getPhotoEditor(context, photoEditorView);
        // Registers this controller for the editor's focus, add, remove and change callbacks
        // handled by the OnPhotoEditorListener methods below.
        photoEditor.setOnPhotoEditorListener(this);

        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        maskHelper = new ImageChangeHelper();

        // These setup calls rely on the recyclers and view model found above. setupTextControls
        // also sets textColorButton and textOutlineColorButton, which onClick reads.
        setupFontList();
        setupMaskList();
        setupTextControls(rootView);
        setupFilterList();
    }

    /**
     * Routes every text-panel button to onClick(View) and builds the TextChangeHelper from the
     * same buttons, color list, stroke seek bar, label and progress bar.
     */
    private void setupTextControls(View view){
        ImageView leftAlignment = view.findViewById(R.id.left_alignment);
        ImageView centerAlignment = view.findViewById(R.id.center_alignment);
        ImageView rightAlignment = view.findViewById(R.id.right_alignment);
        textColorButton = view.findViewById(R.id.text_color);
        textOutlineColorButton = view.findViewById(R.id.text_outline_color);

        ImageView bold = view.findViewById(R.id.bold);
        ImageView italic = view.findViewById(R.id.italic);
        ImageView caps = view.findViewById(R.id.caps);
        ImageView fonts = view.findViewById(R.id.fonts);
        ImageView highlight = view.findViewById(R.id.highlight);
        ImageView shadow = view.findViewById(R.id.shadow);

        bold.setOnClickListener(this);
        italic.setOnClickListener(this);
        caps.setOnClickListener(this);
        fonts.setOnClickListener(this);
        textOutlineColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        rightAlignment.setOnClickListener(this);
        centerAlignment.setOnClickListener(this);
        leftAlignment.setOnClickListener(this);
        highlight.setOnClickListener(this);
        shadow.setOnClickListener(this);

        RecyclerView colorRecycler = view.findViewById(R.id.add_text_color_picker_recycler_view);
        TextView seekBarLabel = view.findViewById(R.id.seekBarLabel);
        SeekBar strokeWidthSeekBar = view.findViewById(R.id.strokeWidthSeek);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // The helper receives the view model's color helper along with the views, so color choices
        // in the text panel go through that shared helper.
        textHelper = new TextChangeHelper.Builder(context)
                .setSeekBar(strokeWidthSeekBar)
                .setSeekBar(strokeWidthSeekBar)
                .setStatusText(seekBarLabel)
                .setBoldButton(bold)
                .setItalicButton(italic)
                .setTextButton(textColorButton)
                .setOutlineButton(textOutlineColorButton)
                .setRecyclerView(colorRecycler)
                .setCapsButton(caps)
                .setProgressBar(progressBar)
                .setColorHelper(viewModel.getColorHelper())
                .setHighlightButton(highlight)
                .setShadowButton(shadow)
                .build();

        // Returning true consumes the touch, so the source image takes touches only while
        // viewModel.isLayerMoving is false.
        photoEditorView.getSource().setOnTouchListener((v, motionEvent) -> {
            return !viewModel.isLayerMoving;
        });
    }

    /**
     * Shows fonts in a horizontal list, with this controller passed to the adapter as its
     * listener.
     */
    void setupFontList() {
        FontAdapter adapter = new FontAdapter(context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        fontRecycler.setLayoutManager(layoutManager);
        fontRecycler.setAdapter(adapter);
    }

    /**
     * Each call builds a new selection dialog for the given category, with this controller as its
     * listener, and shows it under the dialog's own tag.
     */
    public void showBackgroundPicker(int categoryId) {
        ImageSelectionDialog imageDialog = new ImageSelectionDialog();
        imageDialog.setListener(this);
        imageDialog.setCategoryId(categoryId);
        if(!imageDialog.isAdded())
            imageDialog.show(fragmentManager,imageDialog.getTag());
    }

    /**
     * Moves the child at fromIndex to toIndex by calling bringToFront in a chosen order. Each call
     * moves a view to the top of the stack, so the views that must end above it are pushed and
     * then raised again after it, lowest first.
     */
    void reorderLayers(int fromIndex, int toIndex) {
        // Moving toward the back, for example from 3 to 1 with children A B C D E: B, C and E are
        // pushed, D is raised (A B C E D), then B, C and E are raised in turn, giving A D B C E
        // with D at index 1.
        if(toIndex <= fromIndex) {
            for(int i = toIndex; i < photoEditorView.getChildCount(); i++) {
                if(i != fromIndex) { viewStack.push(photoEditorView.getChildAt(i));
                }
            }
            View childAt = photoEditorView.getChildAt(fromIndex);
            childAt.bringToFront();
            while(viewStack.size() > 0) {
                // remove(0) takes the earliest pushed view, which is the lowest original index, so
                // the raised views keep their relative order.
                viewStack.remove(0).bringToFront();
            }
        }
        else if(toIndex < photoEditorView.getChildCount()){
            {
                for(int i = toIndex + 1; i < photoEditorView.getChildCount(); i++) {
                    viewStack.push(photoEditorView.getChildAt(i));
                }
                View childAt = photoEditorView.getChildAt(fromIndex);
                childAt.bringToFront();
                while(viewStack.size() > 0) {
                    viewStack.remove(0).bringToFront();
                }
            }
        }else {
            photoEditorView.getChildAt(fromIndex).bringToFront();
            toIndex = photoEditorView.getChildCount() - 1;
        }
        // Stores the moved view's index; the next slider move uses it as fromIndex.
        photoEditorView.setLastChildIndex(toIndex);
    }

    @Override
    public void onCropCompleted(Bitmap response, boolean saveInCurrent) {
        Logger.log(logTag, "On crop called");
        // Shows the cropped bitmap as the editor's source image; saveInCurrent has no effect here.
        photoEditorView.getSource().setImageBitmap(response);
    }

    // A view inside the photo editor got focus
    @Override
    public void onFocusViewListener(View viewGroup, ViewType viewType) {
        Logger.log(logTag, "Focus on " + viewType.name());
        // Brush drawing is switched off before the panel change for every focused type,
        // BRUSH_DRAWING included.
        photoEditor.setBrushDrawingMode(false);
        if(viewType == ViewType.TEXT) {
            textHelper.setEditingView(viewGroup, null);
            // The text panel opens only if it is not already open and the controls are shown.
            // Setting it visible before closing the image options keeps setImageOptionsVisible
            // from bringing the tool strip back.
            if(!extraOptionsVisible && isControlsVisible()) {
                setExtraOptionsVisible(true, false);
                setImageOptionsVisible(false);
            }
        } else {
            if(viewType == ViewType.IMAGE) {

                MaskableFrameLayout maskLayout = viewGroup.findViewById(R.id.maskView);
                ImageView imageView = viewGroup.findViewById(R.id.imgPhotoEditorImage);
                // The mask helper is pointed at the focused image even when the early return below
                // leaves the panels as they are.
                maskHelper.setMaskLayout(maskLayout);
                maskHelper.setImageView(imageView);
                // This return also skips closing the font and filter lists at the end of the
                // method.
                if(imageOptionsVisible || !isControlsVisible()) {
                    return;
                }
                // Image options are flagged open before the text panel closes, so
                // setExtraOptionsVisible sees imageOptionsVisible and keeps the tool strip hidden.
                setImageOptionsVisible(true);
                setExtraOptionsVisible(false, false);
            } else if (viewType == ViewType.STENCIL){
                textHelper.setStencilView(viewGroup);
                setImageOptionsVisible(false);
                // Passing true for a stencil keeps the color picker open without the text panel,
                // as long as the controls are shown.
                setExtraOptionsVisible(false, true);
            } else if(viewType == ViewType.STICKER || viewType == ViewType.EMOJI) {
                setImageOptionsVisible(false);
                setExtraOptionsVisible(false, false);
            } else if (viewType == ViewType.BRUSH_DRAWING) {
                hideAllPanels();
                return;
            } else {
                // Other view types leave every panel as it is.
                return;
            }
            // Reached for IMAGE when its options were just opened, and for STENCIL, STICKER and
            // EMOJI; each of these also closes the font and filter lists.
            setFontListVisible(false);
            setFilterVisible(false);
        }
    }

    // A text layer was tapped for editing
    @Override
    public void onEditTextChangeListener(View parentView, String text, int colorCode) {
        // The context must be an AppCompatActivity. colorCode only seeds the dialog; the edited
        // text keeps the text view's current default color.
        AddTextDialog dialog = AddTextDialog.show(((AppCompatActivity) context),text, colorCode);
        final CustomTextView layoutTextView = parentView.findViewById(R.id.tvPhotoEditorText);
        dialog.setListener(new AddTextDialog.OnTextAddedListener() {
            @Override
            public void onTextAdded(String s) {
                viewModel.getPhotoEditor(context, photoEditorView).editText(parentView,
                        s, layoutTextView.getTextColors().getDefaultColor());
            }
        });
    }

    //PhotoEditView event
    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        // Set while a layer is being moved, so the touch listener on the source image lets touches
        // pass through. It is cleared again in onStopViewChangeListener.
        viewModel.isLayerMoving = true;
        // Starting a layer change marks the work unsaved, as adding and removing layers do.
        viewModel.hasUnsavedChanges = true;
        Logger.log(logTag, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    // A view was added to the photo editor
    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        viewModel.hasUnsavedChanges = true;
        Logger.log(logTag, "onAddViewListener() called with: viewType = [" + viewType +
                "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }


    // A view was removed from the photo editor
    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {
        viewModel.hasUnsavedChanges = true;
        Logger.log(logTag, "onRemoveViewListener() called with: numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    // A view change in the photo editor has ended
    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        viewModel.isLayerMoving = false;
        Logger.log(logTag, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    // A view of the given type was removed from the photo editor
    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        // Removing a text layer closes the text panel and font list only if that panel was open;
        // removing an image layer likewise closes the image options.
        if(extraOptionsVisible && viewType == ViewType.TEXT) {
            setExtraOptionsVisible(false, false);
            setFontListVisible(false);
        }
        if(imageOptionsVisible && viewType == ViewType.IMAGE) {
            setImageOptionsVisible(false);
        }
        Logger.log(logTag, "onRemoveViewListener() called with: " +
                "viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    /**
     * Updates the flag before changing visibility, because setExtraOptionsVisible reads it
     * straight after this call.
     */
    void setColorPickerVisible(boolean visible) {
        colorPickerVisible = visible;
        Logger.log(logTag, "Show colors " + visible);
        if(visible) {
            colorPickerLayout.setVisibility(View.VISIBLE);
        } else {
            colorPickerLayout.setVisibility(View.GONE);
            // When called from setExtraOptionsVisible while it closes, extraOptionsVisible is
            // already false, so this branch is skipped and the caller decides about the tool
            // strip.
            if(controlsVisible && !imageOptionsVisible && extraOptionsVisible) {
                setToolsHidden(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the fonts button closes the font list through the call at the end;
        // the fonts button opens it.
        boolean isFontsVisible = false;
        switch (v.getId()) {
            case R.id.left_alignment :
                textHelper.setTextGravity(Gravity.START);
                break;
            case R.id.center_alignment :
                textHelper.setTextGravity(Gravity.CENTER);
                break;
            case R.id.right_alignment:
                textHelper.setTextGravity(Gravity.END);
                break;
            case R.id.text_color:
                // The opposite of the button's current selected state is passed, so repeated taps
                // switch the text-color choice on and off; the outline button works the same way.
                textHelper.setTextSelected(!textColorButton.isSelected());
                break;
            case R.id.text_outline_color:
                textHelper.setOutlineSelected(!textOutlineColorButton.isSelected());
                break;
            case R.id.bold :
                textHelper.toggleBold();
                break;
            case R.id.italic:
                textHelper.toggleItalic();
                break;
            case R.id.fonts:
                isFontsVisible = true;
                break;
            case R.id.highlight:
                textHelper.setHighlightSelected();
                break;
            case R.id.caps:
                textHelper.toggleCaps();
                break;
            case R.id.shadow:
                textHelper.toggleShadow();
                break;
        }
        setFontListVisible(isFontsVisible);
    }

    public void showItems(List<Template> items) {

    }

    /**
     * Dispatches on the runtime type of the clicked item: a String is a font name, a TextView
     * starts a purchase, an Integer is a mask id, and a Template loads its image path and type.
     * Anything else is ignored.
     */
    @Override
    public void onClick(Object item) {
        if(item instanceof String) {
            textHelper.requestFont((String)item,0, 0);
        } else if (item instanceof TextView) {
            viewModel.onPurchaseClicked();
        } else if (item instanceof Integer) {
            maskHelper.setMask((int)item);
        } else if (item instanceof Template) {
            viewModel.loadImage(((Template) item).getImagePath(), ((Template) item).type);
        }
    }

    public void setFilterVisible(boolean visible) {
        filterVisible = visible;
        // Cloning first keeps all of the root layout's other constraints, so applyTo changes only
        // the filter list's anchors.
        constraintSet.clone(rootLayout);
        // Shown: both edges are pinned to the parent so the list spans the width. Hidden: its
        // start is tied to the parent's end and its end is cleared, which places it past the right
        // edge.
        if(visible) {
            constraintSet.clear(filterRecycler.getId(), ConstraintSet.START);
            constraintSet.connect(filterRecycler.getId(),ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(filterRecycler.getId(),ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            constraintSet.connect(filterRecycler.getId(),ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.clear(filterRecycler.getId(), ConstraintSet.END);
        }

        // The slide lasts 350 ms with an anticipate-overshoot curve of tension 1.0. The transition
        // must begin before applyTo so the new bounds are animated, and the tools list's children
        // are excluded.
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        changeBounds.excludeChildren(toolsRecycler, true);
        TransitionManager.beginDelayedTransition(rootLayout, changeBounds);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * When opening, the text panel shows the color picker and hides the tool strip. When closing,
     * the picker stays only for a stencil with controls shown, and the strip returns only if
     * controls are shown, image options are closed and no picker is open.
     */
    public void setExtraOptionsVisible(boolean visible, boolean isStencilView) {
        // The flag is set first because setColorPickerVisible, called below, reads it.
        extraOptionsVisible = visible;
        android.support.transition.TransitionManager.beginDelayedTransition(rootLayout, new android.support.transition.AutoTransition().excludeChildren(toolsRecycler, true));

        if(extraOptionsVisible) {
            extraOptionsContainer.setVisibility(View.VISIBLE);
            setColorPickerVisible(true);
            setToolsHidden(true);
        }else {
            extraOptionsContainer.setVisibility(View.GONE);
            if(controlsVisible && isStencilView) {
                setColorPickerVisible(true);
            } else {
                setColorPickerVisible(false);
            }
            if(controlsVisible && !imageOptionsVisible && !colorPickerVisible) {
                setToolsHidden(false);
            }
        }
    }

    /**
     * Opening hides the tool strip and its gradient. Closing restores them only if the controls
     * are shown and the text panel is closed; colorPickerVisible is not checked here.
     */
    public void setImageOptionsVisible(boolean visible) {
        imageOptionsVisible = visible;
        Logger.log(logTag, "showImageOptions " + imageOptionsVisible);
        if(imageOptionsVisible) {
            imageOptionsContainer.setVisibility(View.VISIBLE);
            bottomGradient.setVisibility(View.GONE);
            toolsRecycler.setVisibility(View.GONE);
        } else {
            imageOptionsContainer.setVisibility(View.GONE);
            if(controlsVisible && !extraOptionsVisible) {
                toolsRecycler.setVisibility(View.VISIBLE);
                bottomGradient.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The old value of controlsVisible is kept until the end. When hiding, the panel setters may
     * briefly restore the tool strip, which the lines after them then make invisible. When
     * showing, the setters see false and leave the strip alone.
     */
    public void toggleControls() {
        int visibility;
        if(controlsVisible) {
            // INVISIBLE rather than GONE keeps the hidden controls' layout space, so the rest of
            // the screen does not move.
            visibility = View.INVISIBLE;
            visibilityButton.setImageResource(R.drawable.ic_visibility_off);
        } else {
            visibility = View.VISIBLE;
            visibilityButton.setImageResource(R.drawable.ic_visibility);
        }

        Transition transition = new AutoTransition().excludeChildren(toolsRecycler,true);
        TransitionManager.beginDelayedTransition(rootLayout, transition);

        setExtraOptionsVisible(false,false);
        setImageOptionsVisible(false);
        setFontListVisible(false);
        saveButton.setVisibility(visibility);
        toolsRecycler.setVisibility(visibility);
        filterRecycler.setVisibility(visibility);
        closeButton.setVisibility(visibility);
        topGradient.setVisibility(visibility);
        bottomGradient.setVisibility(visibility);
        undoButton.setVisibility(visibility);
        redoButton.setVisibility(visibility);
        controlsVisible = !controlsVisible;
    }

    public void setFontListVisible(boolean visible) {
        fontListVisible = visible;
        fontRecycler.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekTracking) {
            // The move starts from the index stored by the previous reorder. The target is the
            // progress plus three, so progress 0 targets child 3, and each progress step during a
            // drag runs one reorder.
            reorderLayers(photoEditorView.getLastChildIndex(), progress + 3);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekTracking = false;
    }

    /**
     * Sets isAdShown, shows the lock overlay, hides the watermark and disables saving until
     * hidePremiumLock runs.
     */
    public void showPremiumLock() {
        viewModel.isAdShown = true;
        lockContainer.setVisibility(View.VISIBLE);
        watermarkView.setVisibility(View.GONE);
        saveButton.setEnabled(false);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.premium));
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.YELLOW);
        // The yellow span covers the whole premium string, from index 0 to its length, with no
        // span flags.
        spannableString.setSpan(foregroundSpan, 0, spannableString.length(), 0);
        spannableStringBuilder.append(spannableString);
        lockText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * True hides the tool strip and its gradient, and false shows them.
     */
    void setToolsHidden(boolean hidden) {
        if(hidden) {
            bottomGradient.setVisibility(View.GONE);
            toolsRecycler.setVisibility(View.GONE);
        } else {
            toolsRecycler.setVisibility(View.VISIBLE);
            bottomGradient.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Save is enabled again and the lock is hidden in every case, but the watermark is made
     * visible only for the full version.
     */
    public void hidePremiumLock(boolean isFullVersion) {
        if(isFullVersion) {
            watermarkView.setVisibility(View.VISIBLE);
        }
        lockContainer.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        viewModel.isAdShown = false;
    }

    boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * Image options close first, while the text panel may still be flagged open, so only the final
     * setExtraOptionsVisible call decides whether the tool strip comes back.
     */
    public void hideAllPanels() {
        setImageOptionsVisible(false);
        setFilterVisible(false);
        setFontListVisible(false);
        setExtraOptionsVisible(false,  false);
    }

    /**
     * Returns true when it closed panels, so the caller can skip its normal back handling. An open
     * font list or color picker alone does not count.
     */
    public boolean handleBackPress() {
        if(extraOptionsVisible ||
                filterVisible  ||
                layerSliderActive ||
                imageOptionsVisible) {
            hideAllPanels();
            return true;
        }
        return false;
    }

    void setupFilterList
            () {
        // The filter items report to the view model's filter listener, laid out in a horizontal,
        // non-reversed row.
        FilterListAdapter filterAdapter = new FilterListAdapter(viewModel.getFilterListener());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(layoutManager);
        filterRecycler.setAdapter(filterAdapter);
    }

    /**
     * Creates the dialog once, with this controller as its listener, and returns the same instance
     * on later calls.
     */
    FullScreenDialog getResizeDialog() {
        if(resizeDialog == null) {
            resizeDialog = new FullScreenDialog();
            resizeDialog.setListener(this);
        }
        return resizeDialog;
    }

    void setupMaskList() {
        // The shape list reports clicks through this controller's onClick, where an Integer item
        // is applied as a mask by the mask helper.
        ShapeAdapter shapeAdapter = new ShapeAdapter(context, this::onClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        maskRecycler.setLayoutManager(layoutManager);
        maskRecycler.setAdapter(shapeAdapter);
    }

    /**
     * getResizeDialog() must run first, since it creates resizeDialog before the field is used on
     * the next lines.
     */
    public void showResizeDialog() {
        getResizeDialog().setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.Dialog_FullScreen);
        // The image is set from the view model's current background drawable each time the dialog
        // is shown.
        resizeDialog.setImage(viewModel.getBackgroundDrawable());
        resizeDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                resizeDialog.getTag());
    }

}
