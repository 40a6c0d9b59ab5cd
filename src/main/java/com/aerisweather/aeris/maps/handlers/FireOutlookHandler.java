package com.aerisweather.aeris.maps.handlers;

import android.graphics.Color;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.AerisMapsEngine;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisPolygon;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles fire outlook responses by drawing them as polygons. It is an AerisPointHandler so that it
 * may be stored and called in the usual way (as this is the model that it follows).
 *
 */
public class FireOutlookHandler extends AerisPointHandler
{
	private static final int DEFAULT_STROKE_WIDTH = 4;
	
	/**
	 * Constructor for the FireOutlookHandler object.
	 * @param mapView to display polygons
	 */
	public FireOutlookHandler(AerisMapView mapView) {
		super(mapView, null);
	}
	

	/**
	 * Matches elevated, critical and extreme. "critical" takes the engine's critical style, and
	 * unknown values give translucent red.
	 */
	private int getColor(String outlookForecast, boolean fill)
	{
		if(outlookForecast != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());

			if("elevated".equals(outlookForecast))
			{
				if(fill)
					return amEngine.getFireOutlookElevated().fillColor;
				else
					return amEngine.getFireOutlookElevated().lineColor;
			}
			else if("critical".equals(outlookForecast))
			{
				if(fill)
					return amEngine.getFireOutlookCritical().fillColor;
				else
					return amEngine.getFireOutlookCritical().lineColor;
			}
			else if("extreme".equals(outlookForecast))
			{
				if(fill)
					return amEngine.getFireOutlookExtreme().fillColor;
				else
					return amEngine.getFireOutlookExtreme().lineColor;
			}
		}
		
		if(fill)
			return Color.argb(70, 255, 0, 0);
		else
			return Color.argb(90, 255, 0, 0);
	}

	
	/**
	 * Returns the fill color from provided color constants in AerisMapsEngine
	 * based on forecast level.
	 * 
	 * @param outlookForecast the fire outlook level from the response risk type.
	 * 
	 */
	private int getFillColor(String outlookForecast)
	{
		return this.getColor(outlookForecast, true);
	}
	
	
	/**
	 * Returns the stroke color from provided color constants in AerisMapsEngine
	 * based on forecast level.
	 * 
	 * @param outlookForecast the fire outlook level from the response risk type.
	 * 
	 */
	private int getStrokeColor(String outlookForecast)
	{
		return this.getColor(outlookForecast, false);
	}
	
	/**
	 * Here the critical style is matched by "critical", as it is for the colors, and unknown
	 * levels get the default width of 4.
	 */
	private float getStrokeWidth(String outlookForecast)
	{
		if(outlookForecast != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());
			
			if("elevated".equals(outlookForecast))
				return amEngine.getFireOutlookElevated().strokeWidth;
			else if("critical".equals(outlookForecast))
				return amEngine.getFireOutlookCritical().strokeWidth;
			else if("extreme".equals(outlookForecast))
				return amEngine.getFireOutlookExtreme().strokeWidth;
		}
		
		return DEFAULT_STROKE_WIDTH;
	}

	/**
	 * This method handles the response received from Aeris. It does so
	 * by adding AerisPolygons to the mapView
	 * @param response
	 */
	@Override
	public void handleResponse(AerisResponse response)
	{
		// A cleared weak view reference means nothing can be drawn, so the response is dropped.
		if( this.mapView.get() == null )
		{
			this.mapView.clear();
			return;
		}
		List<AerisPolygon> aerisPolygons = new ArrayList<AerisPolygon>();		
		
		if( response.isSuccessful() && response.getError() == null && response.getListOfResponse() != null )
		{
			for( AerisDataJSON jsonObj : response.getListOfResponse() )
			{
				// Skip entries without details or polygon data
				if( jsonObj.details == null || jsonObj.geoPoly == null)
				{
					continue;
				}
				
				// Each polygon in the entry's coordinates is styled from that entry's risk type.
				for(Object poly : (ArrayList) jsonObj.geoPoly.coordinates)
				{
					String outlookForecast = jsonObj.details.risk.type;
					AerisPolygon aerisPoly;
					
					aerisPoly = new AerisPolygon( (ArrayList) poly, this.getFillColor(outlookForecast), this.getStrokeColor(outlookForecast) );
					aerisPoly.setStrokeWidth(this.getStrokeWidth(outlookForecast));
					aerisPolygons.add(aerisPoly);
				}
			}
		}
		
		// The list is displayed, the layer is removed, and the list is displayed again, so the
		// final map shows only these polygons. The view reference is then cleared.
		this.mapView.get().displayPolygon( aerisPolygons );
		this.mapView.get().removePolygonLayer();
		this.mapView.get().displayPolygon( aerisPolygons );
		this.mapView.clear();
	}
	
	/**
	 * AerisMarker methods aren't used in FireOutlookHandler
	 */
	@Override
	AerisMarker getMarkerFromData( AerisDataJSON data ){
		return null;
	}
}
