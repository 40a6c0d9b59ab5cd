/*
 * Keeps the default request settings (limit, sort, query, from) for ten map point layers and a
 * debug flag, all seeded once from Android resources when the object is built. Each layer's
 * settings sit in a SpecificPointParameters holder that a caller gets through a getter and then
 * copies onto a ParameterBuilder with attachParametersToBuilder. Setters swap in a new holder
 * rather than editing the current one, so a holder fetched earlier keeps its old strings.
 */
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.content.res.Resources;

import com.aerisweather.aeris.communication.parameter.ParameterBuilder;

public class AerisMapsDefaultPointParameters {

    /**
     * Non-static inner class, so code outside this class needs an AerisMapsDefaultPointParameters
     * instance to create one. The three strings are final, but limit is public and mutable, so
     * anyone holding a reference can change it in place for every later user of that holder.
     */
    public class SpecificPointParameters {
        public final String sort;
        public final String query;
        public final String from;
        public int limit;

        public SpecificPointParameters(final String sort, final int limit, final String query,
                                       final String from) {
            this.limit = limit;
            this.sort = sort;
            this.query = query;
            this.from = from;
        }

        /**
         * Limit is always written, even when it is zero or negative; each string is written only
         * when non-null. Null therefore means leave whatever the builder already has, not clear
         * it. For example, the warnings defaults pass limit and query, and no sort or from.
         */
        public void attachParametersToBuilder(final ParameterBuilder aerisParameterBuilder) {
            aerisParameterBuilder.withLimit(this.limit);
            if (this.sort != null) {
                aerisParameterBuilder.withSort(this.sort);
            }
            if (this.query != null) {
                aerisParameterBuilder.withQuery(this.query);
            }
            if (this.from != null) {
                aerisParameterBuilder.withFrom(this.from);
            }
        }
    }

    /**
     * Every one of these is set in the constructor and each setter assigns a new holder, so the
     * getters do not return null after construction.
     */
    private SpecificPointParameters airquality;
    private SpecificPointParameters earthquakes;
    private SpecificPointParameters fire;
    private SpecificPointParameters lightning;
    private SpecificPointParameters records;
    private SpecificPointParameters stormcells;
    private SpecificPointParameters stormreports;
    private SpecificPointParameters tropical;
    private SpecificPointParameters tropicalArchive;
    private SpecificPointParameters warnings;
    /**
     * Only stored and exposed here; nothing in this class reads it to decide anything.
     */
    private boolean debugEnabled;

    /**
     * Each Resources lookup throws Resources.NotFoundException if its id is missing, so a missing
     * value fails construction. getString never returns null, so every layer given a resource
     * string will send that field.
     */
    public AerisMapsDefaultPointParameters(final Context context) {
        final Resources resources = context.getResources();
        this.debugEnabled = resources.getBoolean(R.bool.aerismaps_point_options_logcat_enabled);

        // The locals limitP, sortP and fromP are reused from block to block, so each block must
        // reassign what it uses or pass null. A later block that passed fromP without reassigning
        // it would quietly send the previous layer's from value.
        int limitP = resources.getInteger(R.integer.aerismaps_fire_limit_parameter);
        String sortP = resources.getString(R.string.aerismaps_fire_sort_parameter);
        this.fire = new SpecificPointParameters(sortP, limitP, null, null);

        limitP = resources.getInteger(R.integer.aerismaps_earthquakes_limit_parameter);
        sortP = resources.getString(R.string.aerismaps_earthquakes_sort_parameter);
        String fromP = resources.getString(R.string.aerismaps_earthquakes_from_parameter);
        this.earthquakes = new SpecificPointParameters(sortP, limitP, null, fromP);

        // From is passed as null here even though fromP still holds the earthquakes value, so
        // storm cells send no from.
        limitP = resources.getInteger(R.integer.aerismaps_stormcell_limit_parameter);
        sortP = resources.getString(R.string.aerismaps_stormcell_sort_parameter);
        this.stormcells = new SpecificPointParameters(sortP, limitP, null, null);

        limitP = resources.getInteger(R.integer.aerismaps_stormreports_limit_parameter);
        sortP = resources.getString(R.string.aerismaps_stormreports_sort_parameter);
        this.stormreports = new SpecificPointParameters(sortP, limitP, null, null);

        limitP = resources.getInteger(R.integer.aerismaps_warnings_limit_parameter);
        String queryP = resources.getString(R.string.aerismaps_warnings_query_parameter);
        // Warnings is the only layer that filters by query, and it sends no sort.
        this.warnings = new SpecificPointParameters(null, limitP, queryP, null);

        limitP = resources.getInteger(R.integer.aerismaps_lightning_limit_parameter);
        sortP = resources.getString(R.string.aerismaps_lightning_sort_parameter);
        this.lightning = new SpecificPointParameters(sortP, limitP, null, null);

        // Records, tropical and the tropical archive each read their own from and sort resources,
        // so they never share earthquakes' from.
        limitP = resources.getInteger(R.integer.aerismaps_records_limit_parameter);
        fromP = resources.getString(R.string.aerismaps_records_from_parameter);
        sortP = resources.getString(R.string.aerismaps_records_sort_parameter);
        this.records = new SpecificPointParameters(sortP, limitP, null, fromP);

        limitP = resources.getInteger(R.integer.aerismaps_tropical_limit_parameter);
        fromP = resources.getString(R.string.aerismaps_tropical_from_parameter);
        sortP = resources.getString(R.string.aerismaps_tropical_sort_parameter);
        this.tropical = new SpecificPointParameters(sortP, limitP, null, fromP);

        limitP = resources.getInteger(R.integer.aerismaps_tropical_archive_limit_parameter);
        fromP = resources.getString(R.string.aerismaps_tropical_archive_from_parameter);
        sortP = resources.getString(R.string.aerismaps_tropical_archive_sort_parameter);
        this.tropicalArchive = new SpecificPointParameters(sortP, limitP, null, fromP);

        limitP = resources.getInteger(R.integer.aerismaps_aqi_limit_parameter);
        // Air quality sends only a limit; sort, query and from stay unset on the builder.
        this.airquality = new SpecificPointParameters(null, limitP, null, null);
    }

    public SpecificPointParameters getAirQualityParameters() {
        return this.airquality;
    }

    public SpecificPointParameters getEarthquakesParameters() {
        return this.earthquakes;
    }

    public SpecificPointParameters getFiresParameters() {
        return this.fire;
    }

    public SpecificPointParameters getLightningParameters() {
        return this.lightning;
    }

    public SpecificPointParameters getRecordsParameters() {
        return this.records;
    }

    public SpecificPointParameters getStormCellParameters() {
        return this.stormcells;
    }

    public SpecificPointParameters getStormReportsParameters() {
        return this.stormreports;
    }

    public SpecificPointParameters getTropicalArchiveParameters() {
        return this.tropicalArchive;
    }

    public SpecificPointParameters getTropicalParameters() {
        return this.tropical;
    }

    /**
     * Returns the same holder on each call until the matching setter runs, so changing limit
     * through it alters the default seen by later callers.
     */
    public SpecificPointParameters getWarningParameters() {
        return this.warnings;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    /**
     * The arguments come in the order sort, limit, query, from, which is not the order used
     * elsewhere. They replace all four values, so any argument left null is dropped from requests
     * instead of falling back to the resource default.
     */
    public void setAirQualityParameters(final String sort, final int limit, final String query,
                                        final String from) {
        this.airquality = new SpecificPointParameters(sort, limit, query, from);
    }

    /**
     * Turns the flag on or off for whoever reads isDebugEnabled next. It does not touch any
     * layer's holder.
     */
    public void setDebugEnabled(final boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setEarthquakesParameters(final String sort, final int limit, final String query,
                                         final String from) {
        this.earthquakes = new SpecificPointParameters(sort, limit, query, from);
    }

    public void setFiresParameters(final String sort, final int limit, final String query,
                                   final String from) {
        this.fire = new SpecificPointParameters(sort, limit, query, from);
    }

    public void setLightningParameters(final String sort, final int limit, final String query,
                                       final String from) {
        this.lightning = new SpecificPointParameters(sort, limit, query, from);
    }

    public void setRecordsParameters(final String sort, final int limit, final String query,
                                     final String from) {
        this.records = new SpecificPointParameters(sort, limit, query, from);
    }

    public void setStormCellParameters(final String sort, final int limit, final String query,
                                       final String from) {
        this.stormcells = new SpecificPointParameters(sort, limit, query, from);
    }

    public void setStormReportsParameters(final String sort, final int limit, final String query,
                                          final String from) {
        this.stormreports = new SpecificPointParameters(sort, limit, query, from);
    }

    public void setTropicalArchiveParameters(final String sort, final int limit, final String query,
                                             final String from) {
        this.tropicalArchive = new SpecificPointParameters(sort, limit, query, from);
    }

    public void setTropicalParameters(final String sort, final int limit, final String query,
                                      final String from) {
        this.tropical = new SpecificPointParameters(sort, limit, query, from);
    }

    /**
     * As with the other setters, callers that already hold the previous warnings holder keep its
     * strings. A call passing a null query removes the resource query from later warning requests.
     */
    public void setWarningParameters(final String sort, final int limit, final String query,
                                     final String from) {
        this.warnings = new SpecificPointParameters(sort, limit, query, from);
    }
}
