/*
 * Backs a ListView of checkable rows where tapping a row toggles it and clears every other row.
 * Row text comes from items, while the count and getItem come from labels, so items and
 * selectedStates must be at least as long as labels. selectedStates holds an Integer 0 or 1 per
 * row and is the caller's own list; toggleItem changes it in place and getSelectedStates returns
 * it.
 */
package app.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.core.content.ContextCompat;

import com.pa.weatherapps.helpers.ColorPrefs;

import java.util.ArrayList;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;

public class SingleChoiceAdapter extends BaseAdapter {
    /**
     * ColorStateList picks the first matching state set. Pressed, checked and selected rows take
     * the primary color, and the empty set at the end covers every other state with the unchecked
     * color.
     */
    private final ColorStateList checkTint;
    private final Activity activity;
    private final ArrayList labels;
    private final ArrayList selectedStates;
    private final ArrayList items;

    private class ChoiceViewHolder {
        final CheckedTextView checkedText;

        ChoiceViewHolder(View view) {
            checkedText = view.findViewById(ResourceIds.choice_text);
            checkedText.setCheckMarkTintList(checkTint);
        }
    }

    public SingleChoiceAdapter(Activity activity, ArrayList items, ArrayList labels, ArrayList selectedStates, int normalTextColor, int activeColor) {
        this.activity = activity;
        this.items = items;
        this.labels = labels;
        this.selectedStates = selectedStates;
        ArrayList savedStates = new ArrayList();
        int primaryColor = ColorPrefs.getPrimaryColor(activity);
        checkTint = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_selected},
                new int[0]
        }, new int[]{primaryColor, primaryColor, primaryColor,
                ContextCompat.getColor(activity, ColorRes.choice_unchecked)});
        for(Object ignored : this.labels){
            savedStates.add(0);
        }
    }

    /**
     * Tapping a checked row clears it; tapping any other row sets it and zeroes the rest. For
     * example, [0,1,0] becomes [1,0,0] after tapping row 0, and [0,0,0] after tapping row 1.
     * notifyDataSetChanged redraws the other rows so their check marks follow the list.
     */
    private void toggleItem(int position, ChoiceViewHolder viewHolder, View view){
        if((int)selectedStates.get(position)==1){
            selectedStates.set(position,0);
            viewHolder.checkedText.setChecked(false);
        }else{
            selectedStates.set(position,1);
            viewHolder.checkedText.setChecked(true);
        }
        //also uncheck others
        for(int i=0; i<selectedStates.size(); i++){
            if(i!=position){
                selectedStates.set(i,0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        return (String) labels.get(position);
    }

    public ArrayList getSelectedStates() {
        return selectedStates;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Reuses the holder stored in the view's tag. Checked state and click listener are reset on
     * every call, because a recycled view still carries those of its previous row.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChoiceViewHolder viewHolder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(LayoutRes.choice_item, parent, false);
            viewHolder = new ChoiceViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChoiceViewHolder) view.getTag();
        }
        viewHolder.checkedText.setText((CharSequence) this.items.get(position));
        viewHolder.checkedText.setChecked(((int)selectedStates.get(position))==1);
        view.setOnClickListener(v->toggleItem(position, viewHolder, v));
        return view;
    }
}
