package app.forecast;

import app.data.CompleteForecast;

import java.util.List;

public interface SessionListDao {
    public void register(CompleteForecast session);
    /**
     * Returns a raw List; the element type and how from is compared are left to the
     * implementation.
     */
    public List listSince(long from);
    public List listByLimit(int l);
}
