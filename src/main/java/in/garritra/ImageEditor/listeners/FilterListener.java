package in.garritra.ImageEditor.listeners;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * Reports the filter picked in the filter strip.
 */
public interface FilterListener {
    /**
     * photoFilter is one of the photoeditor library's PhotoFilter values.
     */
    void onFilterSelected(PhotoFilter photoFilter);
}
