/*
 * Generic callback that receives the clicked item, typed by T.
 */
package in.garritra.listeners;

public interface ItemClickListener<T> {
    void onClick(T item);
}
