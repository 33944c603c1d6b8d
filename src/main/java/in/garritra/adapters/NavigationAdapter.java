/*
 * Feeds an ExpandableListView used as a navigation menu. Each group is a title key in a
 * LinkedHashMap of Category lists, and groupTitles holds those keys in map order so a group
 * position maps to its title. A group with a null list is a fixed menu entry drawn with an icon
 * chosen by position, and position 2 can show a notification badge. A group with categories shows
 * a drop arrow and expands to category names. updateCategories rebuilds the map with the fixed
 * entries first and the given categories after them, then rebuilds groupTitles.
 */
package in.garritra.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garritra.Helpers.PreferenceHelper;
import in.garritra.R;
import in.garritra.models.Category;
import in.garritra.utils.Settings2;
import in.garritra.utils.StringUtils;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NavigationAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Filled as a LinkedHashMap so iteration order, and therefore group order, follows insertion
     * order.
     */
    private HashMap<String, List<Category>> categories;
    /**
     * Index i is the title of group i. It must be rebuilt whenever the map changes, or positions
     * point to the wrong groups.
     */
    private List<String> groupTitles;
    PreferenceHelper preferenceHelper;


    public NavigationAdapter(Context context, HashMap<String, List<Category>> listDataChild) {
        this.context = context;
        preferenceHelper = new PreferenceHelper();
        if (listDataChild != null) {
                   // The constructor takes only the given map, without the fixed entries. With
                   // null input, both fields stay null and getGroupCount reports 0.
                   categories = new LinkedHashMap<String, List<Category>>(listDataChild);
        groupTitles = new ArrayList<String>();
        for (Map.Entry<String, List<Category>> category : categories.entrySet()) {
            groupTitles.add(category.getKey());
        }

        }

    }

    /**
     * Icons for positions 0 to 5 match the fixed entries in populateCategories. Any other position
     * gets 0.
     */
    private int getGroupIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.ic_shop_white;
            case 1:
                return R.drawable.stickers;
            case 2:
                return R.mipmap.notification;
            case 3:
                return R.drawable.disclaimer;
            case 4:
                return R.drawable.rate_my_app;
            case 5:
                return R.drawable.share;
            default:
                return 0;
        }


    }

    private void populateCategories(HashMap<String, List<Category>> listDataChild) {
        // Fixed menu entries come first, followed by the given categories
        categories = new LinkedHashMap<String, List<Category>>();
        // The first entry's title depends on Settings2.isEnabled, while its icon does not.
        categories.put(Settings2.isEnabled ? "Info" : "Premium", null);
        categories.put("My Stickers", null);
        categories.put("Notifications", null);
        categories.put("Terms & Conditions", null);
        categories.put("Rate App", null);
        categories.put("Share", null);
        categories.put("Share", null);
        // The categories follow the fixed keys, from position 6 on, where getGroupIcon returns 0.
        // A category key equal to a fixed title replaces that entry's null value and keeps its
        // earlier position.
        categories.putAll(listDataChild);

    }

    public void updateCategories(HashMap<String, List<Category>> newCategories) {

        if (newCategories != null && newCategories.size() > 0) {
            Utils.log("ExpandableListeCategory", "" + newCategories.size());
            // With more than two groups, the group at position 2 is removed from both the map and
            // the title list and observers are told. For example, [Premium, My Stickers,
            // Notifications, ...] loses "Notifications" first. The whole map is then replaced
            // anyway.
            if (categories != null && categories.size() > 2) {
                categories.remove(groupTitles.get(2));
                groupTitles.remove(2);
                notifyDataSetChanged();
            }
            populateCategories(newCategories);
            // The title list is rebuilt from the new map so positions match the new group order.
            groupTitles = new ArrayList<String>();
            for (Map.Entry<String, List<Category>> category : categories.entrySet()) {
                groupTitles.add(category.getKey());
            }

            notifyDataSetChanged();
        }


    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Only called for groups that have a list. Fixed entries report 0 children, so no child of
        // theirs is asked for.
        return categories.get(groupTitles.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Category category = (Category) getChild(groupPosition, childPosition);

        // A recycled row is reused. A new one is inflated without a parent.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.nav_list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(category.getName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Fixed entries, whose value is null, have no children.
        if (categories != null && categories.get(groupTitles.get(groupPosition)) != null)
            return categories.get(groupTitles.get(groupPosition)).size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (groupTitles != null)
            return groupTitles.size();
        else
            return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = groupTitles.get(groupPosition);
        List<Category> catgeories = this.categories.get(groupTitles.get(groupPosition));
        // The key is shown in title case. Lookups still use the raw key.
        String toTitleCase = StringUtils.toTitleCase(headerTitle);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.nav_list_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(toTitleCase);
        ImageView mView = (ImageView) convertView.findViewById(R.id.nav_menu_icon);
        TextView noty = (TextView) convertView.findViewById(R.id.badge);
        RelativeLayout notyHolder = (RelativeLayout) convertView.findViewById(R.id.badge_holder);
        // The badge is hidden first so a recycled header does not keep another group's badge.
        notyHolder.setVisibility(View.GONE);

        if (catgeories == null) {
            mView.setVisibility(View.VISIBLE);
            int groupIcon = getGroupIcon(groupPosition);
            mView.setImageResource(groupIcon);
            // Position 2 is the notifications entry. A stored count of 3 shows the badge with "3",
            // while 0 leaves it hidden.
            if (groupPosition == 2) {

                int notiCount = preferenceHelper.getNotificationCount();
                if (notiCount > 0) {
                    notyHolder.setVisibility(View.VISIBLE);
                    noty.setText(String.valueOf(notiCount));
                }

            }

        } else {
            // Groups with category lists show the drop arrow instead of a position icon.
            mView.setImageResource(R.drawable.ic_arrow_drop);
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change whenever updateCategories reorders or removes
        // groups.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        super.registerDataSetObserver(dataSetObserver);
    }

}
