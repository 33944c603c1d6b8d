/*
 * Handles status templates the same way the e-card renderer does. A negative button id opens the
 * editor with the category's record id and smsId, passing true as the last argument, and any other
 * value selects that row through the adapter. In selection mode it hides the action row and sizes
 * the premium badge to 35dp, inset by the thumbnail padding. It toggles only the selected icon and
 * leaves the thumbnail background as is.
 */
package in.garritra.adapters.category;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import in.garritra.models.Category;
import in.garritra.models.Template;
import in.garritra.utils.Utils;
import in.garritra.viewholders.CategoryItemViewHolder;

public class StatusRenderer extends ItemRenderer {
    private Context context;
    private CategoryAdapter callback;

    StatusRenderer(Context context, CategoryAdapter callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onItemClick(Template item, int buttonId) {
        super.onItemClick(item, buttonId);
    }

    @Override
    public void onItemClickWithParams(Template item, int buttonId, Object data) {
        super.onItemClickWithParams(item, buttonId, data);
        if (buttonId < 0) {
            if (data != null && (data instanceof Category)) {
                Category category = (Category) data;
                Utils.openEditorForItem(this.context, item, null, category.getRecordId(), category.smsId, true);
            }
        } else this.callback.selectItem(buttonId);
    }

    @Override
    public void bindViewHolder(Template item, CategoryItemViewHolder holder) {
        super.bindViewHolder(item, holder);
        if (this.callback != null && this.callback.selectable) {
            holder.actionLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(35.0F),Utils.dpToPx(35.0F));
            int margin = holder.thumbnail.getPaddingLeft();
            params.setMargins(margin, margin, margin, margin);
            holder.premiumIcon.setLayoutParams(params);
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            holder.selectedIcon.setVisibility(item != null && item.isSelected()?View.VISIBLE:View.INVISIBLE);
        }
    }
}
