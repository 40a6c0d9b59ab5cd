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
 * Handles convective outlook responses by drawing them as polygons. It is an AerisPointHandler so that it
 * may be stored and called in the usual way (as this is the model that it follows).
 *
 */
public class ConvectiveOutlookHandler extends AerisPointHandler
{
	private static final int DEFAULT_STROKE_WIDTH = 4;
	

	/**
	 * Constructor for the ConvectiveOutlookHandler object.
	 * @param mapView to display polygons
	 */
	public ConvectiveOutlookHandler(AerisMapView mapView) {
		super(mapView, null);
	}
	

	/**
	 * Colors by risk level using general, marginal, slight, enhanced, moderate and high. A null
	 * level, a missing view or an unknown level gives translucent red with alpha 70 for fill and
	 * 90 for stroke.
	 */
	private int getColor(String convOutlookLevel, boolean fill)
	{
		if(convOutlookLevel != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());
			
			if("general".equals(convOutlookLevel))
			{
				if(fill)
					return amEngine.getConvectiveOutlookGeneral().fillColor;
				else
					return amEngine.getConvectiveOutlookGeneral().lineColor;
			}
			else if("marginal".equals(convOutlookLevel))
			{
				if(fill)
					return amEngine.getConvectiveOutlookMarginal().fillColor;
				else
					return amEngine.getConvectiveOutlookMarginal().lineColor;
			}
			else if("slight".equals(convOutlookLevel))
			{
				if(fill)
					return amEngine.getConvectiveOutlookSlight().fillColor;
				else
					return amEngine.getConvectiveOutlookSlight().lineColor;
			}
			else if("enhanced".equals(convOutlookLevel))
			{
				if(fill)
					return amEngine.getConvectiveOutlookEnhanced().fillColor;
				else
					return amEngine.getConvectiveOutlookEnhanced().lineColor;
			}
			else if("moderate".equals(convOutlookLevel))
			{
				if(fill)
					return amEngine.getConvectiveOutlookModerate().fillColor;
				else
					return amEngine.getConvectiveOutlookModerate().lineColor;
			}
			else if("high".equals(convOutlookLevel))
			{
				if(fill)
					return amEngine.getConvectiveOutlookHigh().fillColor;
				else
					return amEngine.getConvectiveOutlookHigh().lineColor;
			}
		}
		
		if(fill)
			return Color.argb(70, 255, 0, 0);
		else
			return Color.argb(90, 255, 0, 0);
	}

	
	/**
	 * Returns the fill color from provided color constants in AerisMapsEngine
	 * based on convective outlook level.
	 * 
	 * @param convOutlookLevel the convective outlook level from the response risk type.
	 * 
	 */
	private int getFillColor(String convOutlookLevel)
	{
		return this.getColor(convOutlookLevel, true);
	}
	
	
	/**
	 * Returns the stroke color from provided color constants in AerisMapsEngine
	 * based on convective outlook level.
	 * 
	 * @param convOutlookLevel the convective outlook level from the response risk type.
	 * 
	 */
	private int getStrokeColor(String convOutlookLevel)
	{
		return this.getColor(convOutlookLevel, false);
	}
	
	/**
	 * Uses the same six levels as getColor, with the width falling back to 4.
	 */
	private float getStrokeWidth(String convOutlookLevel)
	{
		if(convOutlookLevel != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());
			
			if("general".equals(convOutlookLevel))
				return amEngine.getConvectiveOutlookGeneral().strokeWidth;
			else if("marginal".equals(convOutlookLevel))
				return amEngine.getConvectiveOutlookMarginal().strokeWidth;
			else if("slight".equals(convOutlookLevel))
				return amEngine.getConvectiveOutlookSlight().strokeWidth;
			else if("enhanced".equals(convOutlookLevel))
				return amEngine.getConvectiveOutlookEnhanced().strokeWidth;
			else if("moderate".equals(convOutlookLevel))
				return amEngine.getConvectiveOutlookModerate().strokeWidth;
			else if("high".equals(convOutlookLevel))
				return amEngine.getConvectiveOutlookHigh().strokeWidth;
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
		// If the weakly held view is gone, the reference is cleared and nothing is drawn.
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
				
				// The coordinates list is treated as a list of polygons, each of which is passed
				// on as an ArrayList.
				for(Object poly : (ArrayList) jsonObj.geoPoly.coordinates)
				{
					String convOutlookLevel = jsonObj.details.risk.type;
					AerisPolygon aerisPoly;
					
					aerisPoly = new AerisPolygon( (ArrayList) poly, this.getFillColor(convOutlookLevel), this.getStrokeColor(convOutlookLevel) );
					aerisPoly.setStrokeWidth(this.getStrokeWidth(convOutlookLevel));
					aerisPolygons.add(aerisPoly);
				}
			}
		}
		
		// An empty list is still displayed when the response failed. Clearing the view reference
		// makes this a one-shot handler.
		this.mapView.get().displayPolygon( aerisPolygons );
		this.mapView.clear();
	}
	
	/**
	 * AerisMarker methods aren't used in ConvectiveOutlookHandler
	 */
	@Override
	AerisMarker getMarkerFromData( AerisDataJSON data ){
		return null;
	}
}
