/*
 * Shows the templates of one collection as cards, followed by a null entry drawn as a "load more"
 * tile that opens the full category. Binding and clicks are handed to an ItemClickDispatcher,
 * which picks a renderer by collection id. Card taps send button 0 and action-button taps send
 * button 1, both with the row index. In selection mode, renderers of some collections call back
 * into selectItem, which keeps one selected index and flips the Template's selected flag so
 * renderers can draw it. Until addCategory is called, the dispatcher holds category id -1 and an
 * empty name.
 */
package in.garritra.adapters.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import in.garritra.R;
import in.garritra.models.Template;
import in.garritra.utils.Utils;
import in.garritra.viewholders.CategoryItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private final String tag = "MultipleCategoryAdapter";
    public boolean selectable;
    /**
     * Index into items of the selected Template, or -1 for none.
     */
    private int selectedIndex = -1;
    private Context context;
    private List<Template> items;
    /**
     * Set by enableFooter and never cleared; it only affects rows bound after it is set.
     */
    private boolean footerEnabled;
    /**
     * Chooses the renderer in the dispatcher and is passed on with every click.
     */
    private int collectionId;
    private ItemClickDispatcher dispatcher;

    public CategoryAdapter(Context context, List<Template> items, int collectionId) {
        this.context = context;
        if (items != null) {
            this.items = new ArrayList<>(items);
            // trailing null entry is shown as the "load more" tile
            this.items.add(null);
        }
        this.collectionId = collectionId;
        dispatcher = new ItemClickDispatcher(this.context, this);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public CategoryItemViewHolder createHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.category_content_layout, parent, false);
        return new CategoryItemViewHolder(v);
    }

    public void addCategory(int categoryId, String name, int smsId) {
        if (dispatcher != null) {
            dispatcher.setCategory(categoryId, name, smsId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryItemViewHolder) holder, position);
    }

    public void bindItem(final CategoryItemViewHolder holder, final int which) {
        // Null only for the trailing load-more tile.
        final Template item = items.get(which);
        if (item == null) {
            holder.actionLayout.setVisibility(View.GONE);
        }
        // The card wraps its width and fills the height, with 2dp side margins, 5dp top and bottom
        // margins, and 2dp thumbnail padding.
        if (footerEnabled) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            holder.container.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            linearParams.setMargins(Utils.dpToPx(2.0F), Utils.dpToPx(5.0F), Utils.dpToPx(2.0F), Utils.dpToPx(5.0F));

            holder.cardLayout.setLayoutParams(linearParams);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

            holder.thumbnail.setLayoutParams(layoutParams);
            int padding = Utils.dpToPx(2.0F);
            holder.thumbnail.setPadding(padding, padding, padding, padding);
        }
        dispatcher.bindItem(collectionId, item, holder);

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    // The load-more tile opens the category with the values last given to
                    // addCategory.
                    Utils.openFragmentActivity(CategoryAdapter.this.context, CategoryAdapter.this.dispatcher.categoryId, CategoryAdapter.this.dispatcher.categoryName, CategoryAdapter.this.collectionId, CategoryAdapter.this.dispatcher.categoryPosition);
                } else {
                    CategoryAdapter.this.dispatcher.handleClick(CategoryAdapter.this.collectionId, item, 0, which);

                }
            }
        });
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryAdapter.this.dispatcher.handleClick(CategoryAdapter.this.collectionId, item, 1, which);
            }
        });

    }

    /**
     * Replaces the list as given; unlike the constructor it appends no null load-more entry, and
     * it resets the selected index to none. A null argument is ignored.
     */
    public void setItems(List<Template> items) {
        if (items != null) {
            this.selectedIndex = -1;
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }
    }


    /**
     * Renderers read the public flag directly, while the dispatcher's copy decides whether ECards
     * and Status taps select the item or open it.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (this.dispatcher != null) {
            this.dispatcher.setHasSelection(selectable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public Template getSelectedItem() {
        int index = this.selectedIndex;
        if (this.items != null) {
            // Returns null for -1 and for an index past the end, such as index 5 in a 5-item list.
            if (this.items == null || this.items.size() <= index) {
                return null;
            }
            if (index >= 0) {
                return this.items.get(index);
            }
        }
        return null;
    }

    public void enableFooter() {
        this.footerEnabled = true;
    }

    // toggles selection: selecting the already selected item clears it
    public void selectItem(int index) {
        // With item 2 selected, selectItem(2) unmarks 2 and leaves none selected, while
        // selectItem(4) unmarks 2 and marks 4.
        if (this.selectedIndex >= 0) {
            this.items.get(this.selectedIndex).setSelected(false);
            notifyItemChanged(this.selectedIndex);
        }
        if (this.selectedIndex == index) {
            this.selectedIndex = -1;
            return;
        }
        this.selectedIndex = index;
        this.items.get(this.selectedIndex).setSelected(true);
        notifyItemChanged(this.selectedIndex);
    }
}
