/*
 * Turns a weather-record data item into a labeled map marker. getMarkerFromData parses the item
 * into a RecordsResponse and returns null when the report or its type is missing, or when the type
 * maps to no record marker type. Otherwise the title comes from getTitleFromMarkerType for the
 * resolved marker type. The snippet comes from the report time and the place name and state.
 */
package com.aerisweather.aeris.maps.handlers;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.RecordsDetails;
import com.aerisweather.aeris.model.RecordsReport;
import com.aerisweather.aeris.response.RecordsResponse;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.util.WeatherUtil;

public class RecordsPointHandler  extends AerisPointHandler {

   public RecordsPointHandler(AerisMapView mapView) {
      super(mapView, AerisPointData.RECORDS);
   }

   /**
    * The title is a label for the record kind, then "(tied)" with no space before it when the
    * record ties an earlier one, then " - " plus the value when present. For example,
    * RECORDS_HIGHTEMP, tied, with tempF set gives "High Temp(tied) - " followed by appendDegree's
    * text. Temperature kinds read tempF, rain reads rainIN and snow reads snowIN, so
    * details.details must be non-null for these six cases.
    */
   private String getTitleFromMarkerType(AerisMarkerType type, RecordsReport details) {
      String title;
      RecordsDetails recordsDetails = details.details;


      switch (type) {
         case RECORDS_HIGHMIN:
            title = "Min High Temp";

            if (details.tied){
               title = title + "(tied)";
            }

            if (recordsDetails.tempF != null) {
               title = title + " - " + WeatherUtil.appendDegree(recordsDetails.tempF);
            }

            break;
         case RECORDS_HIGHTEMP:
            title = "High Temp";

            if (details.tied){
               title = title + "(tied)";
            }

            if (recordsDetails.tempF != null) {
               title = title + " - " + WeatherUtil.appendDegree(recordsDetails.tempF);
            }
            break;
         case RECORDS_LOWMAX:
            title = "Max Low Temp";

            if (details.tied){
               title = title + "(tied)";
            }

            if (recordsDetails.tempF != null) {
               title = title + " - " + WeatherUtil.appendDegree(recordsDetails.tempF);
            }
            break;
         case RECORDS_LOWTEMP:
            title = "Low Temp";

            if (details.tied){
               title = title + "(tied)";
            }

            if (recordsDetails.tempF != null) {
               title = title + " - " + WeatherUtil.appendDegree(recordsDetails.tempF);
            }

            break;
         case RECORDS_RAIN:
            title = "Rainfall";

            if (details.tied){
               title = title + "(tied)";
            }

            if (recordsDetails.rainIN != null) {
               title = title + " - " + WeatherUtil.appendDegree(recordsDetails.rainIN);
            }

            break;
         case RECORDS_SNOW:
            title = "Snowfall";

            if (details.tied){
               title = title + "(tied)";
            }

            if (recordsDetails.snowIN != null) {
               title = title + " - " + WeatherUtil.appendDegree(recordsDetails.snowIN);
            }

            break;
         // Any other marker type falls back to the raw report type upper-cased, with no measured
         // value appended.
         default:
            title = details.type.toUpperCase();

            if (details.tied){
               title = title + "(tied)";
            }

      }

      return title;
   }

   @Override
   AerisMarker getMarkerFromData(AerisDataJSON obj) {

      RecordsResponse resp = new RecordsResponse(obj);

      RecordsReport r = resp.getReport();

      // Without a type there is nothing for recordFromType to map, so the item produces no marker.
      if (r == null || r.type == null) {
         return null;
      }

      AerisMarker marker = new AerisMarker(resp.getLocation(), AerisMarkerType.recordFromType(r.type), obj);

      // recordFromType yields no marker type for unrecognized record types, and such records are
      // skipped.
      if (marker.getMarkerType() == null) {
         return null;
      }

      // The place name prefers the city and falls back to name, which may itself be null. It is
      // empty when place data is absent, and the state is likewise empty when missing.
      String placeName = resp.getPlace() != null
          ? resp.getPlace().city != null
          ? resp.getPlace().city
          : resp.getPlace().name
          : "";
      String placeState = resp.getPlace() != null && resp.getPlace().state != null
          ? resp.getPlace().state
          : "";

      String title = getTitleFromMarkerType(marker.getMarkerType(), r);

      String iconDetails =
          getSnippet(r.dateTimeISO, placeName, placeState);

      marker.setTitleAndSnippet(title, iconDetails);
      marker.setPointDataType(AerisPointData.RECORDS);


      return marker;
   }
}
