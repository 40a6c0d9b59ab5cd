/*
 * Backs a list view with Equipment records, reusing or inflating a row view and filling in its
 * name, description and purchase date. The name is colored with the primary color, which is read
 * once when the adapter is built.
 */
package com.pa.weatherapps.gear_database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pa.weatherapps.helpers.ColorPrefs;

import java.util.List;

import app.model.Equipment;
import app.res.LayoutRes;
import app.res.ResourceIds;

public class EquipmentAdapter extends BaseAdapter {

    private final Context context;
    private final int textColor;
    /**
     * An untyped List whose elements getItem casts to Equipment; any other element type fails
     * there with a ClassCastException.
     */
    private List items;

    EquipmentAdapter(Context context, List equipment) {
        this.context = context;
        items = equipment;
        textColor = ColorPrefs.getPrimaryColor(context);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; only a null view inflates a new one.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutRes.item_equipment, parent, false);
        }

        Equipment item = getItem(position);

        TextView nameView = view.findViewById(ResourceIds.equipment_name);
        TextView descriptionView = view.findViewById(ResourceIds.equipment_description);
        TextView dateView = view.findViewById(ResourceIds.equipment_date);

        nameView.setTextColor(textColor);

        dateView.setText(item.getPurchaseDate());
        nameView.setText(item.getName());
        descriptionView.setText(item.getDescription());

        return view;
    }

    @Override
    public Equipment getItem(int position) {
        return (Equipment) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
