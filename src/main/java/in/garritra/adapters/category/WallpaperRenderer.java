/*
 * Wallpapers use the base thumbnail binding unchanged, and a tap shows a dialog for the template's
 * image path together with the template itself.
 */
package in.garritra.adapters.category;

import android.content.Context;

import in.garritra.models.Template;
import in.garritra.utils.Utils;
import in.garritra.viewholders.CategoryItemViewHolder;

public class WallpaperRenderer extends ItemRenderer {
    private Context context;

    public WallpaperRenderer(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onItemClick(Template item, int buttonId) {
        super.onItemClick(item, buttonId);
        // Action-button taps land here too, since the dispatcher passes any button id and this
        // method ignores it.
        Utils.showUrlDialog(this.context, item.getImagePath(),item);
    }

    @Override
    public void bindViewHolder(Template item, CategoryItemViewHolder holder) {
        super.bindViewHolder(item, holder);
    }
}
