package com.aerisweather.aeris.maps.handlers;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisMarkerType;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.Period;
import com.aerisweather.aeris.response.AirQualityResponse;
import com.aerisweather.aeris.tiles.AerisPointData;

/**
 * This handler is for points that will display Air Quality data on the map.
 *
 */
public class AirQualityPointHandler extends AerisPointHandler
{
	/**
	 * Creates the AirQualityPointHandler object.
	 * @param mapView
	 */
	public AirQualityPointHandler(AerisMapView mapView)
	{
		super(mapView, AerisPointData.AIR_QUALITY);
	}
	
	/**
	 * Initializes the AerisMarker.
	 * 
	 * @param data
	 */
	@Override
	AerisMarker getMarkerFromData( AerisDataJSON data )
	{
		AirQualityResponse aResp;
		AerisMarker aerisMarker = null;
		// Any failure while parsing, including no periods or a missing place, yields no marker
		// instead of an exception.
		try
		{
			aResp = new AirQualityResponse( data );
			// Only the first period is used for the category, the AQI and the time.
			String statusCode = ((Period) aResp.getPeriods().get(0)).category;

		aerisMarker = new AerisMarker(aResp.getLocation(),
				AerisMarkerType.airQualityFromStatusCode( statusCode ),
				data);
			
		String title = "AQI " + ((Period) aResp.getPeriods().get(0)).aqi;
		String dateOfObs = ((Period) aResp.getPeriods().get(0)).dateTimeISO;
		String name = aResp.getPlace().name;
		String state = aResp.getPlace().state;
		String snippet = getSnippet( dateOfObs, name, state );
		
		aerisMarker.setTitleAndSnippet(title, snippet);
		aerisMarker.setPointDataType(AerisPointData.AIR_QUALITY);
		} catch (Exception e)
		{	//no marker since an error occured. 
			aerisMarker = null;
		}
		
		return aerisMarker;
	}
}
