/*
 * Turns storm-cell data into map markers, plus optional forecast cones and path lines.
 * handleResponse walks the response list and asks getMarkerFromData for one marker per item. For
 * each marker it consults the AerisMapsEngine settings for that cell category to decide whether to
 * attach a cone polygon and a forecast-path polyline. Colors and visibility come from the engine's
 * general, hail, rotating and tornadic info. All markers and cone polygons go to the map view in
 * one displayMarkers call, after which the view reference is cleared.
 */
package com.aerisweather.aeris.maps.handlers;

import android.graphics.Color;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.AerisMapsEngine;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.maps.markers.AerisPolygon;
import com.aerisweather.aeris.maps.markers.AerisPolyline;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisResponse;
import com.aerisweather.aeris.model.CellLocation;
import com.aerisweather.aeris.model.CellObservation;
import com.aerisweather.aeris.response.StormCellResponse;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.util.WeatherUtil;

import java.util.ArrayList;
import java.util.List;

public class StormCellPointHandler extends AerisPointHandler {

   public StormCellPointHandler(AerisMapView mapView) {
      super(mapView, AerisPointData.STORM_CELLS);
   }

   /**
    * The cone color is picked from the observation values, not the marker type. Tornadic is
    * checked first, then rotating, then hail, then general. For example, mda 5 with hail
    * probability 80 gives the rotating color, because mda > 2 is tested before hail. Without a map
    * view there is no context for the engine, so a fixed semi-transparent red is returned: alpha
    * 70 for fill and alpha 90 for stroke.
    */
   private int getColor(CellObservation obs, boolean fill) {

      if (mapView.get() == null) {
         if (fill) {
            return Color.argb(70, 255, 0, 0);
         } else {
            return Color.argb(90, 255, 0, 0);
         }
      }

      AerisMapsEngine mapEng = AerisMapsEngine.getInstance(mapView.get().getContext());

      if ((obs.tvs != null && obs.tvs.intValue() == 1) || (obs.mda != null && obs.mda.intValue() >= 10)) {
         if (fill) {
            return mapEng.getTornadicInfo().coneFillColor;
         } else {
            return mapEng.getTornadicInfo().coneLineColor;
         }
      } else if (obs.mda != null && obs.mda.intValue() > 2) {
         if (fill) {
            return mapEng.getRotatingInfo().coneFillColor;
         } else {
            return mapEng.getRotatingInfo().coneLineColor;
         }
      } else if (obs.hail != null && obs.hail.prob != null && obs.hail.prob.intValue() >= 70) {
         if (fill) {
            return mapEng.getHailInfo().coneFillColor;
         } else {
            return mapEng.getHailInfo().coneLineColor;
         }
      } else {
         if (fill) {
            return mapEng.getGeneralInfo().coneFillColor;
         } else {
            return mapEng.getGeneralInfo().coneLineColor;
         }
      }
   }

   private int getFillColor(CellObservation obs) {
      return getColor(obs, true);
   }

   /**
    * The path line color depends on the marker type rather than the observation values. It is 0
    * when there is no map view or the type is not one of the four storm-cell types.
    */
   private int getLineColor(AerisMarker marker) {
      if (mapView.get() == null) {
         return 0;
      }

      AerisMapsEngine manager = AerisMapsEngine.getInstance(mapView.get().getContext());

      switch (marker.getMarkerType()) {
         case STORMCELL_GENERAL:

            return manager.getGeneralInfo().lineColor;
         case STORMCELL_HAIL:
            return manager.getHailInfo().lineColor;
         case STORMCELL_ROTATING:
            return manager.getRotatingInfo().lineColor;
         case STORMCELL_TORNADO:
            return manager.getTornadicInfo().lineColor;

         default:
            return 0;

      }

   }

   private int getStrokeColor(CellObservation obs) {
      return getColor(obs, false);
   }

   /**
    * A path line is shown only when the engine's global forecast-line switch is on and the cell
    * category's showLine flag is also set. With no view, or a non-storm-cell type, there is no
    * line.
    */
   private boolean isLineTypeEnabled(AerisMarker marker) {

      if (mapView.get() == null) {
         return false;
      }

      AerisMapsEngine manager = AerisMapsEngine.getInstance(mapView.get().getContext());

      if (!manager.isForecastLineShown()) {
         return false;
      }

      switch (marker.getMarkerType()) {
         case STORMCELL_GENERAL:
            return manager.getGeneralInfo().showLine;
         case STORMCELL_HAIL:
            return manager.getHailInfo().showLine;
         case STORMCELL_ROTATING:
            return manager.getRotatingInfo().showLine;
         case STORMCELL_TORNADO:
            return manager.getTornadicInfo().showLine;

         default:
            return false;

      }

   }

   /**
    * This is the same two-level check as for lines: first the global forecast-cone switch, then
    * the category's showCone flag.
    */
   private boolean isMarkerTypeConeEnabled(AerisMarker marker) {
      if (mapView.get() == null) {
         return false;
      }

      AerisMapsEngine manager = AerisMapsEngine.getInstance(mapView.get().getContext());

      if (!manager.isForecastConeShown()) {
         return false;
      }

      switch (marker.getMarkerType()) {
         case STORMCELL_GENERAL:
            return manager.getGeneralInfo().showCone;
         case STORMCELL_HAIL:
            return manager.getHailInfo().showCone;
         case STORMCELL_ROTATING:
            return manager.getRotatingInfo().showCone;
         case STORMCELL_TORNADO:
            return manager.getTornadicInfo().showCone;

         default:
            return false;

      }

   }

   @Override
   AerisMarker getMarkerFromData(AerisDataJSON obj) {

      StormCellResponse resp = new StormCellResponse(obj);

      // mda and tvs are required because both are unboxed for cellFromValues below. Hail
      // probability is optional and is passed as 0 when absent.
      if (resp.getObservation() == null ||
          resp.getObservation().mda == null ||
          resp.getObservation().tvs == null) {
         return null;
      }


      CellObservation obs = resp.getObservation();

      AerisMarker aerisMarker = new AerisMarker(
            resp.getLocation(),
            AerisMarkerType.cellFromValues(obs.tvs.intValue(), obs.mda.intValue(),
                  obs.hail != null && obs.hail.prob != null ? obs.hail.prob.intValue() : 0),
            obj);


      String movementInfo = "";
      // movement
      if (obs.movement != null) {
         movementInfo = obs.movement.dirTo + " at " + obs.movement.speedMPH + "mph";
      }

      // The title is empty when cell traits are missing. The snippet starts with the observation
      // time formatted as month/day/year and 12-hour clock time.
      aerisMarker.setTitleAndSnippet(
            resp.getCellTraits() != null ? "Type: " + WeatherUtil.capitalize(resp.getCellTraits().type) : "",
            WeatherUtil.getFormatFromISO(resp.getObservation().dateTimeISO, "M/d/yyyy h:mm a") + ", " + movementInfo
      );
      aerisMarker.setPointDataType(AerisPointData.STORM_CELLS);

      return aerisMarker;

   }

   @Override
   public void handleResponse(AerisResponse response) {

      // Without a map view nothing can be drawn, so the reference is cleared and the response is
      // dropped.
      if (mapView.get() == null) {
         mapView.clear();
         return;
      }

      ArrayList<AerisMarker> allMarkersList = new ArrayList<>();
      List<AerisPolygon> allPolygons = new ArrayList<>();
      // A failed or errored response skips this loop but still reaches displayMarkers below, with
      // empty lists.
      if (response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null) {
         for (AerisDataJSON ob : response.getListOfResponse()) {


            AerisMarker aerisPointMarker = getMarkerFromData(ob);

            if (aerisPointMarker == null) {
               continue;
            }

            aerisPointMarker.addMarkerToList(allMarkersList);


            // The item is parsed again to reach its forecast. getMarkerFromData only returns a
            // marker when the observation is non-null, and the color lookups below rely on that.
            StormCellResponse stormCellResponse = new StormCellResponse(ob);

            CellObservation obs = stormCellResponse.getObservation();


            if (isMarkerTypeConeEnabled(aerisPointMarker) &&
                stormCellResponse.getCellForecast() != null &&
                stormCellResponse.getCellForecast().cone != null) {
               // The cone's wide outline becomes the polygon. It is both collected for display and
               // linked to its marker.
               AerisPolygon aerisPolygon = new AerisPolygon(
                     stormCellResponse.getCellForecast().cone.wide,
                     getFillColor(obs),
                     getStrokeColor(obs));
               allPolygons.add(aerisPolygon);
               aerisPointMarker.setPointsPolygon(aerisPolygon);

            }


            if (isLineTypeEnabled(aerisPointMarker) && stormCellResponse.getCellForecast() != null) {
               List<CellLocation> locList = stormCellResponse.getCellForecast().locs;

               // A path line needs at least one forecast location and starts at the marker's own
               // location. It is stored only on the marker, not in the polygon list.
               if (locList != null && locList.size() > 0) {
                  AerisPolyline aerisPolyline = new AerisPolyline(
                        locList,
                        aerisPointMarker.getLocation(),
                        getLineColor(aerisPointMarker));
                  aerisPointMarker.setPointsPolyline(aerisPolyline);
               }


            }
         }
      }

      mapView.get().displayMarkers(allMarkersList, allPolygons);
      mapView.clear();
   }
}
