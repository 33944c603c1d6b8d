/*
 * Stand-in for the text alignment enum of the customised PhotoEditor fork (not served), which
 * CustomTextView.setAlignment takes.
 */
package ja.burhanrashid52.photoeditor;

public enum Alignment {
    Left, Center, Right
}
