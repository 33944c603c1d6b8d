/*
 * Styles ViewPager pages as cards: the closer a page is to the pivot position, the taller it is
 * and the higher it sits.
 */
package in.garritra.Helpers;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CardPageTransformer implements ViewPager.PageTransformer {

    private int baseElevation;
    private int elevationRange;
    private float scale;
    private float pivot;

    public CardPageTransformer(int baseElevation, int raisingElevation, float smallerScale, float pivot) {
        this.baseElevation = baseElevation;
        this.elevationRange = raisingElevation;
        this.scale = smallerScale;
        this.pivot = pivot;
    }

    @Override
    public void transformPage(View page, float position) {
        // Example: with smallerScale 0.8, base elevation 2 and range 8, a distance of 0.5 gives
        // scaleY 0.9 and elevation 6. At distance 0 the page has full height and elevation 10, and
        // from 1 on it stays at 0.8 and 2. Elevation is set only on Lollipop and later, and only
        // the height is scaled.
        float distance = Math.abs(position - pivot);
        if (distance >= 1.0f) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setElevation(baseElevation);
            }
            page.setScaleY(scale);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setElevation(baseElevation + (1 - distance) * elevationRange);
            }

            float scaleFactor = 1.0f + (scale - 1.0f) * distance;
            page.setScaleY(scaleFactor);
        }
    }
}
