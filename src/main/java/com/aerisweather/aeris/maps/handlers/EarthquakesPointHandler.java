package com.aerisweather.aeris.maps.handlers;

import android.annotation.SuppressLint;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.response.EarthquakesResponse;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.util.WeatherUtil;

/**
 * This handler is for points that will receive an EarthQuakeResponse to Aeris.
 *
 */
public class EarthquakesPointHandler extends AerisPointHandler
{
	/**
	 * Creates the EarthquakesPointHandler object.
	 * @param mapView
	 */
	public EarthquakesPointHandler(AerisMapView mapView) {
		super(mapView, AerisPointData.EARTHQUAKES);
	}
	
	
	/**
	 * Initializes the AerisMarker from EarthquakesResponse data, the report
	 * type and the type of quake.
	 * 
	 */
	
	@Override
	@SuppressLint("DefaultLocale")
	AerisMarker getMarkerFromData( AerisDataJSON data )
	{
		// Built before validation; entries with no report or no report type produce no marker.
		EarthquakesResponse eResp = new EarthquakesResponse( data );
		AerisMarker aerisMarker = null;
		
		// Validate data integrity
		if(eResp.getReport() == null || eResp.getReport().type == null)
		{
			return null;
		}
		
		// Retrieve information for the marker
		aerisMarker = new AerisMarker(eResp.getLocation(),
				AerisMarkerType.quakeFromCode( eResp.getReport().type ),
				data
			);
		// The magnitude is shown to two decimals, so 4.567 becomes "4.57 (Type)". A null mag would
		// throw here.
		String title = String.format("%.2f (%s)", eResp.getReport().mag.doubleValue(), WeatherUtil.capitalize(eResp.getReport().type));
		// The result is discarded. It only throws if the place is null.
		if (eResp.getPlace().state != null) eResp.getPlace().state.toUpperCase();
		String dateOfObs = eResp.getReport().dateTimeISO;
		String dataLocation = eResp.getReport().location;
		String state = eResp.getPlace().state != null ? eResp.getPlace().state : "";
		String snippet = getSnippet( dateOfObs, dataLocation, state);

		aerisMarker.setTitleAndSnippet(title, snippet);
		aerisMarker.setPointDataType(AerisPointData.EARTHQUAKES);
		
		return aerisMarker;
	}
}
