/*
 * Binds a list of Card models to RecyclerView rows, loading each card's image with Glide and
 * turning taps into listener calls. onBindViewHolder uses the full image path when the holder has
 * a primary button and the thumbnail otherwise, trims that path, wires up to three click targets
 * and then loads the image. addCard and addCards append to the adapter's own list and notify the
 * inserted positions. getItemViewType and onCreateViewHolder choose between a progress row and a
 * card row.
 */
package in.garritra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import in.garritra.Garritra;
import in.garritra.R;
import in.garritra.models.Card;
import in.garritra.utils.Utils;
import in.garritra.viewholders.ProgressViewHolder;
import in.garritra.viewholders.ExploreCardViewHolder;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for explore cards. Every click reports the card to the listener after
 * stamping an action code: 0 for primary, 1 for secondary and 55 for the whole item.
 */
public class ExploreCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = ExploreCardAdapter.class.getSimpleName();
    /**
     * Layout inflated for every card row in onCreateViewHolder.
     */
    int layoutResId;
    /**
     * Together with loaderViewType (0) and itemViewType (1), this decides in getItemViewType
     * whether the last position is drawn as a progress row.
     */
    private boolean showLoader = false;
    private int loaderViewType = 0;
    private int itemViewType = 1;
    /**
     * Adapter-owned list. The constructor copies the caller's list into a new ArrayList, so later
     * changes to the caller's list do not reach the adapter.
     */
    private List<Card> cards = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;

    public ExploreCardAdapter(Context context, int resId, List<Card> cards, ItemClickListener listener) {
        this.context = context;
        this.layoutResId = resId;
        // With a null list, cards stays empty, so addCards can still append the pages that
        // come later.
        if (cards != null)
            this.cards = new ArrayList<>(cards);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (cards != null)
            return cards.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ExploreCardViewHolder) {

            final Card card = cards.get(position);
            final ExploreCardViewHolder viewHolder = (ExploreCardViewHolder) holder;
            // Holders with a primary button show the full card image, and the others show the
            // thumbnail.
            String cardPath = viewHolder.primaryButton != null ? card.cardPath : card.cardThumbPath;
            // Keep only the part starting at the last "https"
            if (cardPath.contains("https")) {
                int httpsIndex = cardPath.lastIndexOf("https");
                cardPath = cardPath.substring(httpsIndex);
            }

            // Tapping the secondary button stamps record id 1 on the bound Card before reporting
            // it. The listener tells which control was tapped only from that id, which stays on
            // the card until the next tap.
            if (viewHolder.secondaryButton != null) {
                viewHolder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            card.setRecordId(1);
                            listener.onItemClick(card);
                        }
                    }
                });
                Glide.with(Garritra.getInstance()).load(cardPath).apply(Utils.getFitCenterRequestOptions()).
                        apply(RequestOptions.placeholderOf(R.drawable.loading)).into(viewHolder.image);

            }

            if (viewHolder.primaryButton != null) {
                viewHolder.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            card.setRecordId(0);
                            listener.onItemClick(card);
                        }
                    }
                });

            }
            // A tap on the whole row stamps 55. The same Card instance is passed for every target,
            // so only the last stamp is visible.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        card.setRecordId(55);
                        listener.onItemClick(card);
                    }
                }
            });


            // The image is loaded with fit-center options from Utils and the loading drawable as
            // placeholder. It runs for every card holder, whether or not it has buttons.
            Glide.with(Garritra.getInstance()).load(cardPath).apply(Utils.getFitCenterRequestOptions()).
                    apply(RequestOptions.placeholderOf(R.drawable.loading)).into(viewHolder.image);
        }


    }

    /**
     * Null items are ignored. A new card goes to index size - 1 after the add, so with 3 cards it
     * is inserted and notified at index 3.
     */
    public void addCard(Card item) {
        if (item != null) {
            cards.add(item);
            notifyItemInserted(cards.size() - 1);
        }
    }

    public void addCards(List<Card> items) {
        Logger.log(logTag, "Adding all items " + (items == null ? 0 : items.size()));
        // Before appending, the two current last rows are rebound so getItemViewType is asked
        // again for them. With 5 cards, positions 4 and 3 are refreshed. Fewer than two rows skip
        // this step.
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 1);
            notifyItemChanged(getItemCount() - 2);
        }
        // Each item goes through addCard, so nulls in the page are skipped and every insert is
        // notified on its own.
        if (items != null && items.size() > 0) {
            for (Card card : items) {
                addCard(card);
            }
        }

    }


    @Override
    public int getItemViewType(int position) {
        // With 10 cards and showLoader set, position 9 gets type 0 and positions 0 to 8 get type
        // 1.
        return (position == cards.size() - 1 && showLoader) ? loaderViewType : itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewLoading = LayoutInflater.from(Garritra.getInstance()).inflate(R.layout.progress_content, parent, false);

        // viewType is passed through getItemViewType as if it were a position. The progress view
        // is inflated on every call even when a card holder is returned.
        if (getItemViewType(viewType) == loaderViewType)
            return new ProgressViewHolder(viewLoading);
        View viewDefault = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new ExploreCardViewHolder(viewDefault);

    }

    /**
     * Receives the tapped Card. Its record id (0, 1 or 55) tells which target was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(Card card);


    }


}
