/*
 * Lists saved sessions, each row showing the session's time above its date in the session's own
 * time zone, plus its title in the given text color. Taps send the session id and long presses
 * send the whole session to SessionListener. updateSessions swaps in a new list and rebinds every
 * row.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes
import app.res.ResourceIds
import app.weather.Session
import com.pa.weatherapps.helpers.WeatherUtilities
import java.util.Calendar
import java.util.TimeZone

class SessionListAdapter(
    private val context: Context,
    private var sessionList: ArrayList<Session>,
    private val textColor: Int,
    private val sessionListener: SessionListener
) : RecyclerView.Adapter<SessionListAdapter.SessionViewHolder>() {

    interface SessionListener {
        fun onSessionClick(sessionId: Int)
        fun onSessionLongClick(session: Session)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SessionViewHolder {

        val view =
            LayoutInflater.from(parent.context)
                .inflate(
                    LayoutRes.session_list_item,
                    parent,
                    false
                )

        return SessionViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: SessionViewHolder,
        position: Int
    ) {

        val index =
            holder.bindingAdapterPosition

        val session =
            sessionList[index]

        // TimeZone.getTimeZone returns GMT for an unknown id, so formatting still proceeds.
        val timeZone =
            TimeZone.getTimeZone(
                session.timezoneId
            )

        holder.descriptionView.setTextColor(textColor)

        val calendar =
            Calendar.getInstance()

        // The Calendar holds only the instant; the display zone comes from the formatter calls
        // below.
        calendar.timeInMillis =
            session.sessionTime

        // Each part is preceded by a newline and twelve spaces; trimIndent drops the blank first
        // and last lines and the shared indent, so a time T and date D become exactly "T\nD".
        val body =
            "\n" +
                    "            " + WeatherUtilities.formatTimePattern(
                context,
                calendar,
                timeZone
            ) + "\n" +
                    "            " + WeatherUtilities.formatCalendarWithPattern(
                calendar,
                timeZone
            ) + "\n" +
                    "            "

        holder.timeView.setText(
            body.trimIndent()
        )

        holder.descriptionView.setText(
            session.sessionTitle
        )

        holder
            .contentView
            .setOnClickListener {

                sessionListener
                    .onSessionClick(
                        session.sessionId
                    )
            }

        holder
            .contentView
            .setOnLongClickListener {

                sessionListener
                    .onSessionLongClick(
                        session
                    )
                // Returning true consumes the long press so no click follows.
                true
            }
    }

    override fun getItemCount(): Int {
        Log.e(
            "TFGJGTFGJG:",
            "Size:${sessionList.size}"
        )
        return sessionList.size
    }

    class SessionViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(
        itemView
    ) {

        val timeView: TextView =
            itemView.findViewById(
                ResourceIds.session_time_view
            )

        val descriptionView: TextView =
            itemView.findViewById(
                ResourceIds.session_description_view
            )

        val contentView: View =
            itemView.findViewById(
                ResourceIds.session_content_view
            )
    }

    /**
     * Keeps the passed list itself rather than a copy, then rebinds all rows; later edits to that
     * list appear only after another notify.
     */
    fun updateSessions(sessions: ArrayList<Session>) {
        this.sessionList = sessions
        notifyDataSetChanged()
    }
}
