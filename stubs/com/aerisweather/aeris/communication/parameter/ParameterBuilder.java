// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication.parameter;

import java.util.ArrayList;
import java.util.List;

public class ParameterBuilder {
    private final List<Parameter> parameters = new ArrayList<>();

    public ParameterBuilder withFields(String... fields) {
        parameters.add(new Parameter("fields", String.join(",", fields)));
        return this;
    }

    public ParameterBuilder withLimit(int limit) {
        parameters.add(new Parameter("limit", String.valueOf(limit)));
        return this;
    }

    public ParameterBuilder withSort(String sort) {
        parameters.add(new Parameter("sort", sort));
        return this;
    }

    public ParameterBuilder withQuery(String query) {
        parameters.add(new Parameter("query", query));
        return this;
    }

    public ParameterBuilder withFrom(String from) {
        parameters.add(new Parameter("from", from));
        return this;
    }

    public Parameter[] build() {
        return parameters.toArray(new Parameter[0]);
    }
}
