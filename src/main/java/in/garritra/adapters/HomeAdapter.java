/*
 * Shows each Category as a titled row that holds its own horizontal RecyclerView of the category's
 * templates, driven by a CategoryAdapter. Every bind builds a fresh inner adapter and layout
 * manager for the row. The row's more button opens that category through the host fragment, but
 * only when the host is a CategoryFragment. The same recordId, name and smsId reach both the more
 * button and the inner adapter.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;
import in.garritra.adapters.category.CategoryAdapter;
import in.garritra.fragments.CategoryFragment;
import in.garritra.models.Category;
import in.garritra.viewholders.HomeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    private List<Category> categories;
    private Activity activity;
    /**
     * This value is handed unchanged to every inner CategoryAdapter.
     */
    private int collectionId;
    private android.support.v4.app.Fragment fragment;

    public HomeAdapter(Activity activity, List<Category> categories, int collectionId, android.support.v4.app.Fragment fragment) {

        this.activity = activity;
        if (categories != null) {
            this.categories = new ArrayList<>(categories);
        }
        this.collectionId=collectionId;
        this.fragment=fragment;

    }

    @Override
    public int getItemCount() {
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }

    public HomeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_recycler_content, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HomeViewHolder) holder, position);
    }

    public void bindViewHolder(HomeViewHolder holder, final int position) {
        final Category category = categories.get(position);
        // The see-all and content views are hidden on every bind, so recycled rows never show
        // them.
        holder.seeAllView.setVisibility(View.GONE);
        holder.titleView.setText(category.getName());
        holder.contentView.setVisibility(View.GONE);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a CategoryFragment host reacts to the tap. Any other fragment, or none,
                // ignores it.
                if(fragment!=null&&fragment instanceof CategoryFragment){
                    ((CategoryFragment)fragment).openFragment(category.recordId,category.name,category.smsId);
                }

            }
        });
        // A new adapter for each bind means a recycled row never shows the previous category's
        // templates. The cost is rebuilding the inner list every time the row scrolls into view.
        CategoryAdapter adapter=new CategoryAdapter(activity,category.getTemplates(),collectionId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(adapter);
        // This runs after setAdapter and gives the inner adapter the same id, name and smsId that
        // the more button uses.
        adapter.addCategory(category.recordId,category.name,category.smsId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
