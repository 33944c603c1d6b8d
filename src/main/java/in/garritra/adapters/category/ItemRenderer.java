/*
 * Base for the per-collection renderers: it loads a template's thumbnail with Glide, or the
 * load-more image for the null footer entry, and shows or hides the premium badge. Its click
 * methods do nothing, so subclasses override only the ones they handle.
 */
package in.garritra.adapters.category;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import in.garritra.R;
import in.garritra.models.Template;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import in.garritra.viewholders.CategoryItemViewHolder;

public abstract class ItemRenderer {

    private Context context;

    public void bindViewHolder(Template item, CategoryItemViewHolder holder) {
        RequestBuilder<Drawable> requestBuilder ;
        RequestOptions requestOptions;

        // The footer image is center-cropped and real thumbnails are circle-cropped; both show the
        // loading drawable until ready.
        if (item == null) {
            requestBuilder = Glide.with(this.context).load(Integer.valueOf(R.drawable.load_more));
            requestOptions = Utils.getCenterCropRequestOptions();
        } else {
            requestBuilder = Glide.with(this.context).load(item.getThumbNail());
            requestOptions = Utils.getCircleCropRequestOptions();
        }
        requestBuilder.apply(requestOptions).apply(RequestOptions.placeholderOf(R.drawable.loading)).into(holder.thumbnail);


        // 8 is View.GONE and 0 is View.VISIBLE, so the badge shows only for a premium item type
        // while Settings2.isEnabled is false.
        int i2 = (item == null || !Utils.isPremium(item.type) || Settings2.isEnabled) ? 8 :0;
        holder.premiumIcon.setVisibility(i2);

    }

    public void onItemClick(Template item, int buttonId) {

    }

    public void onItemClickWithParams(Template item, int buttonId, Object data) {

    }

    public ItemRenderer(Context context) {
        this.context = context;

    }
}
