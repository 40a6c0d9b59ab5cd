/*
 * Feeds an ExpandableListView with one group row per category and one child row per mileage
 * record. Groups come in as ItemGroup objects whose items are cast to Place. Every displayed
 * distance goes through UnitUtils.convertValue and formatNumber, and the current unit system
 * chooses the label string. Group rows sum the converted values of their children, show the record
 * count, and switch the chevron with the expansion state.
 */
package com.pa.weatherapps.mileage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.UnitUtils;

import java.util.List;

import app.model.ItemGroup;
import app.model.Place;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.Strings;

/**
 * Expandable list adapter for mileage records grouped by category.
 * Parent rows show the category name, entry count and total mileage; child rows show
 * individual record details (name, mileage value, and date).
 */
public class MileageListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<ItemGroup> groups;
    /**
     * Read once at construction, so a color preference change shows only after the activity builds
     * a new adapter.
     */
    private final int accentColor;

    MileageListAdapter(Context context, List<ItemGroup> maps) {
        this.context = context;
        this.groups = maps;
        this.accentColor = ColorPrefs.getPrimaryColor(context);
    }

    @Override
    public Place getChild(int groupPosition, int childPosition) {
        // Group items are cast to Place; an item of any other type would throw ClassCastException
        // here.
        return (Place) groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public ItemGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLast, View view, ViewGroup parent) {
        View childView;
        // Recycled rows are reused; new rows are inflated with attachToRoot false because the list
        // attaches them itself.
        if (view != null) {
            childView = view;
        } else {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            childView = li.inflate(LayoutRes.item_mileage_child, parent, false);
        }

        Place item = getChild(groupPosition, childPosition);

        TextView tvItemTitle = childView.findViewById(ResourceIds.tv_item_name);
        tvItemTitle.setText(item.getName());

        TextView tvMileage = childView.findViewById(ResourceIds.tv_item_value);
        // The unit system decides the label: 1 uses the first-unit string, and any other value
        // uses the second-unit string.
        String value = UnitUtils.formatNumber(UnitUtils.convertValue(context, item));
        if (UnitUtils.getUnitSystem(context) == 1) {
            tvMileage.setText(context.getString(Strings.child_value_first_unit, value));
        } else {
            tvMileage.setText(context.getString(Strings.child_value_second_unit, value));
        }

        TextView tvMileageDate = childView.findViewById(ResourceIds.tv_item_date);
        // The record's address field holds its date text.
        tvMileageDate.setText(item.getAddress());

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean expanded, View view, ViewGroup parent) {
        View groupView;
        if (view != null) {
            groupView = view;
        } else {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            groupView = li.inflate(LayoutRes.item_mileage_group, parent, false);
        }

        ItemGroup group = getGroup(groupPosition);

        // The header total sums the same converted values the child rows show, so it matches their
        // displayed figures.
        double totalMileage = 0.0;
        for (Object item : group.getItems()) {
            totalMileage += UnitUtils.convertValue(context, (Place) item);
        }

        TextView tvGroupTitle = groupView.findViewById(ResourceIds.tv_group_title);
        tvGroupTitle.setTextColor(accentColor);
        // The title shows the category with its record count, for example "Work (3)".
        tvGroupTitle.setText(String.format("%s (%s)", group.getTitle(), group.getItems().size()));

        TextView tvGroupMileage = groupView.findViewById(ResourceIds.tv_group_total);
        tvGroupMileage.setTextColor(accentColor);
        if (UnitUtils.getUnitSystem(context) == 1) {
            tvGroupMileage.setText(context.getString(Strings.group_total_first_unit, UnitUtils.formatNumber(totalMileage)));
        } else {
            tvGroupMileage.setText(context.getString(Strings.group_total_second_unit, UnitUtils.formatNumber(totalMileage)));
        }

        ImageView imgChevron = groupView.findViewById(ResourceIds.iv_group_indicator);
        // The icon swaps with the expansion state, and both icons get the accent tint.
        if (expanded) {
            imgChevron.setImageResource(DrawableRes.ic_collapse);
            imgChevron.setColorFilter(accentColor);
        } else {
            imgChevron.setImageResource(DrawableRes.ic_expand);
            imgChevron.setColorFilter(accentColor);
        }

        return groupView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so a child's id is its index within the group, and a group's id is
        // its index in the list.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list's child-click listener to fire.
        return true;
    }
}
