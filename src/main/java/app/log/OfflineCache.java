/*
 * Decides whether a cached API response for a location key and API type is still fresh, reading
 * the row through WeatherDatabase. needsRefresh must run first: it looks up the row, adds a
 * validity window to the stored response_time and compares the result with the current time. Only
 * when the row is fresh and non-empty does it copy the cached text, so that getResponse returns
 * it. Otherwise getResponse stays null.
 */
package app.log;

import app.database.WeatherDatabase;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

public class OfflineCache
{
    private final Context context;
    /**
     * Selects the validity window; 0 to 10 are handled, and any other value forces a refresh.
     */
    private final int apiType;
    /**
     * Location key used with apiType to find the cached row.
     */
    private final String cacheKey;
    /**
     * Null until needsRefresh finds a fresh, non-empty cached response.
     */
    private String response;

    public OfflineCache(Context pContext, int pApiType, String pCacheKey)
    {
        context = pContext;
        apiType = pApiType;
        cacheKey = pCacheKey;
    }

    private void setResponse(String pResponse)
    {
        response = pResponse;
    }

    public String getResponse()
    {
        return response;
    }

    public boolean needsRefresh()
    {
        boolean refresh = false;

        WeatherDatabase db = new WeatherDatabase(context);
        Cursor offline_cursor = db.getOfflineByLocationAndApi(cacheKey, apiType);

        // Defaults used when the row cannot be read: empty data and time 0.
        String loadedData = "";
        long responseTime = 0;
        long validTime = 0;

        if (offline_cursor != null)
        {
            if (offline_cursor.getCount() != 0)
            {
                // If moveToFirst fails, responseTime stays 0, so validTime falls a few hours after
                // the epoch and the entry counts as expired.
                if (offline_cursor.moveToFirst())
                {
                    loadedData = offline_cursor.getString(offline_cursor.getColumnIndex("response"));
                    responseTime = offline_cursor.getLong(offline_cursor.getColumnIndex("response_time"));

                }

                // cached responses stay valid for two hours, predictions for four
                switch (apiType)
                {
                    case 0:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:OWM");
                        // 7,200,000 ms: for example, responseTime 1,000,000 gives validTime
                        // 8,200,000, and the entry stays fresh while the clock reads at most that.
                        validTime = responseTime + 7200000L;
                        break;
                    case 1:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:AURORAV1");
                        validTime = responseTime + 7200000L;
                        break;
                    case 2:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:AERIS");
                        validTime = responseTime + 7200000L;
                        break;
                    case 3:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:PREDICTION");
                        validTime = responseTime + 14400000L;
                        break;
                    case 4:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:DARKSKY");
                        validTime = responseTime + 7200000L;
                        break;
                    case 5:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:DSC");
                        validTime = responseTime + 7200000L;
                        break;
                    case 6:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:DSM");
                        validTime = responseTime + 7200000L;
                        break;
                    case 7:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:DSH");
                        validTime = responseTime + 7200000L;
                        break;
                    case 8:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:DSD");
                        validTime = responseTime + 7200000L;
                        break;
                    case 9:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:AURORAD");
                        validTime = responseTime + 7200000L;
                        break;
                    case 10:
                        DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:AURORAV2");
                        validTime = responseTime + 7200000L;
                        break;
                    default:
                        // validTime stays 0, so the comparison below finds the entry expired for
                        // any current clock.
                        responseTime = 0;
                        break;
                }

                DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType::" + responseTime);
                DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:" + validTime);
                DebugLog.log("OfflineCache", "loadDataFromAPi", "apiType:" + Calendar.getInstance().getTimeInMillis());

                // The test is strictly greater, so an entry is still fresh at exactly validTime.
                if (Calendar.getInstance().getTimeInMillis() > validTime)
                {
                    refresh = true;
                    DebugLog.log("OfflineCache", "loadDataFromAPi", "true");
                }
                else
                {
                    DebugLog.log("OfflineCache", "loadDataFromAPi", "false");
                    // Fresh but empty data forces a refresh for every type except 1, which returns
                    // false yet leaves getResponse null.
                    if (loadedData.isEmpty())
                    {
                        if (apiType == 1)
                        {
                            // an empty aurora response still counts as valid
                        }
                        else
                        {
                            refresh = true;
                        }
                    }
                    else
                    {
                        setResponse(loadedData);
                    }
                }
            }
            else
            {
                // The query returned no rows, so nothing is cached.
                refresh = true;
            }
        }
        else
        {
            refresh = true;
        }

        // The cursor and database are closed before returning; the response text was already
        // copied out.
        if (offline_cursor != null)
        {
            offline_cursor.close();
        }
        db.close();

        return refresh;
    }
}
