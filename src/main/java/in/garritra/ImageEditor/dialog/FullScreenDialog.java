/*
 * Lets the user crop the editor's background image to a chosen aspect ratio. setImage must supply
 * the drawable before the dialog's view is created, because onViewCreated turns it into a bitmap
 * for the preview. Each tap on a SizeAdapter entry re-crops that original image with crop and
 * shows the result. Done passes the latest crop to the DialogListener; Back, or Done with no ratio
 * picked, only closes the dialog.
 */
package in.garritra.ImageEditor.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.garritra.ImageEditor.adapters.SizeAdapter;
import in.garritra.R;

/**
 * Crops the background to one of the ratios of R.array.sizeList ("W:H"), centred, and hands the
 * result back on Done.
 */
public class FullScreenDialog extends DialogFragment implements SizeAdapter.SizeSelectListener {

    private DialogListener listener;
    private Drawable image;
    /**
     * Latest crop, null until a ratio is picked; setImage resets it so a crop of an earlier image
     * is never handed back.
     */
    private Bitmap cropped;
    private ImageView preview;

    public interface DialogListener {
        /**
         * saveInCurrent is passed as true by every call in this dialog.
         */
        void onCropCompleted(Bitmap response, boolean saveInCurrent);
    }

    public FullScreenDialog() {
        // Required empty public constructor
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setImage(Drawable image) {
        this.image = image;
        cropped = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_full_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preview = view.findViewById(R.id.cropPreview);
        preview.setImageBitmap(toBitmap(image));
        RecyclerView sizes = view.findViewById(R.id.rvSizes);
        sizes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sizes.setAdapter(new SizeAdapter(getContext(), this));
        view.findViewById(R.id.back).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.done).setOnClickListener(v -> {
            if (cropped != null && listener != null) {
                listener.onCropCompleted(cropped, true);
            }
            dismiss();
        });
    }

    @Override
    public void onSizeSelected(String size) {
        // Cropping starts from the original drawable each time, not from the previous crop, so
        // picking 1:1 and then 16:9 gives a 16:9 cut of the whole image rather than of the square.
        Bitmap source = toBitmap(image);
        if (source == null) {
            return;
        }
        cropped = crop(source, size);
        preview.setImageBitmap(cropped);
    }

    /**
     * The largest centred part of the bitmap with the ratio "W:H".
     */
    static Bitmap crop(Bitmap source, String ratio) {
        String[] parts = ratio.split(":");
        float wanted = Float.parseFloat(parts[0].trim()) / Float.parseFloat(parts[1].trim());
        int width = source.getWidth();
        int height = source.getHeight();
        // Compares the source's ratio with the wanted one and trims the side that is too long.
        // E.g. 1000x500 with "1:1": 2.0 > 1.0, so width becomes 500, x = 250 and y = 0. For
        // 1000x1000 with "16:9": 1.0 is not above 1.78, so height becomes round(562.5) = 563 and y
        // = 218.
        if ((float) width / height > wanted) {
            width = Math.round(height * wanted);
        } else {
            height = Math.round(width / wanted);
        }
        int x = (source.getWidth() - width) / 2;
        int y = (source.getHeight() - height) / 2;
        // The floor of 1 keeps createBitmap from getting a zero width or height when rounding on a
        // very thin image gives 0.
        return Bitmap.createBitmap(source, x, y, Math.max(1, width), Math.max(1, height));
    }

    static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned directly, without drawing, so the crop is cut
        // from it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so the floor of 1 yields a 1x1 bitmap for
        // them.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is the one the editor shows, so its bounds are put back afterwards.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
