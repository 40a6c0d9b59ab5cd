package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.forecast.SessionDao;
import app.res.ResourceIds;
import app.weather.Session;
import app.weather.SessionData;
import com.pa.weatherapps.roomdb.MyRoomDb;

@RunWith(RobolectricTestRunner.class)
public class SessionListAdapterTest {

    @Test
    public void sessionSavedWithItsLocationsIsListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionDao dao = MyRoomDb.getDatabase(context).getSetDao();
        // On the database executor, as SessionFragment.save does; id 0 is stored as a new row.
        long id = MyRoomDb.executor.submit(() -> dao.insert(new Session(0, "Dunes at dawn", 1893456000000L, "Europe/Berlin",
                Arrays.asList(new SessionData(52.52, 13.405, "DE", "Berlin"), new SessionData(54.08, 12.13, "DE", "Rostock"))))).get();

        Session stored = MyRoomDb.executor.submit(() -> dao.findById(id)).get();
        assertEquals(2, stored.getSessionMetaData().size());
        assertEquals("Rostock", stored.getSessionMetaData().get(1).getLocationName());

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new SessionListAdapter(context, new ArrayList<>(MyRoomDb.executor.submit(dao::getAll).get()), 0, new SessionListAdapter.SessionListener() {
            @Override public void onSessionClick(int sessionId) { }
            @Override public void onSessionLongClick(Session session) { }
        }));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);

        assertEquals(1, list.getChildCount());
        assertEquals("Dunes at dawn",
                ((TextView) list.getChildAt(0).findViewById(ResourceIds.session_description_view)).getText().toString());
    }
}
