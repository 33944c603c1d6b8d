/*
 * Enumerates nine tool kinds, from brush and text to filter and gallery.
 */
package in.garritra.ImageEditor.controller;

public enum  ToolType {
    BRUSH,
    Messages,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER,
    Layouts,
    Gallery
}
