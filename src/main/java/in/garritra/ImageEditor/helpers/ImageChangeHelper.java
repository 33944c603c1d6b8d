/*
 * Holds a MaskableFrameLayout and applies or clears its mask. setMask does nothing until
 * setMaskLayout has supplied the layout.
 */
package in.garritra.ImageEditor.helpers;

import android.widget.ImageView;

import ja.burhanrashid52.photoeditor.MaskableFrameLayout;

public class ImageChangeHelper {

    private final String tag = "ImageChangeHelper";
    private MaskableFrameLayout maskLayout;
    private ImageView imageView;

    public void setMask(int res){
        if(maskLayout!=null) {
            // Any negative value clears the mask, for example -1. Zero and positive values are
            // passed on as a resource id.
            if (res < 0) {
                maskLayout.setMask(null);
            } else {
                maskLayout.setMask(res);
            }
        }
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setMaskLayout(MaskableFrameLayout maskLayout) {
        this.maskLayout = maskLayout;
    }
}
