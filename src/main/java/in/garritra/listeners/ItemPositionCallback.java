/*
 * Generic callback that receives an item together with its int position.
 */
package in.garritra.listeners;

public interface ItemPositionCallback<T> {
    void onItemPosition(T item, int pos);
}
