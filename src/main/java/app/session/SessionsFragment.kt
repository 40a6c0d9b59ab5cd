/*
 * Shows saved sessions in a two-column grid, with a summary line that counts upcoming and past
 * sessions and gives the time until the nearest upcoming one. onCreateView builds the adapter and
 * calls loadSessions. loadSessions reads every session from the Room DAO on the database executor,
 * then switches to the UI thread to pass the list to the adapter and rebuild the summary. A click
 * opens the session through the host activity. A long click asks for confirmation, deletes on the
 * executor and refreshes the same way. The sessions list is replaced or changed on the executor
 * thread and read on the UI thread.
 */
package app.session

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes
import app.res.ResourceIds
import res.StringIds
import app.ui.SessionListAdapter
import app.weather.Session
import com.pa.weatherapps.helpers.ColorPrefs
import com.pa.weatherapps.roomdb.MyRoomDb
import com.pa.weatherapps.session.SessionsManagerActivity
import java.util.Calendar

class SessionsFragment : Fragment() {

    /**
     * Set in onCreateView; the summary text view and the grid are found by resource id there.
     */
    private var recyclerView: RecyclerView? = null
    private var emptyText: TextView? = null
    /**
     * Replaced by loadSessions and shortened by the delete dialog; updateSummaryText passes it to
     * the adapter each time.
     */
    private var sessions = ArrayList<Session>()
    /**
     * Must be assigned before updateSummaryText runs; onCreateView sets it before it calls
     * loadSessions.
     */
    private lateinit var sessionsListAdapterKt: SessionListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutRes.fragmentSessionsList, container, false)
        recyclerView = view.findViewById(ResourceIds.sessionsList)
        emptyText = view.findViewById(ResourceIds.sessionsSummary)

        recyclerView!!.layoutManager = GridLayoutManager(requireContext(), 2)

        // The primary color from ColorPrefs is passed to the adapter.
        val sendText = ColorPrefs.getPrimaryColor(requireActivity())
        sessionsListAdapterKt = SessionListAdapter(requireContext(), sessions, sendText, object : SessionListAdapter.SessionListener {
            override fun onSessionClick(id: Int) {
                // Clicks do nothing unless the host is a SessionsManagerActivity; the Int id is
                // widened to Long for openSession.
                if(requireActivity() is SessionsManagerActivity) {
                    (requireActivity() as SessionsManagerActivity).openSession(id.toLong())
                }
            }

            override fun onSessionLongClick(session: Session) {
                showDeleteDialog(session)
            }
        })
        recyclerView!!.adapter = sessionsListAdapterKt
        // Called after the adapter is attached, because the refresh on the UI thread updates that
        // adapter.
        loadSessions()
        return view
    }

    //  Läser in alla sessions från databasen och uppdaterar listan
    fun loadSessions() {
        val dao = MyRoomDb.getDatabase(requireContext().applicationContext).getSetDao()
        MyRoomDb.getExecutor().execute {
            // The query runs on the database executor, not the main thread.
            val list = dao.getAll() as ArrayList<Session>
            sessions = list
            // activity?. skips the refresh when the fragment is already detached, and isAdded is
            // checked again on the UI thread because getString needs an attached fragment.
            activity?.runOnUiThread {
                if (isAdded) {
                    updateSummaryText()
                }
            }
        }
    }

    //  Uppdaterar sammanfattningsraden med info om hur många sessions som finns
    private fun updateSummaryText() {
        sessionsListAdapterKt.updateSessions(sessions)
        var summary: String

        if (sessions.isEmpty()) {
            summary = getString(StringIds.noSessions)
        } else {
            val now = Calendar.getInstance().timeInMillis
            var futureCount = 0
            // Sentinel value: the first future session always replaces it.
            var soonestFuture: Long = Long.MAX_VALUE

            for (s in sessions) {
                Log.e("SessManFr1", "SessionId:" + s.sessionId)
                // A session exactly at now is not counted as upcoming, so it is counted as past.
                if (s.sessionTime > now) {
                    futureCount++
                    if (s.sessionTime < soonestFuture) {
                        soonestFuture = s.sessionTime
                    }
                }
            }

            val plannedText: String

            if (futureCount > 0) {
                val diffMs = soonestFuture - now
                // Integer division truncates; for example 49.5 hours gives 49 hours, then 2 days.
                val diffHours = (diffMs / (1000 * 60 * 60)).toInt()
                val totalDays = diffHours / 24
                // Months are fixed 30-day blocks: 75 days gives months 2 and days 15, shown as "2
                // months <conjunction> 15 days".
                val months = totalDays / 30
                val days = totalDays % 30

                var timeUntilNext: String
                // Only exactly 1 takes the singular form, so 0 is shown as "0 days".
                timeUntilNext = if (days == 1) {
                    days.toString() + " " + getString(StringIds.day)
                } else {
                    days.toString() + " " + getString(StringIds.days)
                }

                if (months > 0) {
                    timeUntilNext = if (months == 1) {
                        months.toString() + " " + getString(StringIds.month) + " " + getString(
                            StringIds.conjunction
                        ) + " " + timeUntilNext
                    } else {
                        months.toString() + " " + getString(StringIds.months) + " " + getString(
                            StringIds.conjunction
                        ) + " " + timeUntilNext
                    }
                }

                // Both format strings get the count and the time text; only the wording differs
                // between one and many.
                if (futureCount > 1) {
                    plannedText = getString(StringIds.plannedSessionsMany, futureCount, timeUntilNext)
                } else {
                    plannedText = getString(StringIds.plannedSessionsOne, futureCount, timeUntilNext)
                }
            } else {
                plannedText = getString(StringIds.noPlannedSessions)
            }

            // Everything not upcoming, so past sessions and those exactly at now count here.
            val ignoredCount = sessions.size - futureCount
            val ignoredText = ignoredCount.toString() + " " + getString(StringIds.pastSessions)
            // For example, the planned text, then ", 3 " and the past-sessions string.
            summary = plannedText + ", " + ignoredText
        }
        emptyText!!.text = summary
    }

    companion object {
    }

    //  DIALOG

    // Visar en bekräftelseruta innan session tas bort
    private fun showDeleteDialog(session: Session) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(getString(StringIds.deleteSessionConfirm)).setPositiveButton(
            getString(
                StringIds.deleteAction
            )
        ) { di, _ ->
            val dao = MyRoomDb.getDatabase(requireContext().applicationContext).getSetDao()
            MyRoomDb.getExecutor().execute {
                // The row is deleted from the database first, then the same object is removed from
                // the in-memory list by equals.
                dao.delete(session)
                sessions.remove(session)
                requireActivity().runOnUiThread {
                    // The refresh also passes the shortened list to the adapter, and the dialog is
                    // closed only after that refresh.
                    updateSummaryText()
                    di.dismiss()
                }
            }
        }.setNegativeButton(
            getString(android.R.string.cancel)
        ) { dialog: DialogInterface, which: Int -> dismissDialog(dialog, which) }

        // The dialog is shown only while the fragment is attached.
        if (isAdded) {
            builder.show()
        }
    }

    /**
     * Negative-button handler: closes the dialog and leaves the session in place.
     */
    private fun dismissDialog(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }
}
