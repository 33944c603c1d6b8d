/*
 * Builds the home screen's vertical list with one row per MessageCollection. bindHomeHolder fills
 * the title and label, then shows one of three things: a ViewPager of the section's messages with
 * arrow buttons, a horizontal RecyclerView of the templates of the matching Category, or neither.
 * The category is looked up through Utils.findItem only when the host activity is a MainActivity.
 * The row's "view all" control opens the section through Utils.openFragmentActivity, but only when
 * the hosting fragment is a HomeFragment.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.Activities.MainActivity;
import in.garritra.R;
import in.garritra.adapters.category.CategoryAdapter;
import in.garritra.enums.CollectionType;
import in.garritra.enums.EdgeMode;
import in.garritra.fragments.HomeFragment;
import in.garritra.models.Category;
import in.garritra.models.MessageCollection;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.Utils;
import in.garritra.viewholders.HomeViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each {@link MessageCollection} as a section of a vertical RecyclerView.
 * <ol>
 * <li>If the collection has messages, they are displayed in a {@link ViewPager}.</li>
 * <li>Otherwise the templates of its {@link Category} are displayed in a horizontal RecyclerView.</li>
 * </ol>
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter {


    /**
     * Copy of the caller's list. If the constructor gets null it stays null, and getItemCount then
     * reports 0.
     */
    private List<MessageCollection> sections;
    private Activity activity;
    /**
     * {@link Fragment} used to display {@link HomeRecyclerAdapter}
     */
    private Fragment fragment;
    /**
     * One decoration instance is shared by all category rows. All four of its spacings use the
     * zero-dp dimension.
     */
    private EdgeSpacingDecoration spacingDecoration;

    public HomeRecyclerAdapter(Activity activity, List<MessageCollection> sections, Fragment fragment) {
        this.activity = activity;
        if (sections != null) {
            this.sections = new ArrayList<>(sections);

        }
        spacingDecoration = new EdgeSpacingDecoration(this.activity, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);
        this.fragment = fragment;

    }

    /**
     * Fallback label: the enum constant's declared name.
     */
    private static String sectionTypeName(CollectionType type) {
        return type.name();
    }


    @Override
    public int getItemCount() {
        if (sections != null)
            return sections.size();

        return 0;
    }

    /**
     * There is only one row type, so viewType is not used. Inflating with the parent but
     * attachToRoot false gives the row layout params from the RecyclerView without adding it yet.
     */
    public HomeViewHolder createHomeHolder(ViewGroup viewGroup, int viewType) {


        View view = LayoutInflater.from(activity).inflate(R.layout.home_recycler_content, viewGroup, false);
        return new HomeViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHomeHolder((HomeViewHolder) viewHolder, position);

    }

    public void bindHomeHolder(final HomeViewHolder holder, final int position) {

        final MessageCollection section = sections.get(position);
        final Category category = (activity instanceof MainActivity) ? Utils.findItem(section.type, section.id) : null;
        // Concatenating with "" turns a null name into the text "null" instead of failing in
        // setText.
        holder.title.setText("" + section.name);
        // The section's own label is preferred. When it is null or empty, the CollectionType name
        // is used instead.
        String label = !Utils.isNullOrEmpty(section.label) ? section.label :
                sectionTypeName(section.type);

        if (!Utils.isNullOrEmpty(label))
            holder.label.setText("" + label);


        // A non-null message list, even an empty one, takes priority over the category templates.
        if (section.messages != null) {
            holder.pagerContainer.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
            // A new pager adapter is built on every bind. setSource gives it the fragment and the
            // section's name, type value and id.
            final MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(activity, section.messages, holder.viewPager);
            pagerAdapter.setSource(fragment, section.name, section.type.value, section.id);
            holder.viewPager.setAdapter(pagerAdapter);
            holder.leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // arrowScroll moves the pager one page in the given direction.
                    holder.viewPager.arrowScroll(View.FOCUS_LEFT);
                }
            });
            holder.rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
            });

            // A rebound holder drops the listener of its earlier section first.
            holder.viewPager.clearOnPageChangeListeners();
            // Arrow visibility changes only when a page is selected, so the arrows keep their
            // bound state until the first page change.
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    if (pagerAdapter != null) {

                        // With 4 pages, page 0 hides the left arrow and page 3 hides the right
                        // arrow. Pages 1 and 2 show both.
                        if (holder.viewPager.getCurrentItem() == 0) {
                            holder.leftArrow.setVisibility(View.GONE);
                        } else {
                            holder.leftArrow.setVisibility(View.VISIBLE);

                        }
                        if (holder.viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                            holder.rightArrow.setVisibility(View.GONE);
                        } else {
                            holder.rightArrow.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


        } else if (category != null) {
            holder.pagerContainer.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            // Each bind creates a new horizontal LinearLayoutManager, because a RecyclerView keeps
            // only one layout manager at a time.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            // The templates come from the Category looked up above, tagged with the section's type
            // value. addCategory then passes the category's record id, name and sms id to that
            // adapter.
            final CategoryAdapter categoryAdapter = new CategoryAdapter(activity, category.getTemplates(), section.type.value);
            categoryAdapter.addCategory(category.recordId, category.name, category.smsId);
            holder.recyclerView.setAdapter(categoryAdapter);
            holder.recyclerView.addItemDecoration(spacingDecoration);

        } else {
            // Neither a message list nor a category: both containers are hidden, leaving only the
            // title, label and view-all control.
            holder.pagerContainer.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
        }


        holder.viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a HomeFragment host opens anything; in any other host the tap does nothing.
                // Without a matching category, 1 is passed where the category's sms id would go.
                if (fragment != null && fragment instanceof HomeFragment) {

                    if (category != null)
                        Utils.openFragmentActivity(fragment.getActivity(), section.id, section.name, section.type.value, category.smsId);
                    else
                        Utils.openFragmentActivity(fragment.getActivity(), section.id, section.name, section.type.value, 1);

                }


            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHomeHolder(viewGroup, viewType);
    }


}
