/*
 * Draws tropical cyclone paths as chains of markers joined by lines. handleResponse takes each
 * storm item in turn and removes that storm's previous polyline by id. It then adds a marker for
 * each past track point and continues the same chain through the forecast points, drawing a line
 * from each marker to the one before it. All markers go to the map view in one displayMarkers
 * call. Track and forecast markers alike take their type from the storm category, and their
 * snippet gives category, wind speed and formatted time.
 */
package com.aerisweather.aeris.maps.handlers;

import com.aerisweather.aeris.communication.EndpointType;
import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisLocation;
import com.aerisweather.aeris.model.AerisResponse;
import com.aerisweather.aeris.model.TropicalCycloneForecast;
import com.aerisweather.aeris.model.TropicalCycloneTrack;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.util.WeatherUtil;

import java.util.ArrayList;

public class TropicalPointHandler extends AerisPointHandler {

   public TropicalPointHandler(AerisMapView mapView) {
      super(mapView, AerisPointData.TROPICAL_CYCLONES);
   }

   /**
    * Forecast markers carry no source data object, unlike track markers, which keep the storm
    * item.
    */
   public AerisMarker getForecastMarkerFromData(TropicalCycloneForecast obj, AerisLocation location) {
      AerisMarker marker = new AerisMarker(location, AerisMarkerType.tropicalFromStatusCode(obj.details.stormCat), null);

      String snippet = String.format("%s - %s, %s",
            obj.details.stormCat,
            obj.details.windSpeedMPH,
            WeatherUtil.getFormatFromISO(obj.dateTimeISO, "M/d/yyyy h:mm a"));
      marker.setTitleAndSnippet(obj.details.stormName, snippet);

      marker.setPointDataType(AerisPointData.TROPICAL_CYCLONES);

      return marker;
   }

   /**
    * Returns null. Markers here are built per track point by the two-argument overload instead.
    */
   @Override
   public AerisMarker getMarkerFromData(AerisDataJSON obj) {
      return null;
   }

   public AerisMarker getMarkerFromData(AerisDataJSON aerisData, TropicalCycloneTrack obj) {
      AerisMarker markerForData = new AerisMarker(obj.loc, AerisMarkerType.tropicalFromStatusCode(obj.details.stormCat),
          aerisData);

      String snippet = String.format("%s - %s, %s",
            obj.details.stormCat,
            obj.details.windSpeedMPH,
            WeatherUtil.getFormatFromISO(obj.dateTimeISO, "M/d/yyyy h:mm a"));
      markerForData.setTitleAndSnippet(obj.details.stormName, snippet);

      markerForData.setPointDataType(AerisPointData.TROPICAL_CYCLONES);

      return markerForData;
   }

   /**
    * Called when a result for this endpoint handler is delivered
    */
   @Override
   public void onResult(EndpointType endpointType, AerisResponse response) {
      handleResponse(response);
   }

   @Override
   public void handleResponse(AerisResponse response) {
      if (mapView.get() == null) {
         mapView.clear();
         return;
      }

      ArrayList<AerisMarker> allMarkers = new ArrayList<>();
      if (response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null) {
         for (AerisDataJSON ob : response.getListOfResponse()) {

            // Removing the storm's old line by id first stops a redraw of the same storm from
            // stacking duplicate path lines.
            mapView.get().removePolyline(ob.id);

            // lastMarker carries over from track to forecast, so the first forecast point links to
            // the last observed one. It resets for each storm, so separate storms are never
            // joined.
            AerisMarker lastMarker = null;
            // track may be missing for a storm, so it is only iterated when present.
            if (ob.track != null) for (TropicalCycloneTrack trackData : ob.track) {
               AerisMarker marker = getMarkerFromData(ob, trackData);
               if (marker == null) {
                  continue;
               }
               marker.addMarkerToList(allMarkers);
               if (lastMarker != null) {
                  mapView.get().drawLine(ob.id, lastMarker, marker);
               }

               lastMarker = marker;
            }
            if (ob.forecastTropical != null) {
               for (TropicalCycloneForecast forecastData : ob.forecastTropical) {
                  AerisMarker marker = getForecastMarkerFromData(forecastData, forecastData.loc);
                  if (marker == null) {
                     continue;
                  }
                  marker.addMarkerToList(allMarkers);
                  if (lastMarker != null) {
                     mapView.get().drawLine(ob.id, lastMarker, marker);
                  }
                  lastMarker = marker;
               }
            }
         }
      }

      // Markers are shown only after every storm's lines are drawn. With a failed response the
      // list is empty.
      mapView.get().displayMarkers(allMarkers);
      mapView.clear();
   }
}
