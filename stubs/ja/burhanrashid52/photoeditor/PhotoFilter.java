/*
 * Stand-in for ja.burhanrashid52.photoeditor.PhotoFilter of the customised PhotoEditor fork (not
 * served): the filters PhotoEditor.setFilterEffect applies to the source image (as a colour matrix).
 */
package ja.burhanrashid52.photoeditor;

public enum PhotoFilter {
    /**
     * The library's enum also has filters such as GRAIN and VIGNETTE.
     */
    NONE, AUTO_FIX, BLACK_WHITE, BRIGHTNESS, CONTRAST, GRAY_SCALE, NEGATIVE, SATURATE, SEPIA, TEMPERATURE, TINT
}
