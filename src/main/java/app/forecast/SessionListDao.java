package app.forecast;

import app.data.CompleteForecast;

import java.util.List;

public interface SessionListDao {
    public void register(CompleteForecast session);
    /**
     * How from is compared is left to the implementation.
     */
    public List<CompleteForecast> listSince(long from);
    public List<CompleteForecast> getForecastsById(int l);
}
