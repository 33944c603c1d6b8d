package in.garritra.viewholders;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garritra.R;

/**
 * Section row of home_recycler_content: title, label and "view all" above either a message pager
 * with arrows or a horizontal template list. HomeAdapter and HomeRecyclerAdapter name some of the
 * same views differently.
 */
public class HomeViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView titleView;
    public TextView label;
    public View seeAllView;
    public View viewAll;
    public View moreButton;
    public View pagerContainer;
    public View contentView;
    public ViewPager viewPager;
    public View leftArrow;
    public View rightArrow;
    public RecyclerView recyclerView;

    public HomeViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.home_title);
        // The alias pairs (title/titleView, label/seeAllView, viewAll/moreButton,
        // pagerContainer/contentView) are the same views, so a change made through either name
        // shows on one view.
        titleView = title;
        label = (TextView) view.findViewById(R.id.home_label);
        // seeAllView is the label TextView, typed only as View.
        seeAllView = label;
        viewAll = view.findViewById(R.id.home_view_all);
        moreButton = viewAll;
        pagerContainer = view.findViewById(R.id.home_pager_container);
        contentView = pagerContainer;
        // The pager and the list are both looked up; which one a row shows is up to the binder.
        viewPager = (ViewPager) view.findViewById(R.id.home_pager);
        leftArrow = view.findViewById(R.id.home_left_arrow);
        rightArrow = view.findViewById(R.id.home_right_arrow);
        recyclerView = (RecyclerView) view.findViewById(R.id.home_recycler_list);
    }
}
