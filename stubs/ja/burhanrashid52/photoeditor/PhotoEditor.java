/*
 * Stand-in for ja.burhanrashid52.photoeditor.PhotoEditor of the customised PhotoEditor fork (not
 * served), under the real library's names. It adds text, emoji, image, sticker and stencil layers
 * as children of the PhotoEditorView (each a small root view centred over the source image, holding
 * the app's ids tvPhotoEditorText, maskView, imgPhotoEditorImage), lets them be tapped, dragged and
 * pinched, drives the brush and eraser, keeps undo/redo over layers and strokes, filters the source
 * image with a colour matrix, and saves the composed view as a PNG. addSticker, addStencil and the
 * watermark flag of saveAsFile are the fork's own.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import in.garritra.R;

public class PhotoEditor {

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    private final Context context;
    private final PhotoEditorView parentView;
    private final BrushDrawingView brushDrawingView;
    private final boolean isTextPinchZoomable;
    // Layer root views and brush strokes, in the order they were added.
    private final List<Object> addedViews = new ArrayList<>();
    private final List<Object> redoViews = new ArrayList<>();
    private OnPhotoEditorListener listener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        isTextPinchZoomable = builder.isTextPinchZoomable;
        brushDrawingView = parentView.getBrushDrawingView();
        brushDrawingView.setStrokeListener(new BrushDrawingView.StrokeListener() {
            @Override
            public void onStrokeStarted() {
                if (listener != null) listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
            }

            @Override
            public void onStrokeFinished(Object stroke) {
                if (listener != null) listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
                added(stroke, ViewType.BRUSH_DRAWING);
            }
        });
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    public void addText(String text, int colorCodeTextView) {
        addLayer(newTextView(text, colorCodeTextView, 30), ViewType.TEXT);
    }

    public void addEmoji(String emojiName) {
        addLayer(newTextView(emojiName, Color.BLACK, 56), ViewType.EMOJI);
    }

    public void editText(View view, String inputText, int colorCode) {
        TextView textView = view.findViewById(R.id.tvPhotoEditorText);
        if (textView != null && addedViews.contains(view)) {
            textView.setText(inputText);
            textView.setTextColor(colorCode);
        }
    }

    public void addImage(Bitmap desiredImage) {
        MaskableFrameLayout maskView = new MaskableFrameLayout(context);
        maskView.setId(R.id.maskView);
        maskView.addView(newImageView(desiredImage));
        addLayer(maskView, ViewType.IMAGE);
    }

    public void addSticker(Bitmap sticker) {
        addLayer(newImageView(sticker), ViewType.STICKER);
    }

    public void addStencil(Bitmap stencil) {
        addLayer(newImageView(stencil), ViewType.STENCIL);
    }

    private CustomTextView newTextView(String text, int color, int sizeSp) {
        CustomTextView textView = new CustomTextView(context);
        textView.setId(R.id.tvPhotoEditorText);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER | Gravity.TOP);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private ImageView newImageView(Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.imgPhotoEditorImage);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    private void addLayer(View content, ViewType type) {
        FrameLayout rootView = new FrameLayout(context);
        rootView.addView(content);
        rootView.setTag(type);
        rootView.setOnTouchListener(new LayerTouchListener(rootView, type));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Each layer here is a bare view, with no frame border or close button, unlike the
        // library, which inflates a layout that holds both.
        parentView.addView(rootView, params);
        parentView.setLastChildIndex(parentView.indexOfChild(rootView));
        added(rootView, type);
    }

    private void added(Object view, ViewType type) {
        addedViews.add(view);
        redoViews.clear();
        if (listener != null) listener.onAddViewListener(type, addedViews.size());
    }

    // Tap selects (and focuses) a layer, double tap asks to edit a text, one finger drags, two pinch.
    private class LayerTouchListener implements View.OnTouchListener {
        private final View rootView;
        private final ViewType type;
        private final GestureDetector tapDetector;
        private final ScaleGestureDetector scaleDetector;
        private float lastX, lastY;
        private boolean dragReset;

        LayerTouchListener(final View rootView, final ViewType type) {
            this.rootView = rootView;
            this.type = type;
            tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    parentView.setLastChildIndex(parentView.indexOfChild(rootView));
                    if (listener != null) listener.onFocusViewListener(rootView, type);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    TextView textView = rootView.findViewById(R.id.tvPhotoEditorText);
                    if (type == ViewType.TEXT && textView != null && listener != null) {
                        listener.onEditTextChangeListener(rootView, textView.getText().toString(), textView.getCurrentTextColor());
                    }
                    return true;
                }
            });
            // Pinch only scales the layer here, between 0.3 and 8 times; the library's multi-touch
            // listener also turns the layer with two fingers and uses its own scale limits.
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = Math.max(0.3f, Math.min(8f, rootView.getScaleX() * detector.getScaleFactor()));
                    rootView.setScaleX(scale);
                    rootView.setScaleY(scale);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // While drawing, touches go through to the brush view below.
            if (brushDrawingView.drawingEnabled) return false;
            tapDetector.onTouchEvent(event);
            if (type != ViewType.TEXT || isTextPinchZoomable) scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (listener != null) listener.onStartViewChangeListener(type);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && !dragReset) {
                        rootView.setTranslationX(rootView.getTranslationX() + event.getRawX() - lastX);
                        rootView.setTranslationY(rootView.getTranslationY() + event.getRawY() - lastY);
                    }
                    dragReset = false;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger left may be another one: the next move only takes up its place.
                    dragReset = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) listener.onStopViewChangeListener(type);
                    break;
            }
            return true;
        }
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brushDrawingView.drawingEnabled = brushDrawingMode;
        brushDrawingView.eraser = false;
    }

    public void setBrushSize(float size) {
        brushDrawingView.brushSize = size;
    }

    /** opacity in percent. */
    public void setOpacity(int opacity) {
        brushDrawingView.opacity = (int) (opacity / 100.0 * 255.0);
    }

    public void setBrushColor(int color) {
        brushDrawingView.brushColor = color;
    }

    public void setBrushEraserSize(float brushEraserSize) {
        brushDrawingView.eraserSize = brushEraserSize;
    }

    public void brushEraser() {
        brushDrawingView.drawingEnabled = true;
        brushDrawingView.eraser = true;
    }

    public boolean undo() {
        if (addedViews.isEmpty()) return false;
        Object last = addedViews.remove(addedViews.size() - 1);
        redoViews.add(last);
        ViewType type = show(last, false);
        if (listener != null) {
            listener.onRemoveViewListener(addedViews.size());
            listener.onRemoveViewListener(type, addedViews.size());
        }
        return true;
    }

    public boolean redo() {
        if (redoViews.isEmpty()) return false;
        Object next = redoViews.remove(redoViews.size() - 1);
        addedViews.add(next);
        ViewType type = show(next, true);
        if (listener != null) listener.onAddViewListener(type, addedViews.size());
        return true;
    }

    // Puts a layer or stroke back on the view or takes it off; returns its type.
    private ViewType show(Object item, boolean shown) {
        if (item instanceof View) {
            View view = (View) item;
            if (shown) parentView.addView(view);
            else parentView.removeView(view);
            parentView.setLastChildIndex(parentView.getChildCount() - 1);
            return (ViewType) view.getTag();
        }
        if (shown) brushDrawingView.restoreStroke(item);
        else brushDrawingView.removeStroke(item);
        return ViewType.BRUSH_DRAWING;
    }

    public void clearAllViews() {
        for (Object item : addedViews) {
            if (item instanceof View) parentView.removeView((View) item);
        }
        addedViews.clear();
        redoViews.clear();
        brushDrawingView.clearAll();
        parentView.setLastChildIndex(parentView.getChildCount() - 1);
    }

    public boolean isCacheEmpty() {
        return addedViews.isEmpty() && redoViews.isEmpty();
    }

    /**
     * Filters here are colour matrices on the source ImageView's colour filter, unlike the
     * library, which renders them with Android's media effects on a GL surface over the source.
     */
    public void setFilterEffect(PhotoFilter filter) {
        ImageView source = parentView.getSource();
        float[] matrix = filterMatrix(filter);
        if (matrix == null) source.clearColorFilter();
        else source.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
    }

    private static float[] filterMatrix(PhotoFilter filter) {
        ColorMatrix matrix = new ColorMatrix();
        switch (filter) {
            case AUTO_FIX:
                matrix.setSaturation(1.2f);
                matrix.postConcat(new ColorMatrix(contrast(1.15f)));
                break;
            case BLACK_WHITE:
                matrix.setSaturation(0);
                matrix.postConcat(new ColorMatrix(contrast(1.6f)));
                break;
            case BRIGHTNESS:
                return scale(1, 1, 1, 40);
            case CONTRAST:
                return contrast(1.4f);
            case GRAY_SCALE:
                matrix.setSaturation(0);
                break;
            case NEGATIVE:
                return new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0};
            case SATURATE:
                matrix.setSaturation(2);
                break;
            case SEPIA:
                return new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0};
            case TEMPERATURE:
                return scale(1.15f, 1, 0.85f, 0);
            case TINT:
                return scale(1.08f, 0.9f, 1.08f, 0);
            // Every filter not matched above, such as the distortion and two-tone filters the
            // library offers, gives null here, so the source is shown unfiltered instead of with
            // that effect.
            default:
                return null;
        }
        return matrix.getArray();
    }

    private static float[] scale(float r, float g, float b, float add) {
        return new float[]{r, 0, 0, 0, add, 0, g, 0, 0, add, 0, 0, b, 0, add, 0, 0, 0, 1, 0};
    }

    private static float[] contrast(float c) {
        float t = (1 - c) * 128;
        return scale(c, c, c, t);
    }

    /**
     * Draws the PhotoEditorView over the source image's area (the card) into a bitmap (with the
     * screen's watermark view over it, kept inside the card, when withWatermark), writes it to
     * imagePath as PNG and reports on the main thread.
     */
    public void saveAsFile(final String imagePath, SaveSettings saveSettings, final OnSaveListener onSaveListener, boolean withWatermark) {
        // Drawing, compressing and writing all run on the calling thread here, while the library
        // writes the file off the main thread; only the result is posted to the main thread.
        Exception failure = null;
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            ImageView source = parentView.getSource();
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-source.getLeft(), -source.getTop());
            if (!saveSettings.isTransparencyEnabled()) canvas.drawColor(Color.WHITE);
            parentView.draw(canvas);
            if (withWatermark) drawWatermark(canvas);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new java.io.IOException("PNG not written: " + imagePath);
            }
            if (saveSettings.isClearViewsEnabled()) clearAllViews();
        } catch (Exception e) {
            failure = e;
        }
        final Exception result = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == null) onSaveListener.onSuccess(imagePath);
            else onSaveListener.onFailure(result);
        });
    }

    private void drawWatermark(Canvas canvas) {
        View mark = parentView.getRootView().findViewById(R.id.waterMark);
        if (mark == null || mark.getWidth() == 0) return;
        int[] at = new int[2];
        int[] origin = new int[2];
        mark.getLocationInWindow(at);
        parentView.getLocationInWindow(origin);
        canvas.save();
        ImageView source = parentView.getSource();
        canvas.translate(Math.min(at[0] - origin[0], source.getRight() - mark.getWidth()),
                Math.min(at[1] - origin[1], source.getBottom() - mark.getHeight()));
        mark.draw(canvas);
        canvas.restore();
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean isTextPinchZoomable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean isTextPinchZoomable) {
            this.isTextPinchZoomable = isTextPinchZoomable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
