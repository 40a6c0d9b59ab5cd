/*
 * Shows saved locations in a dialog list where each row can be picked, deleted, renamed or moved.
 * Each item is a DailyCondition: its getHours() value serves as the location id and its
 * getSummary() as the name. getItemViewType chooses a row layout from the position and from
 * whether the name matches currentLocation. Picking reports the id to the listener and closes the
 * list dialog. Deletes and renames write to WeatherDatabase at once, while moves only change the
 * in-memory list until the save button revealed by configureSaveView writes the whole order.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.database.WeatherDatabase;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.weather.DailyCondition;

public class SavedLocationsAdapter extends RecyclerView.Adapter<SavedLocationsAdapter.LocationViewHolder> {
    /**
     * Callbacks to the host: a picked location's id, and a rename with a flag saying whether the
     * renamed row was the one marked current.
     */
    public interface LocationCallback2 {
        void onLocationSelected(final int locationId);

        void onNameChanged(String locationName, boolean locationType, int adapterPosition);
    }

    /**
     * The dialog that holds this list; picking a row dismisses it, and configureSaveView looks up
     * its buttons.
     */
    private final AlertDialog dialog;
    /**
     * Row type codes returned by getItemViewType; a non-current middle row uses the literal 1,
     * which onCreateViewHolder's default branch handles. Being final ints with constant
     * initializers, these are compile-time constants and so can serve as switch case labels.
     */
    private final int typeFirst = 0;
    private final int typeLast = 2;
    private final int typeMiddleCurrent = 3;
    private final int typeFirstCurrent = 4;
    private final int typeLastCurrent = 5;
    private final int typeGpsItem = 6;
    private final int typeGpsCurrentItem = 7;
    private final int typePair = 8;
    private final int typePairCurrent = 9;
    /**
     * Compared case-insensitively against item names. It must not be null, since getItemViewType
     * calls equalsIgnoreCase on it.
     */
    private final String currentLocation;
    private final LocationCallback2 listener;
    private final ArrayList items;
    private final Context context;
    /**
     * Index of the last bound row whose name matched currentLocation, or -1 until such a row is
     * bound. It is never reset, and onEditClicked compares it to tell the listener whether the
     * renamed row is the current one.
     */
    private int selectedPosition = -1;

    public SavedLocationsAdapter(AlertDialog dialog, Context context, ArrayList items, String locationName, LocationCallback2 listener) {
        this.dialog = dialog;
        this.context = context;
        this.items = items;
        this.currentLocation = locationName;
        this.listener = listener;
    }

    private void onLocationChosen(int position, View v) {
        dialog.dismiss();
        listener.onLocationSelected(((DailyCondition) items.get(position)).getHours());
    }

    private void onDeleteClicked(int position, View v) {
        showDeleteConfirm(position, ((DailyCondition) items.get(position)).getHours());
    }

    private void onEditClicked(int position, View v) {
        showEditDialog(position, ((DailyCondition) items.get(position)).getHours(), ((DailyCondition) items.get(position)).getSummary(), selectedPosition == position);
    }

    /**
     * Swaps the row with the one above it. For position 3, remove(3) then add(2) puts it at index
     * 2 and shifts the old row 2 down to 3. Requires a position of at least 1, otherwise add(-1)
     * throws. The range change rebinds both rows so their click listeners capture their new
     * positions, and configureSaveView then shows the save button.
     */
    private void onMoveUpClicked(int position, View v) {
        DailyCondition movedItem = (DailyCondition) items.get(position);
        items.remove(position);
        items.add(position - 1, movedItem);
        notifyItemMoved(position, position - 1);
        notifyItemRangeChanged(position - 1,2);
        configureSaveView(dialog, items);
    }

    /**
     * Mirror of the move up: requires a position below items.size() - 1, and the range starting at
     * position covers both swapped rows.
     */
    private void onMoveDownClicked(int position, View v) {
        DailyCondition movedItem = (DailyCondition) items.get(position);
        items.remove(position);
        items.add(position + 1, movedItem);
        notifyItemMoved(position, position + 1);
        notifyItemRangeChanged(position,2);
        configureSaveView(dialog, items);
    }

    private static void cancelDialog(DialogInterface dialogInterface, int i){
        dialogInterface.cancel();
    }

    /**
     * Refuses the delete with a toast when locationId is 0 or equals the location_id in the last
     * row of the user data cursor. On success the row leaves both the database and the list. The
     * range change then rebinds every remaining row, because each bound listener captured its old
     * position and first and last rows use different layouts. Nothing is deleted when the cursor
     * is null, and the database is closed in every case.
     */
    private void deleteLocation(int locationId, int position, final DialogInterface dialogInterface, int i2){
        WeatherDatabase weatherDatabase = new WeatherDatabase(context);
        Cursor userDataCursor = weatherDatabase.getUserDataCursor();
        if (userDataCursor != null) {
            userDataCursor.moveToLast();
            if (userDataCursor.getInt(userDataCursor.getColumnIndex("location_id")) == locationId || locationId == 0) {
                showToast(context.getResources().getString(ResourceIds2.location_not_deletable));
            } else {
                weatherDatabase.deleteLocation(locationId);
                showToast(context.getResources().getString(ResourceIds2.location_deleted));
                dialogInterface.dismiss();
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(0, items.size());
            }
            userDataCursor.close();
        }
        weatherDatabase.close();
    }

    /**
     * An empty name only shows a toast and leaves the edit dialog open; a whitespace-only name
     * passes the isEmpty check. Otherwise the edit dialog closes, and the in-memory name, the
     * listener and the row are updated only when the database reports exactly one updated row.
     * Rebinding the row also recomputes its view type, since the new name may now match, or stop
     * matching, currentLocation.
     */
    private void saveEditedName(final EditText editText, int locationId, AlertDialog dialog, int position, boolean currentSelected, View v){
        String newName = editText.getText().toString();
        if (!newName.isEmpty()) {
            WeatherDatabase weatherDatabase = new WeatherDatabase(context);
            long updatedEntry = weatherDatabase.updateLocationName(locationId, "", newName);
            weatherDatabase.close();
            dialog.dismiss();
            if (updatedEntry != 1) {
                return;
            }
            ((DailyCondition) items.get(position)).setSummary(newName);
            listener.onNameChanged(newName, currentSelected, position);
            notifyItemChanged(position);
        } else {
            showToast("Value cannot be empty");
        }
    }

    /**
     * Writes the current list order. The success toast appears only when the returned count equals
     * the list size, but the list dialog is dismissed either way.
     */
    private void saveAllLocations(ArrayList allItems, AlertDialog dialog, View v){
        WeatherDatabase weatherDatabase = new WeatherDatabase(context);
        long result = weatherDatabase.updateLocationOrder(allItems);
        weatherDatabase.close();
        if (result == allItems.size()) {
            showToast("Save Success");
        }
        dialog.dismiss();
    }

    /**
     * The hours argument is the location id. The lambda parameter named dialog is the confirmation
     * dialog and shadows the list dialog field.
     */
    private void showDeleteConfirm(int position, int hours) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getResources().getString(ResourceIds2.delete_location_question));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                (dialog, id) -> cancelDialog(dialog,id));
        alertDialogBuilder.setPositiveButton(ResourceIds2.delete,
                (dialog, id) -> deleteLocation(hours, position, dialog, id));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The local dialog shadows the field, so saveEditedName dismisses only this edit dialog and
     * the list stays open. The title shows the existing name.
     */
    private void showEditDialog(int position, int locationId, String locationName, boolean currentLocationSelected){
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(LayoutRes.edit_location_dialog, null, false);
        //prompt builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set the prompt layout to the builder
        alertDialogBuilder.setView(promptsView);
        // show alert dialog
        AlertDialog dialog = alertDialogBuilder.show();
        dialog.show();
        //text view heading
        TextView textView = promptsView.findViewById(ResourceIds.edit_dialog_title);
        //save view
        TextView saveView = promptsView.findViewById(ResourceIds.edit_dialog_save);
        // new name input
        final EditText editText = promptsView.findViewById(ResourceIds.edit_dialog_input);
        textView.setText(locationName);
        saveView.setOnClickListener(v -> saveEditedName(editText, locationId, dialog, position, currentLocationSelected, v));
    }

    /**
     * Both views are looked up in the list dialog's layout, and each step is skipped if its id is
     * absent. The apply listener is set again on every move, each time capturing the same items
     * list, so saving writes whatever order that list holds at tap time.
     */
    private void configureSaveView(AlertDialog dialog, ArrayList allItems){
        TextView saveView = dialog.findViewById(ResourceIds.reorder_hidden_view);
        TextView applyView = dialog.findViewById(ResourceIds.save_order_button);
        if(saveView!=null){
            saveView.setVisibility(View.GONE);
        }
        if(applyView!=null){
            applyView.setVisibility(View.VISIBLE);
            applyView.setOnClickListener(v-> saveAllLocations(allItems, dialog, v));
        }
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row 0 always gets a GPS type. In a two-item list, row 1 gets a pair type; in longer lists,
     * row 1 is first, the final row is last and the rest are middle. With four items this yields
     * GPS, first, middle, last, and each type has a current variant used when the name matches
     * currentLocation. The size check comes before the position == 1 check, so a lone second row
     * gets the pair layout.
     */
    @Override
    public int getItemViewType(int position){
        if(position == 0){
            if (currentLocation.equalsIgnoreCase(((DailyCondition) items.get(position)).getSummary())) {
                return typeGpsCurrentItem;
            } else {
                return typeGpsItem;
            }
        }
        else if(items.size()==2){
            if (currentLocation.equalsIgnoreCase(((DailyCondition) items.get(position)).getSummary())) {
                return typePairCurrent;
            } else {
                return typePair;
            }
        }
        else if(position == 1){
            if (currentLocation.equalsIgnoreCase(((DailyCondition) items.get(position)).getSummary())) {
                return typeFirstCurrent;
            } else {
                return typeFirst;
            }
        }
        else if(position == items.size()-1){
            if (currentLocation.equalsIgnoreCase(((DailyCondition) items.get(position)).getSummary())) {
                return typeLastCurrent;
            } else {
                return typeLast;
            }
        }
        else{
            if (currentLocation.equalsIgnoreCase(((DailyCondition) items.get(position)).getSummary())) {
                return typeMiddleCurrent;
            } else {
                // middle item
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position){
        bindItem(holder, position);
    }

    public void bindItem(LocationViewHolder holder, int position) {
        // The listeners below capture this position at bind time, which is why moves and deletes
        // trigger range changes to rebind.
        int currentPosition = holder.getBindingAdapterPosition();
        String text;
        int viewType = getItemViewType(currentPosition);
        // The GPS row wraps its name in a label. A name containing "GPS DISABLED" in any case
        // reads "No Location (...)"; otherwise "Home", for example, becomes "My Location (Home)".
        if(viewType==typeGpsItem || viewType==typeGpsCurrentItem){
            if(((DailyCondition) items.get(currentPosition)).getSummary().toUpperCase().contains("GPS DISABLED")) {
                text = "No Location" + " " + "(" + ((DailyCondition) items.get(currentPosition)).getSummary() + ")";
                LocationViewHolder.getNameText(holder).setText(text);
            } else{
                text = "My Location" + " " + "(" + ((DailyCondition) items.get(currentPosition)).getSummary() + ")";
                LocationViewHolder.getNameText(holder).setText(text);
            }
        }else{
            LocationViewHolder.getNameText(holder).setText(((DailyCondition) items.get(currentPosition)).getSummary());
        }
        // Marks the matching row in capitals and records it in selectedPosition; an empty
        // currentLocation marks nothing here.
        if (!currentLocation.isEmpty() &&
                currentLocation.equalsIgnoreCase(((DailyCondition) items.get(currentPosition)).getSummary())) {
            selectedPosition = currentPosition;
            LocationViewHolder.getNameText(holder).setAllCaps(true);
        } else {
            LocationViewHolder.getNameText(holder).setAllCaps(false);
        }
        LocationViewHolder.getNameText(holder).setOnClickListener(v -> onLocationChosen(currentPosition, v));
        LocationViewHolder.getDeleteButton(holder).setOnClickListener(v-> onDeleteClicked(currentPosition, v));
        LocationViewHolder.getEditButton(holder).setOnClickListener(v-> onEditClicked(currentPosition, v));
        LocationViewHolder.getMoveUpButton(holder).setOnClickListener(v-> onMoveUpClicked(currentPosition, v));
        LocationViewHolder.getMoveDownButton(holder).setOnClickListener(v-> onMoveDownClicked(currentPosition, v));
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view;
        switch(viewType){
            case typeFirst:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_first, parent, false);
                break;
            case typeGpsItem:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_gps, parent, false);
                break;
            case typeGpsCurrentItem:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_gps_current, parent, false);
                break;
            case typeLast:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_last, parent, false);
                break;
            case typeMiddleCurrent:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_middle_current, parent, false);
                break;
            case typeFirstCurrent:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_first_current, parent, false);
                break;
            case typeLastCurrent:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_last_current, parent, false);
                break;
            case typePair:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_pair, parent, false);
                break;
            case typePairCurrent:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_pair_current, parent, false);
                break;
            // Covers type 1, the non-current middle row.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.location_item_middle, parent, false);
                break;
        }
        return new LocationViewHolder(view);
    }

    /**
     * Every row layout must contain all five ids read into fields, because bindItem sets a click
     * listener on each without a null check.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private final ImageView deleteButton;
        private final ImageView editButton;
        private final ImageView moveUpButton;
        private final ImageView moveDownButton;
        private final TextView nameText;

        public LocationViewHolder(View view) {
            super(view);
            nameText = view.findViewById(ResourceIds.location_name);
            ImageView settingsButton = view.findViewById(ResourceIds.location_settings);
            editButton = view.findViewById(ResourceIds.location_edit);
            deleteButton = view.findViewById(ResourceIds.location_delete);
            moveUpButton = view.findViewById(ResourceIds.location_move_up);
            moveDownButton = view.findViewById(ResourceIds.location_move_down);
        }

        static ImageView getDeleteButton(LocationViewHolder locationViewHolder) {
            return locationViewHolder.deleteButton;
        }

        static ImageView getEditButton(LocationViewHolder locationViewHolder) {
            return locationViewHolder.editButton;
        }

        static ImageView getMoveDownButton(LocationViewHolder locationViewHolder) {
            return locationViewHolder.moveDownButton;
        }

        static ImageView getMoveUpButton(LocationViewHolder locationViewHolder) {
            return locationViewHolder.moveUpButton;
        }

        static TextView getNameText(LocationViewHolder locationViewHolder) {
            return locationViewHolder.nameText;
        }
    }
}
