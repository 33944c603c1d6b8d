/*
 * Stand-in for ja.burhanrashid52.photoeditor.ViewType of the customised PhotoEditor fork (not served):
 * the kinds of layer the editor reports to its OnPhotoEditorListener.
 */
package ja.burhanrashid52.photoeditor;

public enum ViewType {
    TEXT, IMAGE, STENCIL, STICKER, EMOJI, BRUSH_DRAWING
}
