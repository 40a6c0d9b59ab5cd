package app.ui;

import app.res.ArrayRes;
import app.res.LayoutRes;
import app.res.ResourceIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter that shows each entry of a string array resource as a label
 *
 */
public class LabelListAdapter extends RecyclerView.Adapter {

    private final String[] labels;

    /**
     * Constructor for the adapter.
     * <p>
     */
    public LabelListAdapter(Context context) {
        // The labels are read once, so later resource changes need a new adapter.
        labels = context.getResources().getStringArray(ArrayRes.labelEntries);
    }

    /**
     * Generate the view for each item
     *
     */
    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutRes.labelItem, parent, false);
        LabelViewHolder vh = new LabelViewHolder(view);
        return vh;
    }

    /**
     * Just set the label text on each
     *
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindLabel((LabelViewHolder)holder, position);
    }

    /**
     * Populate item values
     *
     */
    public void bindLabel(LabelViewHolder vh, int position) {
        // Uses the holder's current position; -1 after a removal would throw
        // ArrayIndexOutOfBoundsException.
        final int pos = vh.getBindingAdapterPosition();
        String label = labels[pos];
        LabelViewHolder.getLabelView(vh).setText(label);
    }

    /**
     * Get number of items
     *
     */
    @Override
    public int getItemCount() {
        return labels.length;
    }

    /**
     * Each item in the recycler is defined by a view holder.
     * We get all the views from it and use it in onBind to populate the items
     */
    public static class LabelViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;

        /**
         * Constructor for the view holder
         */
        public LabelViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ResourceIds.label);
        }

        static TextView getLabelView(LabelViewHolder vh) {
            return vh.labelView;
        }
    }
}
