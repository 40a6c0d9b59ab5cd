/*
 * Lets the user reorder a list of entries and choose which ones are enabled. labels and values are
 * parallel lists kept in the same order, and selectedValues holds the checked values. The up and
 * down buttons swap the same index in both lists and notify the RecyclerView of the move, while
 * the checkbox adds or removes the row's value. getLabels, getValues and getSelectedValues return
 * the current order, the last listing only checked values in display order.
 */
package app.ui;

import app.res.LayoutRes;
import app.res.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An adapter that lists entries which can be reordered and checked or unchecked
 *
 */
public class ReorderAdapter extends RecyclerView.Adapter {

    /**
     * Parallel to values: index i of each describes the same entry, so every swap must touch both
     * lists.
     */
    private final ArrayList labels;
    private final ArrayList values;
    /**
     * Shared with the caller rather than copied, so toggles made here are visible to whoever
     * passed the list in.
     */
    private final ArrayList selectedValues;
    /**
     * View types returned by getItemViewType; 1 marks middle rows.
     */
    private final int firstViewType = 0;
    private final int lastViewType = 2;
    private Toast toast;

    /**
     * Constructor for the adapter.
     * <p>
     */
    public ReorderAdapter(ArrayList labels, ArrayList values, ArrayList selectedValues) {
        this.labels = labels;
        this.values = values;
        this.selectedValues = selectedValues;
    }

    /**
     * Generate the view for each item
     *
     */
    @NonNull
    @Override
    public ReorderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == firstViewType) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(LayoutRes.reorderFirstItem, parent, false);
        } else if (viewType == lastViewType) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(LayoutRes.reorderLastItem, parent, false);
        } else {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(LayoutRes.reorderItem, parent, false);
        }
        ReorderViewHolder vh = new ReorderViewHolder(view);
        return vh;
    }

    /**
     * Type based on 1st, last or middle
     *
     */
    @Override
    public int getItemViewType(int position) {
        // The first-row check runs first, so a single-entry list uses the first-row layout.
        if (position == 0) {
            return firstViewType;
        } else if (position == labels.size()-1) {
            return lastViewType;
        }
        return 1;
    }

    /**
     * Just set the label text on each
     *
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRow((ReorderViewHolder)holder, position);
    }

    /**
     * Set up the values for this row
     *
     */
    public void bindRow(ReorderViewHolder vh, int position) {
        // A new Toast is created on each bind and kept in the field, so moveUp shows the one made
        // from the most recently bound row's context.
        toast = Toast.makeText(vh.checkBox.getContext(), "", Toast.LENGTH_SHORT);
        CharSequence label = (CharSequence)labels.get(position);
        vh.labelView.setText(label);

        // Detaches any checked-change listener before setChecked, so restoring a recycled row's
        // state triggers no callback.
        vh.checkBox.setOnCheckedChangeListener(null);
        vh.checkBox.setChecked(selectedValues.contains(values.get(position)));

        vh.checkBox.setOnClickListener(v -> onCheckToggled(vh, v));
        vh.upButton.setOnClickListener(v -> onMoveUpClicked(vh, v));
        vh.downButton.setOnClickListener(v -> onMoveDownClicked(vh, v));
    }

    /**
     * Check enabled/disabled for this item
     *
     */
    private void onCheckToggled(ReorderViewHolder vh, View view) {
        // Finds the entry by looking up the displayed label text in labels, so the value follows
        // the row even after moves; with repeated labels the first match wins.
        String valueToToggle = (String)values.get(labels.indexOf(vh.labelView.getText().toString()));
        // the last selected entry cannot be unchecked
        if (selectedValues.size() == 1 && selectedValues.contains(valueToToggle)) {
            vh.checkBox.setChecked(true);
            return;
        }
        if (!selectedValues.contains(valueToToggle)) {
            selectedValues.add(valueToToggle);
        } else {
            // Removes every copy, so a value listed twice in selectedValues still ends up
            // unchecked.
            while (selectedValues.contains(valueToToggle)) {
                selectedValues.remove(valueToToggle);
            }
        }
        // The checkbox is set from the list afterwards so its state always matches selectedValues.
        boolean isChecked = selectedValues.contains(valueToToggle);
        vh.checkBox.setChecked(isChecked);
    }

    private void onMoveUpClicked(ReorderViewHolder vh, View view) {
        // Uses the live adapter position, because earlier moves change where this row sits.
        moveUp(vh.getBindingAdapterPosition());
    }

    private void onMoveDownClicked(ReorderViewHolder vh, View view) {
        moveDown(vh.getBindingAdapterPosition());
    }

    public ArrayList getLabels() {
        return this.labels;
    }

    public ArrayList getValues() {
        return this.values;
    }

    /**
     * Switch entries
     *
     */
    private void moveUp(int position) {
        // Example: moving position 2 up swaps entries 2 and 1 in both lists, then
        // notifyItemMoved(2, 1) animates the row into its new slot.
        Collections.swap(values, position, position - 1);
        Collections.swap(labels, position, position - 1);
        notifyItemMoved(position, position - 1);
        toast.setText("Up");
        toast.show();
    }

    /**
     * Mirror of moveUp toward the end of the list, without a toast.
     */
    private void moveDown(int position) {
        Collections.swap(values, position, position + 1);
        Collections.swap(labels, position, position + 1);
        notifyItemMoved(position, position + 1);
    }

    public ArrayList getSelectedValues() {
        ArrayList selectedEntries = new ArrayList();
        // Walks values rather than selectedValues, so the result follows the current on-screen
        // order.
        for (String value : (ArrayList<String>)values) {
            if (selectedValues.contains(value)) {
                selectedEntries.add(value);
            }
        }
        return selectedEntries;
    }

    /**
     * Get number of items
     *
     */
    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Each item in the recycler is defined by a view holder.
     * We get all the views from it and use it in onBind to populate the items
     */
    public static class ReorderViewHolder extends RecyclerView.ViewHolder {

        public final TextView labelView;
        public final ImageView upButton;
        public final ImageView downButton;
        public final CheckBox checkBox;

        /**
         * Constructor for the view holder
         */
        ReorderViewHolder(View itemView) {
            super(itemView);
            //assign views from itemView to viewholder variables
            this.labelView = itemView.findViewById(ResourceIds.reorderLabel);
            this.checkBox = itemView.findViewById(ResourceIds.checkBox);
            this.upButton = itemView.findViewById(ResourceIds.moveUp);
            this.downButton = itemView.findViewById(ResourceIds.moveDown);
        }
    }
}
