/*
 * Turns one Aeris response into map markers. onResult passes the response to handleResponse, which
 * asks the subclass's getMarkerFromData for each entry, collects the markers and sends the list to
 * the map view. The view reference is cleared after the first response, so each handler instance
 * shows data on the map at most once.
 */
package com.aerisweather.aeris.maps.handlers;

import android.annotation.SuppressLint;

import com.aerisweather.aeris.communication.AerisCallback;
import com.aerisweather.aeris.communication.EndpointType;
import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisResponse;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.util.WeatherUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Abstract class which handles Aeris point-based data response.  The class turns
 * each returned data entry into a marker and displays them on the map view.
 * 
 */
public abstract class AerisPointHandler implements AerisCallback
{
	/**
	 * Return null to leave an entry off the map.
	 */
	abstract AerisMarker getMarkerFromData( AerisDataJSON data );
	
	/**
	 * Held weakly so a pending request does not keep the view alive. Once it is cleared, get()
	 * returns null and handleResponse returns early.
	 */
	protected WeakReference<AerisMapView> mapView;
	protected AerisPointData pointData;
	
	
	public AerisPointHandler( AerisMapView mapView, AerisPointData pointData )
	{
		this.mapView = new WeakReference<AerisMapView>(mapView);
		this.pointData = pointData;
	}
	
	@SuppressLint("DefaultLocale")
	protected String getSnippet( String utcTimestamp, String name, String state )
	{
		String aTimestamp = WeatherUtil.getFormatFromISO( utcTimestamp, "M/d/yyyy h:mm a");
		// state is upper-cased without a check, so a null state throws a NullPointerException.
		aTimestamp = String.format("%s - %s, %s", aTimestamp, WeatherUtil.capitalize(name), state.toUpperCase());
		return aTimestamp;
	}
	
	@Override
	public void onResult(EndpointType type, AerisResponse response)
	{
		handleResponse(response);
	}
	
	public void handleResponse( AerisResponse response )
	{
		if( this.mapView.get() == null )
		{
			this.mapView.clear();
			return;
		}
		ArrayList<AerisMarker> markerList = new ArrayList<AerisMarker>();		
		
		// A failed or errored response still reaches displayMarkers, but with an empty list.
		if( response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null )
		{
			for( AerisDataJSON jsonObj : response.getListOfResponse() )
			{
				AerisMarker aerisMarker = this.getMarkerFromData(jsonObj);
				
				if( aerisMarker != null )
				{					
					// The marker adds itself to the list rather than being added here.
					aerisMarker.addMarkerToList(markerList);
				}
			}
		}
		
		this.mapView.get().displayMarkers(markerList);
		this.mapView.clear();
	}
}
