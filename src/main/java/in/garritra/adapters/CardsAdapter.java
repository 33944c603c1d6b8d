/*
 * Shows a grid of image URLs, loading each one with Glide, and reports clicks to an optional
 * ObjectClickListener. A tap on the delete button reports the card's URL string, and a tap on the
 * image reports the card's current adapter position. The list is copied when the adapter is built
 * and replaced by updateList. removeItem and removeItemAt shrink the list in place and animate
 * only the removed slot. Without a listener, clicks do nothing.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import in.garritra.R;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.utils.Utils;
import in.garritra.viewholders.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter {
    /**
     * This is a private copy, so later changes to the caller's list do not show here. It stays
     * null when the constructor gets null, until updateList receives a non-empty list.
     */
    private List<String> items;
    private Activity activity;
    /**
     * When false, the delete button gets the delete_white image. The delete container is shown in
     * both cases.
     */
    private boolean deletable;
    private ObjectClickListener listener;
    private final String tag="MyCardsAdapter";

    public CardsAdapter(Activity activity, List<String> items, boolean deletable) {

        this.activity = activity;
        this.deletable=deletable;
        if(items!=null){
            this.items = new ArrayList<>(items);
        }

    }

    @Override
    public int getItemCount() {
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    public GridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.grid_content, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GridViewHolder) holder,position);
    }
    public void setListener(ObjectClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(final GridViewHolder holder, final int position) {
        final String item = items.get(position);
        // Visibility is set on every bind so a recycled holder never keeps an older state.
        // deletable only changes the icon, not whether the button appears.
        holder.deleteContainer.setVisibility(View.VISIBLE);
        if(!deletable){
            holder.deleteButton.setImageResource(R.drawable.delete_white);
        }
        // A new spinner is made for each bind and serves as Glide's placeholder until the image
        // arrives.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(activity);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        // This reports the URL captured at bind time. A listener can pass it back to removeItem,
        // which finds the card by value rather than by a position that may have shifted.
        holder.deleteButton.setOnClickListener(v->notifyItemClick(item));
        // The holder reports its current position, so a click after removals still finds its
        // card.
        holder.imageView.setOnClickListener(v->notifyPositionClick(holder.getAdapterPosition()));
        Glide.with(activity).load(item)
                .apply(RequestOptions.placeholderOf(circularProgressDrawable))
                .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstRun) {
                            // Once the image is ready, the spinner is stopped and hidden.
                            // Returning false lets Glide put the drawable into the view itself.
                            circularProgressDrawable.stop();
                            circularProgressDrawable.setVisible(false,false);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's normal handling, so
                            // any error drawable it has still applies.
                            return false;
                        }
                    })
                .into(holder.imageView);

    }

    void notifyItemClick(String item){
        if(listener!=null){
            listener.onClick(item);
        }
    }

    /**
     * A null or empty list is ignored, so this call cannot clear the grid. A non-empty list is
     * copied and the whole grid is redrawn.
     */
    public void updateList(List<String> templates) {
        Utils.log(tag,"Updating List "+(templates!=null?templates.size():0));
        if (templates != null&&templates.size()>0) {
            this.items = new ArrayList<>(templates);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * Only the first matching URL is removed. For example, with ["a","b","a"], removing "a"
     * deletes index 0 and animates slot 0, and the second "a" stays.
     */
    public void removeItem(String url) {
        if(url!=null&&items!=null){
            int index=items.indexOf(url);
            if(index>=0){
                items.remove(index);
                notifyItemRemoved(index);
                Utils.log(tag,"item removed "+index);
            }
        }
    }

    void notifyPositionClick(int position){
        if(listener!=null){
            listener.onClick(position);
        }
    }

    /**
     * A position at or past the end is ignored. After a removal, every later card moves down one
     * place.
     */
    public void removeItemAt(int position) {
        Utils.log(tag,"item to be removed "+position);
        if(items!=null&&position<items.size()){
            items.remove(position);
            notifyItemRemoved(position);
            Utils.log(tag,"item removed "+position);
        }

    }
}
