/*
 * Shows the stored mileage records in an expandable list grouped by category, and lets the user
 * add, edit or delete them. reloadList reads all records, groupByCategory buckets them into a
 * sorted map, and toGroups turns that map into ItemGroup rows plus the list of category titles. A
 * fresh MileageListAdapter is then set on the list. A tap opens MileageFormActivity through the
 * result launcher, and a long press asks to delete one record or a whole category. A successful
 * form save and each deletion both call reloadList again.
 */
package com.pa.weatherapps.mileage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pa.weatherapps.helpers.ColorPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import app.database.WeatherDatabase;
import app.model.ItemGroup;
import app.model.Place;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.Strings;
import app.activity.ThemedActivity;

/**
 * Mileage records list with category grouping, edit/delete, and FAB to add a new entry.
 */
public class MileageActivity extends ThemedActivity {

    /**
     * Replaced on every reload, so the click handlers always resolve positions against the
     * grouping currently on screen.
     */
    private MileageListAdapter adapter;
    private ExpandableListView lv;
    /**
     * Category titles in the same sorted order as the groups, rebuilt by toGroups on each reload
     * and handed to the form when an existing record is edited.
     */
    private ArrayList<String> categories;
    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_mileage);

        // The Activity Result API requires registration before the activity reaches STARTED, so
        // this must run in onCreate and not lazily on the first click.
        registerFormLauncher();

        FloatingActionButton fabAdd = findViewById(ResourceIds.fab_add);
        fabAdd.setBackgroundTintList(ColorStateList.valueOf(ColorPrefs.getPrimaryColor(this)));
        fabAdd.setOnClickListener(this::onAddClick);

        lv = findViewById(ResourceIds.mileage_list);
        // The empty view is shown in place of the list whenever the adapter has no groups, or no
        // adapter is set because the database returned null.
        lv.setEmptyView(findViewById(ResourceIds.empty_view));
        lv.setOnChildClickListener(this::onChildClick);
        lv.setOnItemLongClickListener(this::onChildLongClick);
        reloadList();
    }

    private void registerFormLauncher() {
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFormResult);
    }

    private void onFormResult(ActivityResult result) {
        // The form sets RESULT_OK only after saving, so backing out of the form leaves the list
        // untouched and avoids a needless database read.
        if (result.getResultCode() == RESULT_OK) {
            reloadList();
        }
    }

    private void onAddClick(View view) {
        launcher.launch(new Intent(this, MileageFormActivity.class));
    }

    private boolean onChildClick(ExpandableListView parent, View clickedView,
                                 int groupPosition, int childPosition, long id) {
        Place selected = adapter.getChild(groupPosition, childPosition);
        openForm(selected);
        // Returning true marks the tap as handled.
        return true;
    }

    private boolean onChildLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-click listener receives a flat position that counts visible group rows and
        // child rows together, so it is converted to a packed group and child position first; on a
        // group row the child part is -1 and is not used.
        long packed = lv.getExpandableListPosition(position);
        int packedType = ExpandableListView.getPackedPositionType(packed);
        int groupPos = ExpandableListView.getPackedPositionGroup(packed);
        int childPos = ExpandableListView.getPackedPositionChild(packed);

        // A child row deletes that single record, and any other row type deletes every record of
        // the group's category.
        if (packedType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Place selected = adapter.getChild(groupPos, childPos);
            showDeleteEntryDialog(selected);
        } else {
            ItemGroup group = adapter.getGroup(groupPos);
            String title = group.getTitle();
            showDeleteCategoryDialog(title);
        }
        // Consuming the long press keeps a normal click from also firing on release.
        return true;
    }

    private void showDeleteEntryDialog(Place selected) {
        new AlertDialog.Builder(this)
                .setMessage(getString(Strings.delete_entry_message, selected.getName()))
                .setPositiveButton(Strings.yes, (d, button) -> onDeleteEntryConfirmed(selected, d, button))
                .setNegativeButton(Strings.no, (d, button) -> onDeleteEntryCancelled(d, button))
                .show();
    }

    private void showDeleteCategoryDialog(String title) {
        new AlertDialog.Builder(this)
                .setMessage(getString(Strings.delete_category_message, title))
                .setPositiveButton(Strings.yes, (d, button) -> onDeleteCategoryConfirmed(title, d, button))
                .setNegativeButton(Strings.no, (d, button) -> onDeleteCategoryCancelled(d, button))
                .show();
    }

    private void onDeleteEntryConfirmed(Place selected, DialogInterface dialog, int button) {
        // The record is deleted and the list reloaded before the dialog closes.
        deleteEntry(selected.getId());
        dialog.dismiss();
    }

    private void onDeleteEntryCancelled(DialogInterface dialog, int button) {
        dialog.dismiss();
    }

    private void onDeleteCategoryConfirmed(String title, DialogInterface dialog, int button) {
        deleteCategory(title);
        dialog.dismiss();
    }

    private void onDeleteCategoryCancelled(DialogInterface dialog, int button) {
        dialog.dismiss();
    }

    private void openForm(Place selected) {
        Intent intent = new Intent(this, MileageFormActivity.class);
        // The record travels as a parcelable extra; the category list is sent only together with a
        // record, so a new entry started from the FAB gets no category suggestions.
        if (selected != null) {
            intent.putExtra("key_mileage", selected);
        }
        if (selected != null) {
            intent.putStringArrayListExtra("key_category", categories);
        }
        launcher.launch(intent);
    }

    private void reloadList() {
        // A new database helper is opened for each reload and closed at the end, so no connection
        // is held between reloads.
        WeatherDatabase db = new WeatherDatabase(this);
        List<Place> items = db.getRules();
        // A null result leaves the previous adapter and rows in place.
        if (items != null) {
            SortedMap<String, List<Place>> grouped = groupByCategory(items);
            List<ItemGroup> groups = toGroups(grouped);
            adapter = new MileageListAdapter(this, groups);
            lv.setAdapter(adapter);
        }
        db.close();
    }

    private SortedMap<String, List<Place>> groupByCategory(List<Place> items) {
        // TreeMap orders categories by case-sensitive natural String order, so "Work" sorts before
        // "home" because uppercase letters come first.
        SortedMap<String, List<Place>> result = new TreeMap<>();
        for (Place r : items) {
            // Records sharing a description are appended to the same list, so within a group they
            // keep the order getRules returned them in.
            List<Place> entries = result.containsKey(r.getDescription())
                    ? result.get(r.getDescription()) : new ArrayList<>();
            if (entries != null) {
                entries.add(r);
            }
            result.put(r.getDescription(), entries);
        }
        return result;
    }

    private List<ItemGroup> toGroups(SortedMap<String, List<Place>> maps) {
        List<ItemGroup> groups = new ArrayList<>();
        // Rebuilt here rather than appended, so categories removed by a delete disappear from the
        // suggestions.
        categories = new ArrayList<>();
        for (String key : maps.keySet()) {
            ItemGroup group = new ItemGroup();
            group.setTitle(key);
            group.setItems(maps.get(key));
            categories.add(key);
            groups.add(group);
        }
        return groups;
    }

    private void deleteEntry(int id) {
        WeatherDatabase db = new WeatherDatabase(this);
        db.deleteMileageEntry(id);
        db.close();
        onUpdate();
    }

    private void deleteCategory(String title) {
        WeatherDatabase db = new WeatherDatabase(this);
        // Removes every record whose category matches the group title, then refreshes like a
        // single delete.
        db.deleteMileageByTitle(title);
        db.close();
        onUpdate();
    }

    /**
     * Public refresh entry point, used after both kinds of delete.
     */
    public void onUpdate() {
        reloadList();
    }

}
