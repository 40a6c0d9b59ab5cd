/*
 * Keeps a selected date that can be stepped one day forward or back in a given time zone and
 * formatted as a dash-separated date string. It also shows a non-cancelable upgrade dialog whose
 * upgrade button opens UpgradeActivity.
 */
package app.aurora

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.StringIds
import com.pa.weatherapps.helpers.DateFormats
import com.pa.weatherapps.upgrade.UpgradeActivity
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class ForecastDayPicker(private val context: Context, private val timezone: String) {

    var date: Date = Date()
    private var timeMillis: Long = Date().time

    private fun getString2(resId: Int): String {
        return context.resources.getString(resId)
    }

    fun formatDate(): String {
        return DateFormats.dashDateFormat().format(date)
    }

    /**
     * Uses a Calendar in the supplied time zone id, so the day boundary follows that zone rather
     * than the device's. Java's TimeZone.getTimeZone falls back to GMT for an unknown id. Example:
     * stepping forward from 23:30 on one day lands on 23:30 the next day.
     */
    fun shiftDate(forward: Boolean) {
        val cal = Calendar.getInstance(TimeZone.getTimeZone(timezone))
        cal.time = date
        if (forward) {
            cal.add(Calendar.DATE, 1)
        } else {
            cal.add(Calendar.DATE, -1)
        }
        date = cal.time
    }

    fun setTimeMillis(timeMillis: Long) {}

    /**
     * The dialog is non-cancelable, so only the two buttons close it. Each findViewById is
     * force-unwrapped, so a layout without one of these ids throws. The upgrade button dismisses
     * the dialog before starting UpgradeActivity from the same context.
     */
    fun showUpgradeDialog() {
        val dialogView = LayoutInflater.from(context).inflate(LayoutRes.dialog_upgrade, null, false)
        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView).setCancelable(false)
        val dialog = builder.show()

        val title = dialogView.findViewById<TextView>(ResourceIds.upgrade_title)!!
        val message = dialogView.findViewById<TextView>(ResourceIds.upgrade_message)!!
        val image = dialogView.findViewById<ImageView>(ResourceIds.upgrade_image)!!

        title.text = getString2(StringIds.upgrade_title)
        message.text = getString2(StringIds.upgrade_message)
        image.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.upgrade_image))

        val upgradeBtn = dialogView.findViewById<CardView>(ResourceIds.upgrade_button)!!
        upgradeBtn.setOnClickListener { v ->
            dialog.dismiss()
            val intent = Intent(context, UpgradeActivity::class.java)
            context.startActivity(intent)
        }

        val cancelBtn = dialogView.findViewById<CardView>(ResourceIds.cancel_button)!!
        cancelBtn.setOnClickListener { v ->
            dialog.dismiss()
        }

        dialog.show()
    }

    companion object
}
