/*
 * Supplies the Pack at a list position to the adapter and decorations.
 */
package in.garritra.listeners;

import in.garritra.models.Pack;

public interface SkuProvider {
    Pack getSkuAt(int position);
}
