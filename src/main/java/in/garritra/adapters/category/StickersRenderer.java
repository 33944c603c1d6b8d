/*
 * Sticker templates always hide the action row, and a tap opens the sticker collection screen at
 * position 0 for the category whose id and name the dispatcher copied into the template.
 */
package in.garritra.adapters.category;

import android.content.Context;
import android.view.View;

import in.garritra.models.Template;
import in.garritra.enums.CollectionType;
import in.garritra.utils.Utils;
import in.garritra.viewholders.CategoryItemViewHolder;

public class StickersRenderer extends ItemRenderer {
    private Context context;

    public StickersRenderer(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onItemClick(Template item, int buttonId) {
        super.onItemClick(item, buttonId);
        // Relies on handleClick having filled categoryId and name just before this call.
        Utils.openFragmentActivity(this.context, item.categoryId, item.getName(), CollectionType.Stickers.value,0);
    }

    @Override
    public void bindViewHolder(Template item, CategoryItemViewHolder holder) {
        super.bindViewHolder(item, holder);
        holder.actionLayout.setVisibility(View.GONE);
    }
}
