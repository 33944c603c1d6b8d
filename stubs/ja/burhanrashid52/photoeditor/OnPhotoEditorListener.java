/*
 * Stand-in for ja.burhanrashid52.photoeditor.OnPhotoEditorListener of the customised PhotoEditor
 * fork (not served): the callbacks PhotoEditor sends about its layers. onFocusViewListener is the
 * fork's own (a layer was tapped).
 */
package ja.burhanrashid52.photoeditor;

import android.view.View;

public interface OnPhotoEditorListener {

    void onFocusViewListener(View rootView, ViewType viewType);

    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
