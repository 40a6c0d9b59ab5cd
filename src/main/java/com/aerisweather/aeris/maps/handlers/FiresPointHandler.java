/*
 * Builds a fire map marker from one data record. It wraps the record in a FiresResponse and places
 * a FIRE-type marker at the reported location. The snippet combines the report time, the location
 * text and the place's state.
 */
package com.aerisweather.aeris.maps.handlers;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.response.FiresResponse;
import com.aerisweather.aeris.tiles.AerisPointData;

public class FiresPointHandler extends AerisPointHandler {

   public FiresPointHandler(AerisMapView mapView) {
      super(mapView, AerisPointData.FIRE);
   }

   @Override
   AerisMarker getMarkerFromData(AerisDataJSON obj) {
      FiresResponse fireResponse = new FiresResponse(obj);

      AerisMarker aerisMarker = new AerisMarker(fireResponse.getLocation(), AerisMarkerType.FIRE, obj);
      String snippet = getSnippet(
            fireResponse.getReport().dateTimeISO,
            fireResponse.getReport().location,
            fireResponse.getPlace().state);

      // The report id becomes the marker title, rather than a place name.
      aerisMarker.setTitleAndSnippet(fireResponse.getReport().id, snippet);
      aerisMarker.setPointDataType(AerisPointData.FIRE);

      return aerisMarker;
   }
}
