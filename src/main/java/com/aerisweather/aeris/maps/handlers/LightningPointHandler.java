/*
 * Turns one lightning data entry into a map marker whose type is picked from the strike time.
 */
package com.aerisweather.aeris.maps.handlers;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.response.LightningResponse;
import com.aerisweather.aeris.tiles.AerisPointData;

public class LightningPointHandler extends AerisPointHandler {

   public LightningPointHandler(AerisMapView mapView) {
      super(mapView, AerisPointData.LIGHTNING_STRIKES);
   }

   @Override
   AerisMarker getMarkerFromData(AerisDataJSON obj) {

      LightningResponse lightningResponse = new LightningResponse(obj);

      // Entries without an observation or timestamp yield no marker, so the caller can skip them.
      if (lightningResponse.getLightningObservation() != null &&
          lightningResponse.getLightningObservation().timestamp != null) {
         // The timestamp is multiplied by 1000L, so 1600000000 becomes 1600000000000 before
         // lightningFromTime picks the marker type.
         AerisMarker aerisPointMarker = new AerisMarker(
               lightningResponse.getLocation(),
               AerisMarkerType.lightningFromTime(lightningResponse.getLightningObservation().timestamp.longValue() * 1000L),
               obj);

         // No title, snippet or point data type is set here, unlike the fire, records and river
         // handlers.
         return aerisPointMarker;
      } else {
         return null;
      }
   }
}
