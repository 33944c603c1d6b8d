/*
 * Pages through a list of image URLs in a ViewPager. Each page is a CardView whose ImageView loads
 * its URL through Glide with circle-crop options and a spinner placeholder. instantiateItem builds
 * the page and adds it to the container, and destroyItem removes it. Because getItemPosition
 * returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages. removeImage relies on this
 * so later pages move down after a removal.
 */
package in.garritra.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import in.garritra.R;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Copy of the constructor's URLs, or null, which makes getCount 0.
     */
    private List<String> imageUrls;
    private Context context;
    private int cardWidth;

    public ImagePagerAdapter(final Context context, List<String> imageUrls, int cardWidth) {
        this.context = context;
        if (imageUrls != null) {
            this.imageUrls = new ArrayList<>(imageUrls);
        }
        this.cardWidth = cardWidth;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_content_cardview, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageContent);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);

        // Both image and card are full width with wrap-content height. The image is inset 5dp on
        // each side, and the card gets 4dp margins and is centered in its RelativeLayout parent.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
        int padding = Utils.dpToPx(5f);
        int margin = Utils.dpToPx(4f);

        imageParams.setMargins(padding, padding, padding, padding);
        // Adjusting view bounds lets the wrap-content height follow the loaded image's aspect
        // ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(imageParams);

        cardParams.setMargins(margin, margin, margin, margin);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        cardView.setLayoutParams(cardParams);

        // Each page gets its own spinner, so stopping one page's spinner leaves the others
        // running.
        final CircularProgressDrawable loadingSpinner = Utils.createLoadingSpinner(context);

        Glide.with(context).load(imageUrls.get(position)).
                apply(RequestOptions.placeholderOf(loadingSpinner)).apply(Utils.getCircleCropRequestOptions()).
                listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // On success the spinner is stopped and hidden. Returning
                                    // false still lets Glide place the image into the view.
                                    loadingSpinner.stop();
                                    loadingSpinner.setVisible(false, false);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }


                            }
                ).
                into(imageView);
        // The page must be added to the container here, and the view itself is returned as the
        // page key, which isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    public void removeImage(int position) {

        // Indexes at or past the end are ignored. With 3 URLs, removeImage(1) leaves 2 pages, and
        // the old page 2 becomes page 1.
        if (imageUrls != null && position < imageUrls.size()) {
            imageUrls.remove(position);
            notifyDataSetChanged();
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the inflated page root, so it must be a RelativeLayout for this cast.
        container.removeView((RelativeLayout) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (imageUrls != null)
            return imageUrls.size();
        return 0;
    }
}
