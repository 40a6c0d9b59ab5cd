/*
 * Builds a river-gauge marker whose type comes from the observation's status code. It is titled
 * with the response id, and its snippet gives the observation time, the place name and the state.
 */
package com.aerisweather.aeris.maps.handlers;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.response.RiversResponse;
import com.aerisweather.aeris.tiles.AerisPointData;

public class RiversPointHandler extends AerisPointHandler {

   public RiversPointHandler(AerisMapView mapView) {
      super(mapView, AerisPointData.RIVERS);
   }

   @Override
   AerisMarker getMarkerFromData(AerisDataJSON obj) {

      AerisMarker aerisMarker = null;
      // Any exception while reading the response, such as absent observation or place data,
      // discards the marker and returns null instead of propagating.
      try {
         RiversResponse resp = new RiversResponse(obj);

         aerisMarker = new AerisMarker(resp.getLocation(), AerisMarkerType.riverFromStatusCode(resp.getOb().status), obj);


         String snippet = getSnippet(resp.getOb().dateTimeISO, resp.getPlace().name, resp.getPlace().state);
         aerisMarker.setTitleAndSnippet(resp.getId(), snippet);
         aerisMarker.setPointDataType(AerisPointData.RIVERS);
      } catch (Exception exp) {
         aerisMarker = null;
      }
      return aerisMarker;
   }
}
