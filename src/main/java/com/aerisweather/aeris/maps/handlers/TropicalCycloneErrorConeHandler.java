/*
 * Draws tropical cyclone error cones as polygons rather than markers, so the base handler is built
 * with no point data type. Each response item with an errorCone adds one polygon per entry in its
 * coordinates list, all styled with the "general" type. The whole list goes to displayPolygon in
 * one call. onResult feeds straight into handleResponse, and getMarkerFromData returns null.
 */
package com.aerisweather.aeris.maps.handlers;

import android.graphics.Color;

import com.aerisweather.aeris.communication.EndpointType;
import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisPolygon;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisResponse;

import java.util.ArrayList;
import java.util.List;

public class TropicalCycloneErrorConeHandler extends AerisPointHandler {

   private static final int DEFAULT_STROKE_WIDTH = 4;

   public TropicalCycloneErrorConeHandler(AerisMapView mapView) {
      super(mapView, null);
   }

   /**
    * Both arguments are ignored: fill and stroke get the same semi-transparent white, alpha 80.
    */
   public int getColor(String type, boolean fill) {
      return Color.argb(80, 255, 255, 255);
   }

   public int getFillColor(String type) {
      return getColor(type, true);
   }

   public float getStrokeWidth(String type) {
      return DEFAULT_STROKE_WIDTH;
   }

   /**
    * Gets the color to stroke the error cone with
    * @param type - the type of error cone
    * @return the color to stroke the error cone with
    */
   public int getStrokeColor(String type) {
      return getColor(type, false);
   }

   @Override
   public void handleResponse(AerisResponse response) {
      if (mapView.get() == null) {
         mapView.clear();
         return;
      }

      List<AerisPolygon> polygonList = new ArrayList<>();

      if (response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null) {
         for (AerisDataJSON ob : response.getListOfResponse()) {
            if (ob.errorCone != null) {
               // coordinates is read as an untyped list whose elements are themselves lists of
               // polygon points. Any other element type fails the cast.
               for (Object coord : (ArrayList) ob.errorCone.coordinates) {
                  AerisPolygon polygon = new AerisPolygon(
                        (ArrayList) coord,
                        getFillColor("general"),
                        getStrokeColor("general"));
                  polygon.setStrokeWidth(getStrokeWidth("general"));
                  polygonList.add(polygon);
               }
            }
         }
      }


      // This runs even when the response failed, passing an empty list.
      mapView.get().displayPolygon(polygonList);
      mapView.clear();
   }

   @Override
   public void onResult(EndpointType endpointType, AerisResponse response) {
      handleResponse(response);
   }

   @Override
   public AerisMarker getMarkerFromData(AerisDataJSON obj) {
      return null;
   }
}
