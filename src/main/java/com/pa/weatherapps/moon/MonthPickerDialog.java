/*
 * Wraps the platform date picker in a dialog fragment so a caller can choose a year and month. The
 * caller calls setInitialDate and setOnMonthPickedListener before show. onCreateDialog builds the
 * picker from the stored values with the day fixed at 1. onDateSet passes only the 0-based year
 * and month to the listener and drops the chosen day.
 */
package com.pa.weatherapps.moon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class MonthPickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	public interface OnMonthPickedListener {
		void onMonthPicked(int year, int month);
	}
	
	private OnMonthPickedListener listener;
	private int month;
	private int day;
	private final boolean showDayPicker;
	
	public MonthPickerDialog() {
		this.showDayPicker = false;
		this.month = Calendar.getInstance().get(Calendar.MONTH);
		// The field named day holds the year, and createDatePicker passes it as the picker's year
		// argument.
		this.day   = Calendar.getInstance().get(Calendar.YEAR);
	}
	
	private DatePickerDialog createDatePicker() {
		DatePickerDialog picker = new DatePickerDialog(
			requireActivity(),
			this,
			this.day,
			this.month,
			1
		);

		picker.getDatePicker();

		picker.setTitle("");

		return picker;
	}
	
	public void setInitialDate(int month, int year) {
		this.month = month;
		this.day   = year;
	}
	
	public void setOnMonthPickedListener(OnMonthPickedListener onMonthPickedListener) {
		this.listener = onMonthPickedListener;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDatePicker();
    }

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		if(listener != null) listener.onMonthPicked(year, month);
	}
}
