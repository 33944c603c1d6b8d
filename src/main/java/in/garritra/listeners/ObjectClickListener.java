/*
 * Untyped click callback; receivers must cast the Object item themselves.
 */
package in.garritra.listeners;

public interface ObjectClickListener {
    void onClick(Object item);
}
