/*
 * Edits or creates one mileage record and saves it to the database, returning RESULT_OK to the
 * caller on save. onCreate reads the optional record and category extras and binds the views, and
 * setupForm then prefills the fields and seeds the date. Text watchers on the start and end
 * readings keep the total field equal to end minus start. The record stores the start reading in
 * latitude, the total in longitude, the date text in address, the category in description and the
 * unit system in type. validateAndSave checks the required fields, and saveEntry writes the record
 * and closes the form.
 */
package com.pa.weatherapps.mileage;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.pa.weatherapps.helpers.UnitUtils;
import com.pa.weatherapps.helpers.DateFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import app.database.WeatherDatabase;
import app.model.Place;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.Strings;
import app.activity.ThemedActivity;

/**
 * Form for creating or editing a single mileage/odometer record. The entry to
 * edit and the known categories come in as intent extras.
 */
public class MileageFormActivity extends ThemedActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Opened in onCreate and used only by saveEntry.
     */
    private WeatherDatabase database;
    /**
     * Null for a new record; when editing, the received object itself is updated and passed to
     * saveMileage.
     */
    private Place entry;
    private EditText startField;
    private EditText endField;
    private EditText totalField;
    private EditText dateField;
    private EditText nameField;
    private AutoCompleteTextView categoryField;
    private ArrayList<String> categories;
    private TextInputLayout nameLayout;
    private TextInputLayout categoryLayout;
    private TextInputLayout startLayout;
    private TextInputLayout dateLayout;
    /**
     * Picker starting values; month follows Calendar's zero-based numbering.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_mileage_form);

        // Both extras are optional: without key_mileage the form creates a record, and without
        // key_category no dropdown is attached.
        if (getIntent() != null) {
            if (getIntent().hasExtra("key_mileage")) {
                entry = getIntent().getParcelableExtra("key_mileage");
            }
            if (getIntent().hasExtra("key_category")) {
                categories = getIntent().getStringArrayListExtra("key_category");
            }
        }

        database = new WeatherDatabase(this);

        Button btnSave = findViewById(ResourceIds.btn_save);
        startField = findViewById(ResourceIds.et_start);
        endField = findViewById(ResourceIds.et_end);
        totalField = findViewById(ResourceIds.et_total);
        dateField = findViewById(ResourceIds.et_date);
        categoryField = findViewById(ResourceIds.et_category);
        nameField = findViewById(ResourceIds.et_name);
        nameLayout = findViewById(ResourceIds.til_name);
        categoryLayout = findViewById(ResourceIds.til_category);
        startLayout = findViewById(ResourceIds.til_start);
        dateLayout = findViewById(ResourceIds.til_date);

        btnSave.setOnClickListener(this::onSaveClick);

        applyButtonColor(btnSave);
        setupForm();
    }

    private void setupForm() {
        // Unit system 2 gets its own hint for the total field; other values keep the layout's
        // hint.
        if (UnitUtils.getUnitSystem(this) == 2) {
            totalField.setHint(getString(Strings.total_hint_second_unit));
        }

        Calendar calendar = Calendar.getInstance();

        // Suggestions and the show-on-focus dropdown are set up only when a category list was
        // received.
        if (categories != null) {
            categoryField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, categories));
            categoryField.setOnFocusChangeListener(this::onCategoryFocusChanged);
        }

        if (entry != null) {
            nameField.setText(entry.getName());
            categoryField.setText(entry.getDescription());
            startField.setText(UnitUtils.formatNumber(entry.getLatitude()));
            // The end reading is not stored and is rebuilt from start plus total, so start 100
            // with total 25 shows 125.
            endField.setText(UnitUtils.formatNumber(entry.getLatitude() + entry.getLongitude()));
            totalField.setText(UnitUtils.formatNumber(entry.getLongitude()));
            dateField.setText(entry.getAddress());

            try {
                // The stored date text is parsed with the slash format to seed the picker; on a
                // ParseException the calendar keeps the current date.
                Date parsedDate = DateFormats.slashDateFormat().parse(entry.getAddress());
                Objects.requireNonNull(parsedDate);
                calendar.setTime(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Called directly to write the seeded date into the date field, which replaces the stored
        // text with the reformatted M/D/Y form.
        onDateSet(null, year, month, day);
        dateField.setOnClickListener(this::showDatePicker);
        // The watchers are attached after the prefill, so the setText calls above do not recompute
        // the total and an edited record shows its saved total until a reading changes.
        startField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading "." becomes "0."; the setText fires this watcher again, and the second
                // pass computes with "0.", which parses as zero.
                if (getStartText().startsWith(".")) {
                    startField.setText("0.");
                }
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        endField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getEndText().startsWith(".")) {
                    endField.setText("0.");
                }
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void onCategoryFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Opens the suggestions as soon as the field gains focus, without the user typing
            // anything.
            categoryField.showDropDown();
        } else {
            categoryField.dismissDropDown();
        }
    }

    private void showDatePicker(View view) {
        // The activity is the listener, so the chosen date goes to onDateSet.
        DatePickerDialog picker = new DatePickerDialog(this, this, year, month, day);
        picker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int y, int m, int d) {
        // The month arrives zero-based, so one is added, and nothing is zero-padded: m=2, d=5
        // gives "3/5/" followed by the year.
        dateField.setText(String.format("%s/%s/%s", m + 1, d, y));
    }

    private void onSaveClick(View view) {
        validateAndSave();
    }

    // Total distance is the end reading minus the start reading
    private void updateTotal() {
        // Empty readings count as 0.0, so clearing a field still yields a number; for example,
        // start 100 and end 125 give a total of 25.
        double start = !getStartText().isEmpty() ? Double.parseDouble(getStartText()) : 0.0;
        double end = !getEndText().isEmpty() ? Double.parseDouble(getEndText()) : 0.0;
        totalField.setText(UnitUtils.formatNumber(end - start));
    }

    /**
     * Each required field is checked separately, so every missing field shows its error at once,
     * and setErrorEnabled(false) clears an error left from an earlier attempt. Only name,
     * category, start and date are required; the end reading is not saved at all.
     */
    private void validateAndSave() {
        String name = getNameText();
        String category = getCategoryText();
        String startValue = getStartText();
        String totalValue = getTotalText();
        String dateValue = getDateText();

        boolean valid = true;

        if (name.isEmpty()) {
            nameLayout.setError(getString(Strings.field_required));
            valid = false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        if (category.isEmpty()) {
            categoryLayout.setError(getString(Strings.field_required));
            valid = false;
        } else {
            categoryLayout.setErrorEnabled(false);
        }

        if (startValue.isEmpty()) {
            startLayout.setError(getString(Strings.field_required));
            valid = false;
        } else {
            startLayout.setErrorEnabled(false);
        }

        if (dateValue.isEmpty()) {
            dateLayout.setError(getString(Strings.field_required));
            valid = false;
        } else {
            dateLayout.setErrorEnabled(false);
        }

        if (valid) {
            double start = Double.parseDouble(startValue);
            // The total is taken from the total field's text, which the watchers keep in step with
            // the readings.
            double total = Double.parseDouble(totalValue);
            saveEntry(name, category, dateValue, start, total);
        }
    }

    private void saveEntry(String name, String category, String date, double start, double total) {
        if (database != null) {
            // Defaults to the added message and switches to the updated one when an existing
            // record was passed in.
            int message = Strings.entry_added;
            if (entry == null) {
                entry = new Place();
            } else {
                message = Strings.entry_updated;
            }

            entry.setName(name);
            entry.setDescription(category);
            entry.setLatitude(start);
            // Stores the unit system current at save time with the record.
            entry.setType(UnitUtils.getUnitSystem(this));
            entry.setLongitude(total);
            entry.setAddress(date);
            database.saveMileage(entry);
            // RESULT_OK makes MileageActivity reload its list.
            setResult(RESULT_OK);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        // The form closes whether or not a save happened.
        finish();
    }

    private String getEndText() {
        return endField.getText().toString();
    }

    private String getStartText() {
        return startField.getText().toString();
    }

    private String getTotalText() {
        return totalField.getText().toString();
    }

    private String getDateText() {
        return dateField.getText().toString();
    }

    private String getNameText() {
        return nameField.getText().toString();
    }

    private String getCategoryText() {
        return categoryField.getText().toString();
    }

}
