/*
 * A page that lists the Equipment records of one type, with an empty-state message chosen by that
 * type. onViewCreated reads the type from the "key_equipment" argument, wires the click handlers
 * and calls loadEquipment. The loader passes its list to showEquipment, which installs a new
 * EquipmentAdapter. A tap opens the edit dialog for that row, and a long press asks for
 * confirmation before deleting by id and reloading.
 */
package com.pa.weatherapps.gear_database;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.database.WeatherDatabase;
import app.model.Equipment;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class EquipmentFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private WeatherDatabase repository;
    private ListView listView;
    private TextView emptyView;

    /**
     * Values 0 to 3 select the page; 0 is the default when no argument is given.
     */
    private int equipmentType = 0;

    public static EquipmentFragment newInstance(int type) {
        EquipmentFragment eqf = new EquipmentFragment();
        Bundle bundle = new Bundle();
        // Under this key the fragment stores an int type, unlike the dialog, which stores a
        // parcelable record under the same key.
        bundle.putInt("key_equipment", type);
        eqf.setArguments(bundle);
        return eqf;
    }

    private void deleteEquipment(Equipment item, DialogInterface dialog, int which) {
        // The fragment's type becomes the deleted item's type before the reload, so later loads
        // use that type.
        equipmentType = item.getType();
        repository.deleteSavedLocation(item.getId());
        dialog.dismiss();
        loadEquipment();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showEquipment(List equipments) {
        if (equipments == null) {
            // A null adapter leaves the list empty, so the list view shows the empty-state view
            // set in onViewCreated.
            listView.setAdapter(null);
        } else {
            Log.d("EquipmentFragment1","onUpdate:equpsize::"+equipments.size());
            EquipmentAdapter adapter = new EquipmentAdapter(getContext(), equipments);
            listView.setAdapter(adapter);
        }
    }

    void loadEquipment() {
        // Passes the current type and this page's showEquipment as the callback that receives the
        // loaded list.
        new EquipmentLoader(requireContext(), equipmentType, this::showEquipment).load();
        Log.d("EquipmentFragment1","onUpdate"+equipmentType);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_equipment, container, false);
        listView = view.findViewById(ResourceIds.equipment_list);
        emptyView = view.findViewById(ResourceIds.equipment_empty);
        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Equipment item = (Equipment) parent.getItemAtPosition(position);
        // Shown in the parent fragment manager, so the dialog attaches to the hosting activity,
        // which must implement its UpdateListener.
        EquipmentEditDialog.newEditInstance(item).show(getParentFragmentManager(), null);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Equipment item = (Equipment) parent.getItemAtPosition(position);
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(ResourceIds2.delete_equipment_message, item.getName()))
                .setPositiveButton(ResourceIds2.yes, (dialog, which) -> deleteEquipment(item, dialog, which))
                .setNegativeButton(ResourceIds2.no, (dialog, which) -> dismissDialog(dialog, which))
                .show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views from onCreateView already exist here, and the repository must be ready before
        // any long-press delete.
        repository = new WeatherDatabase(getContext());

        if (getArguments() != null) {
            equipmentType = getArguments().getInt("key_equipment", 0);
        }

        // Types outside 0 to 3 keep whatever text the layout gives the empty view.
        switch (equipmentType) {
            case 0: {
                emptyView.setText(ResourceIds2.no_equipment);
                break;
            }
            case 1: {
                emptyView.setText(ResourceIds2.no_equipment_devices);
                break;
            }
            case 2: {
                emptyView.setText(ResourceIds2.no_equipment_lenses);
                break;
            }
            case 3: {
                emptyView.setText(ResourceIds2.no_equipment_luminaires);
                break;
            }
        }

        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadEquipment();
    }
}
