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
 * Handles drought monitor responses by drawing them as polygons. It is an AerisPointHandler so that it
 * may be stored and called in the usual way (as this is the model that it follows).
 *
 */
public class DroughtMonitorHandler extends AerisPointHandler
{
	private final static int DEFAULT_STROKE_WIDTH = 4;
		
	/**
	 * Constructor for the DroughtMonitorHandler object.
	 * @param mapView
	 */
	public DroughtMonitorHandler(AerisMapView mapView) {
		super(mapView, null);
	}
	

	/**
	 * Maps drought levels D0 through D4 to the engine's abnormal, moderate, severe, extreme and
	 * exceptional styles. Anything else gives translucent red.
	 */
	private int getColor(String droughtLevel, boolean fill)
	{
		if(droughtLevel != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());
			
			if("D0".equals(droughtLevel))
			{
				if(fill)
					return amEngine.getDroughtMonitorAbnormal().fillColor;
				else
					return amEngine.getDroughtMonitorAbnormal().lineColor;
			}
			else if("D1".equals(droughtLevel))
			{
				if(fill)
					return amEngine.getDroughtMonitorModerate().fillColor;
				else
					return amEngine.getDroughtMonitorModerate().lineColor;
			}
			else if("D2".equals(droughtLevel))
			{
				if(fill)
					return amEngine.getDroughtMonitorSevere().fillColor;
				else
					return amEngine.getDroughtMonitorSevere().lineColor;
			}
			else if("D3".equals(droughtLevel))
			{
				if(fill)
					return amEngine.getDroughtMonitorExtreme().fillColor;
				else
					return amEngine.getDroughtMonitorExtreme().lineColor;
			}
			else if("D4".equals(droughtLevel))
			{
				if(fill)
					return amEngine.getDroughtMonitorExceptional().fillColor;
				else
					return amEngine.getDroughtMonitorExceptional().lineColor;
			}
		}
		
		if(fill)
			return Color.argb(70, 255, 0, 0);
		else
			return Color.argb(90, 255, 0, 0);
	}

	
	/**
	 * Returns the fill color from provided color constants in AerisMapsEngine
	 * based on drought level.
	 * 
	 * @param droughtLevel the drought level from the response risk type.
	 * 
	 */
	private int getFillColor(String droughtLevel)
	{
		return this.getColor(droughtLevel, true);
	}
	
	
	/**
	 * Returns the stroke color from provided color constants in AerisMapsEngine
	 * based on drought level.
	 * 
	 * @param droughtLevel the drought level from the response risk type.
	 * 
	 */
	private int getStrokeColor(String droughtLevel)
	{
		return this.getColor(droughtLevel, false);
	}
	
	/**
	 * Uses the same D0 through D4 mapping as getColor, with the width falling back to 4.
	 */
	private float getStrokeWidth(String droughtLevel)
	{
		if(droughtLevel != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());
			
			if("D0".equals(droughtLevel))
				return amEngine.getDroughtMonitorAbnormal().strokeWidth;
			else if("D1".equals(droughtLevel))
				return amEngine.getDroughtMonitorModerate().strokeWidth;
			else if("D2".equals(droughtLevel))
				return amEngine.getDroughtMonitorSevere().strokeWidth;
			else if("D3".equals(droughtLevel))
				return amEngine.getDroughtMonitorExtreme().strokeWidth;
			else if("D4".equals(droughtLevel))
				return amEngine.getDroughtMonitorExceptional().strokeWidth;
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
		// When the weakly held map view is gone, the reference is dropped and the response is
		// ignored.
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
				
				// Every polygon in an entry shares that entry's risk type as its drought level.
				for(Object poly : (ArrayList) jsonObj.geoPoly.coordinates)
				{
					// The variable keeps the convective name but holds the drought level.
					String convOutlookLevel = jsonObj.details.risk.type;
					AerisPolygon aerisPoly;
					
					aerisPoly = new AerisPolygon( (ArrayList) poly, this.getFillColor(convOutlookLevel), this.getStrokeColor(convOutlookLevel) );
					aerisPoly.setStrokeWidth(this.getStrokeWidth(convOutlookLevel));
					aerisPolygons.add(aerisPoly);
				}
			}
		}
		
		// The list is displayed, the polygon layer is removed, and then the same list is displayed
		// again. This order leaves only this list shown.
		this.mapView.get().displayPolygon( aerisPolygons );
		this.mapView.get().removePolygonLayer();
		this.mapView.get().displayPolygon( aerisPolygons );
		this.mapView.clear();
	}
	
	/**
	 * AerisMarker methods aren't used in DroughtMonitorHandler
	 */
	@Override
	AerisMarker getMarkerFromData( AerisDataJSON data ){
		return null;
	}
}
