/*
 * A dialog fragment that adds or edits one Equipment record through a form of text fields, five
 * check boxes and a date field. A factory method sets the static mode and puts the record or its
 * type into the arguments. onCreateDialog reads those arguments, then builds and prefills the
 * form. The save button checks the name, copies the form into the record, passes it to the
 * WeatherDatabase call chosen by mode, and notifies the hosting activity through UpdateListener.
 * The date is kept as month/day/year text, written by onDateSet either from the picker or once
 * while the form is built.
 */
package com.pa.weatherapps.gear_database;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputEditText;
import com.pa.weatherapps.helpers.DateFormats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import app.database.WeatherDatabase;
import app.model.Equipment;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class EquipmentEditDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Static, so whichever factory method was called last sets the mode for every instance;
     * saveEquipment reads it at save time.
     */
    private static EditMode mode;
    private TextInputEditText nameField;
    private TextInputEditText brandField;
    private TextInputEditText noteField;
    private TextInputEditText dateField;
    private AppCompatCheckBox warrantyBox;
    private AppCompatCheckBox repairBox;
    private AppCompatCheckBox insuredBox;
    private AppCompatCheckBox activeBox;
    private AppCompatCheckBox archivedBox;
    /**
     * Equipment type from the "key_type" argument, written into the record on save.
     */
    private int type;

    private WeatherDatabase repository;
    private Equipment equipment;
    private UpdateListener updateListener;
    /**
     * Picker start values in Calendar terms, with a zero-based month. onDateSet does not change
     * them, so the picker always reopens at the date found when the form was built.
     */
    private int year;
    private int month;
    private int day;

    public static EquipmentEditDialog newAddInstance(int type) {
        mode = EditMode.ADD_EQUIPMENT;
        EquipmentEditDialog dialog = new EquipmentEditDialog();
        Bundle args = new Bundle();
        args.putInt("key_type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressLint("InflateParams")
    private View buildView() {
        View view = requireActivity().getLayoutInflater().inflate(LayoutRes.dialog_equipment, null);
        nameField = view.findViewById(ResourceIds.edit_name);
        dateField = view.findViewById(ResourceIds.edit_date);
        brandField = view.findViewById(ResourceIds.edit_serial_number);
        noteField = view.findViewById(ResourceIds.edit_description);
        warrantyBox = view.findViewById(ResourceIds.check_clear);
        repairBox = view.findViewById(ResourceIds.check_cloudy);
        insuredBox = view.findViewById(ResourceIds.check_rain);
        activeBox = view.findViewById(ResourceIds.check_snow);
        archivedBox = view.findViewById(ResourceIds.check_wind);

        // Starts at the current time and moves to the stored purchase date only in edit mode, and
        // only when that text parses.
        Calendar c = Calendar.getInstance();
        if (equipment != null) {
            nameField.setText(equipment.getName());
            brandField.setText(equipment.getSerialNumber());
            noteField.setText(equipment.getDescription());
            dateField.setText(equipment.getPurchaseDate());
            warrantyBox.setChecked(equipment.isClear());
            repairBox.setChecked(equipment.isCloudy());
            activeBox.setChecked(equipment.isSnow());
            insuredBox.setChecked(equipment.isRain());
            archivedBox.setChecked(equipment.isWind());

            SimpleDateFormat simpleDateFormat = DateFormats.slashDateFormat();
            try {
                Date d = simpleDateFormat.parse(equipment.getPurchaseDate());
                // A null parse result throws a NullPointerException here, which the ParseException
                // handler does not catch.
                Objects.requireNonNull(d);
                c.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Writes the date field from the calendar values, so a parsed stored date is rewritten in
        // this dialog's own format and an add form starts with today's date.
        onDateSet(null, year, month, day);

        dateField.setOnClickListener(this::showDatePicker);

        return view;
    }

    public static EquipmentEditDialog newEditInstance(Equipment equipment) {
        mode = EditMode.EDIT_EQUIPMENT;
        EquipmentEditDialog dialog = new EquipmentEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("key_equipment", equipment);
        args.putInt("key_type", equipment.getType());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A missing field reads as an empty string instead of failing.
     */
    private String textOf(EditText editText) {
        return editText == null ? "" : editText.getText().toString();
    }

    private void showDatePicker(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                requireActivity(),
                this,
                year,
                month,
                day);
        datePickerDialog.show();
    }

    private void saveEquipment() {
        // Without a repository nothing is stored, yet the dialog is still dismissed below.
        if (repository != null) {
            // Add mode gets no record from the arguments, so a new one is created here.
            if (equipment == null) equipment = new Equipment();

            equipment.setName(textOf(nameField));
            equipment.setType(type);
            equipment.setSerialNumber(textOf(brandField));
            equipment.setPurchaseDate(textOf(dateField));
            equipment.setDescription(textOf(noteField));
            equipment.setClear(warrantyBox.isChecked());
            equipment.setCloudy(repairBox.isChecked());
            equipment.setRain(insuredBox.isChecked());
            equipment.setWind(archivedBox.isChecked());
            equipment.setSnow(activeBox.isChecked());

            // The mode selects which repository call receives the record.
            if (mode == EditMode.EDIT_EQUIPMENT) {
                repository.deleteNotification(equipment);
            } else {
                repository.insertNotification(equipment);
            }

            if (updateListener != null) {
                updateListener.onUpdate();
            }
            Toast.makeText(requireActivity(), ResourceIds2.equipment_saved, Toast.LENGTH_LONG).show();
        }

        dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement UpdateListener; otherwise attaching fails with a
            // ClassCastException that names the context.
            updateListener = (UpdateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnUpdateListener");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the save button is handled; a blank name shows a toast and nothing is saved.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (textOf(nameField).isEmpty()) {
                Toast.makeText(getContext(), ResourceIds2.equipment_name_required, Toast.LENGTH_SHORT).show();
            } else {
                saveEquipment();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read before buildView because the form is prefilled from the record
        // and the type.
        if (getArguments() != null) {
            equipment = getArguments().getParcelable("key_equipment");
        }
        if (getArguments() != null) {
            type = getArguments().getInt("key_type");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(buildView())
                .setNegativeButton(ResourceIds2.cancel, this)
                .setPositiveButton(ResourceIds2.save, this);
        // Created before the dialog is returned, so it exists by the time the save button can be
        // clicked.
        repository = new WeatherDatabase(requireActivity());
        return builder.create();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The incoming month is zero-based, so monthOfYear 0 with dayOfMonth 9 gives text starting
        // "1/9/", with no zero padding added.
        String simpleDate = String.format("%s/%s/%s", monthOfYear + 1, dayOfMonth, year);
        dateField.setText(simpleDate);
    }

    public interface UpdateListener {
        void onUpdate();
    }

    private enum EditMode {
        ADD_EQUIPMENT, EDIT_EQUIPMENT
    }
}
