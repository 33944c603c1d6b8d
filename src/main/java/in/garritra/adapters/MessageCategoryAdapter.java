/*
 * Lists the categories of one message collection by name. Tapping a title opens that category
 * through Utils, using openFragmentActivity when the category has a nonzero sms id and
 * openFragment otherwise. Both calls pass the collectionId of the hosting MessageCategoryFragment.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;
import in.garritra.fragments.MessageCategoryFragment;
import in.garritra.models.Category;
import in.garritra.utils.Utils;
import in.garritra.viewholders.MessageCategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link MessageCategoryAdapter} to show all {@link Category} items associated
 * with a message collection
 */
public class MessageCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Copy of the caller's list. If it was null, it stays null and getItemCount reports 0.
     */
    private List<Category> categories;
    private Activity activity;
    private Fragment fragment;

    public MessageCategoryAdapter(Activity activity, List<Category> categories, Fragment fragment) {
        this.activity = activity;
        if (categories != null) {
            this.categories = new ArrayList<>(categories);
        }
        this.fragment = fragment;
    }


    @Override
    public int getItemCount() {

        if (categories != null)
            return categories.size();

        return 0;
    }

    public MessageCategoryViewHolder createCategoryHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.message_category_content, viewGroup, false);
        return new MessageCategoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindCategoryHolder((MessageCategoryViewHolder) viewHolder, position);
    }

    public void bindCategoryHolder(MessageCategoryViewHolder categoryViewHolder, final int position) {

        final Category category = categories.get(position);
        categoryViewHolder.title.setText(category.getName());
        // Only the title view reacts to taps, not the whole row.
        categoryViewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any host other than a MessageCategoryFragment leaves the tap without effect.
                if (fragment != null && fragment instanceof MessageCategoryFragment) {
                    // A category with sms id 0 goes to openFragment. A category with sms id 3, for
                    // example, goes to openFragmentActivity with that id.
                    if (category.smsId != 0

                            ) {
                        Utils.openFragmentActivity(activity, category.getRecordId(),
                                category.name,
                                ((MessageCategoryFragment) fragment).collectionId, category.smsId);

                    } else
                        Utils.openFragment(activity, category.recordId, category.name, ((MessageCategoryFragment) fragment).collectionId);
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCategoryHolder(viewGroup, viewType);
    }

}
