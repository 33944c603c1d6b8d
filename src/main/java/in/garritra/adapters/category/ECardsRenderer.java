/*
 * Draws e-card templates in a category list and handles taps on them. A negative button id, which
 * the dispatcher sends when selection mode is off, opens the editor for the template with the
 * category's record id and its smsId. Any other value is taken as a row index and passed to the
 * adapter's selectItem. In selection mode the action row is hidden, and the card shows either the
 * selected icon on a green background or the theme's normal touch background.
 */
package in.garritra.adapters.category;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import in.garritra.R;
import in.garritra.models.Category;
import in.garritra.models.Template;
import in.garritra.utils.Utils;
import in.garritra.viewholders.CategoryItemViewHolder;

public class ECardsRenderer extends ItemRenderer {
    private Context context;
    CategoryAdapter callback;

    ECardsRenderer(Context context, CategoryAdapter callback) {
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
        // Here buttonId carries the row index, not which button was tapped.
        if (buttonId < 0) {
            if (data != null && (data instanceof Category)) {
                Category category = (Category) data;
                Utils.openEditorForItem(this.context, item, null, category.getRecordId(), category.smsId, false);
            }
        } else if (this.callback != null) {
            this.callback.selectItem(buttonId);
        }
    }

    @Override
    public void bindViewHolder(Template item, CategoryItemViewHolder holder) {
        super.bindViewHolder(item, holder);
        if (this.callback != null && this.callback.selectable) {
            holder.actionLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(35.0F), Utils.dpToPx(35.0F));
            // The premium icon is sized 35dp square and inset on all sides by the thumbnail's left
            // padding.
            int margin = holder.thumbnail.getPaddingLeft();
            params.setMargins(margin, margin, margin, margin);
            holder.premiumIcon.setLayoutParams(params);
            // The null footer tile is never marked selected.
            if (item != null && item.isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.thumbnail.setBackgroundResource(R.color.green_gradient_start);
                // Returning early skips the reset below, which would otherwise replace the green
                // background.
                return;
            }
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            TypedValue outValue = new TypedValue();
            this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            holder.thumbnail.setBackgroundResource(outValue.resourceId);
        }
    }
}
