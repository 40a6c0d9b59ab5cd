/*
 * Shows a checkable list of locations whose alerts can be switched on or off, with at most
 * maxSelections active at once. ids, names, selections and alertData are parallel lists indexed by
 * row position, and selections holds 1 for chosen and 0 for not chosen. A tap on the row toggles
 * the flag, updates the checkbox and saves that location's alert values with the new state to
 * WeatherDatabase. A click on the item view publishes its position on clickEvents.
 */
package app.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import app.database.WeatherDatabase
import app.weather.AlertData
import com.pa.weatherapps.R
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import java.util.Locale

class LocationSelectAdapter(
    private val context: Activity,
    names: ArrayList<String>,
    private val ids: ArrayList<Int>,
    val selections: ArrayList<Int>,
    private val alertData: ArrayList<AlertData>,
    private val maxSelections: Int
) : BaseAdapter() {

    private val names = names
    private val clickSubject = PublishSubject.create<Int>()
    /**
     * One Toast is reused, so repeated limit messages update its text instead of creating new
     * toasts.
     */
    private val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)

    /**
     * The row count follows ids, so names, selections and alertData must be at least as long.
     */
    override fun getCount(): Int = ids.size
    override fun getItem(position: Int): String = names[position]
    override fun getItemId(position: Int): Long = position.toLong()

    val clickEvents: PublishSubject<Int> get() = clickSubject

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: RowHolder

        // Inflates and tags a holder only for a new view; recycled views reuse the holder stored
        // in their tag.
        if (convertView == null) {
            val inflater = context.layoutInflater
            view = inflater.inflate(R.layout.item_alert_location, parent, false)
            holder = RowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as RowHolder
        }

        holder.label.text = names[position]

        val checkBox = holder.checkBox
        // Set on every bind because recycled views keep the checkbox state of their previous row.
        checkBox.isChecked = selections[position] == 1

        // Listeners are replaced on each bind so that they capture the position currently shown.
        view.setOnClickListener {
            clickSubject.onNext(position)
        }

        holder.row.setOnClickListener {
            var isSelected = false
            val current = selections[position]

            if (current == 0) {
                // Only allow selecting while below the maximum number of selections
                if (Collections.frequency(selections, 1) < maxSelections) {
                    selections[position] = 1
                    holder.checkBox.isChecked = true
                    isSelected = true
                } else {
                    val message = context.getString(R.string.max_alert_locations_reached)
                    // The message is formatted with maxSelections as its argument.
                    val text = String.format(Locale.getDefault(), message, maxSelections)
                    toast.setText(text)
                    toast.show()
                }
            } else {
                selections[position] = 0
                holder.checkBox.isChecked = false
            }

            // Saved on every tap, including a refused selection, where isSelected stays false; the
            // database is opened and closed on each tap.
            val database = WeatherDatabase(context)
            val data = alertData[position]
            database.saveCustomAlerts(
                ids[position],
                data.value1,
                data.value2,
                data.value3,
                data.value4,
                data.value5,
                data.value6,
                data.value7,
                data.value8,
                data.value9,
                data.value10,
                data.value11,
                data.value12,
                data.value13,
                data.value14,
                data.value15,
                data.value16,
                isSelected
            )
            database.close()
        }

        return view
    }

    private class RowHolder(view: View) {
        val label: TextView = view.findViewById<TextView>(R.id.alert_location_name)!!
        val row: View = view.findViewById<View>(R.id.alert_location_row)!!
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.alert_location_checkbox)!!
    }
}
