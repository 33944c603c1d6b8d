/*
 * Routes binding and taps of category items to one ItemRenderer per collection type, looked up by
 * the collection id. It holds the current category's id, name and position, set through
 * setCategory, and passes them with each tap. ECards and Status taps get them in a Category
 * object, while Sticker taps copy them into the tapped Template. For ECards and Status, the
 * hasSelection flag decides whether the renderer gets the row index to select or -1 to open the
 * item.
 */
package in.garritra.adapters.category;

import android.content.Context;

import in.garritra.models.Category;
import in.garritra.models.Template;
import in.garritra.enums.CollectionType;
import in.garritra.viewholders.CategoryItemViewHolder;

import java.util.HashMap;

public class ItemClickDispatcher {
    public int categoryId = -1;
    public String categoryName = "";
    public int categoryPosition;
    private boolean hasSelection;

    public ItemClickDispatcher(Context context, CategoryAdapter callback) {
        renderers.put(CollectionType.Wallpaper.value, new WallpaperRenderer(context));
        renderers.put(CollectionType.Stickers.value, new StickersRenderer(context));
        renderers.put(CollectionType.ECards.value, new ECardsRenderer(context, callback));
        renderers.put(CollectionType.Status.value, new StatusRenderer(context, callback));
    }


    /**
     * This is a field initializer, so it is filled before the constructor body runs even though it
     * is declared after it.
     */
    HashMap<Integer, ItemRenderer> renderers = new HashMap<>();


    public void handleClick(int collectionId, Template item, int buttonId, int itemId) {
        int selectionIndex = itemId;
        if (collectionId == CollectionType.ECards.value || collectionId == CollectionType.Status.value) {
            // without selection mode the item is opened directly instead of being selected
            if (!hasSelection)
                selectionIndex = -1;
            Category temp = new Category();
            temp.recordId = this.categoryId;
            temp.setName(this.categoryName);
            // The category position travels in the smsId field.
            temp.smsId = this.categoryPosition;
            renderers.get(collectionId).onItemClickWithParams(item, selectionIndex, temp);
        } else {
            if (collectionId == CollectionType.Stickers.value) {
                // The Template's own fields are overwritten, with the position stored as a string
                // in its price; StickersRenderer then reads the id and name back.
                item.categoryId = this.categoryId;
                item.setName(this.categoryName);
                item.setPrice(String.valueOf(this.categoryPosition));
            }
            renderers.get(collectionId).onItemClick(item, buttonId);
        }
    }

    public void bindItem(int collectionId, Template item, CategoryItemViewHolder holder) {
        renderers.get(collectionId).bindViewHolder(item, holder);
    }

    public void setCategory(int categoryId, String categoryName, int categoryPosition) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryPosition = categoryPosition;
    }

    public void setHasSelection(boolean hasSelection) {
        this.hasSelection = hasSelection;
    }


}
