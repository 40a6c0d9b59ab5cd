/*
 * Builds storm-report markers. The report code selects the marker type, and getTitleFromMarkerType
 * turns the report type text and the measured detail into a title. The snippet combines the report
 * time, the report name and the place's state. Reports without a code, or whose code maps to no
 * marker type, yield null.
 */
package com.aerisweather.aeris.maps.handlers;

import android.annotation.SuppressLint;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.StormReport;
import com.aerisweather.aeris.model.StormReportDetail;
import com.aerisweather.aeris.response.StormReportsResponse;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.util.WeatherUtil;

public class StormReportsPointHandler extends AerisPointHandler {

   public StormReportsPointHandler(AerisMapView mapView) {
      super(mapView, AerisPointData.STORM_REPORTS);
   }

   /**
    * First shortens "thunderstorm" to "t-storm" and capitalizes the type text, so otherType must
    * be non-null. For hail, wind, rain-flood and snow it then appends the matching measurement
    * rounded to a whole number. For example, hailIN 1.75 gives the capitalized type followed by "
    * - 2 in". Other types, or a missing measurement, leave just the type text. details must be
    * non-null for the four measured cases.
    */
   private String getTitleFromMarkerType(AerisMarkerType type, StormReportDetail details, String otherType) {
      String title;
      otherType = otherType.replaceAll("thunderstorm", "t-storm");
      otherType = WeatherUtil.capitalize(otherType);

      switch (type) {
         case REPORT_HAIL:
            if (details.hailIN != null) {
               title = String.format("%s - %.0f in", otherType, details.hailIN.doubleValue());
            } else {
               title = otherType;
            }
            break;
         case REPORT_HIGHWIND:
            if (details.windSpeedMPH != null) {
               title = String.format("%s - %.0f mph", otherType, details.windSpeedMPH.doubleValue());
            } else {
               title = otherType;
            }
            break;
         case REPORT_RAIN_FLOOD:
            if (details.rainIN != null) {
               title = String.format("%s - %.0f in", otherType, details.rainIN.doubleValue());
            } else {
               title = otherType;
            }
            break;
         case REPORT_SNOW:
            if (details.snowIN != null) {
               title = String.format("%s - %.0f in", otherType, details.snowIN.doubleValue());
            } else {
               title = otherType;
            }
            break;

         default:
            title = otherType;
            break;
      }
      return title;
   }

   @SuppressLint("DefaultLocale")
   @Override
   AerisMarker getMarkerFromData(AerisDataJSON obj) {

      StormReportsResponse resp = new StormReportsResponse(obj);

      if (resp.getReport() == null || resp.getReport().code == null) {
         return null;
      }

      AerisMarker aerisMarker = new AerisMarker(resp.getLocation(), AerisMarkerType.reportFromCode(resp.getReport().code), obj);

      // reportFromCode gives no marker type for codes it does not map, and such reports are
      // skipped.
      if (aerisMarker.getMarkerType() == null) {
         return null;
      }


      StormReport report = resp.getReport();
      String title = getTitleFromMarkerType(aerisMarker.getMarkerType(), report.detail, report.type);

      String snippet = getSnippet(report.dateTimeISO, report.name, resp.getPlace().state);
      aerisMarker.setTitleAndSnippet(title, snippet);
      aerisMarker.setPointDataType(AerisPointData.STORM_REPORTS);

      return aerisMarker;
   }
}
