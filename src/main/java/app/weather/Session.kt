package app.weather

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A planned shoot stored in new_session_table: title, time (epoch ms), its time zone and the
 * locations it covers (stored as JSON by ModelListConverter).
 */
@Entity(tableName = "new_session_table")
data class Session(
    @PrimaryKey(autoGenerate = true) var sessionId: Int,
    var sessionTitle: String,
    var sessionTime: Long,
    var timezoneId: String,
    var sessionMetaData: List<SessionData>
)
