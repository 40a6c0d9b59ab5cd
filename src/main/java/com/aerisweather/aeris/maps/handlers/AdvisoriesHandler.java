package com.aerisweather.aeris.maps.handlers;

import android.graphics.Color;

import com.aerisweather.aeris.maps.AerisMapView;
import com.aerisweather.aeris.maps.AerisMapsEngine;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisPolygon;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisResponse;
import com.aerisweather.aeris.response.AdvisoriesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles advisories responses by drawing them as polygons. It is an AerisPointHandler so that it
 * may be stored and called in the usual way (as this is the model that it follows).
 *
 */
public class AdvisoriesHandler extends AerisPointHandler
{
	private static final int DEFAULT_STROKE_WIDTH = 4;
	

	/**
	 * Constructor for the AdvisoriesHandler object.
	 * @param mapView to display polygons
	 */
	public AdvisoriesHandler(AerisMapView mapView) {
		super(mapView, null);
	}
	

	/**
	 * Picks an engine color by advisory code, either fill or line. A null type, a cleared map view
	 * or an unknown code falls back to translucent red, with alpha 70 for fill and 90 for stroke.
	 */
	private int getColor(String advType, boolean fill)
	{
		if(advType != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());
			
			if("TO.W".equals(advType))
			{
				if(fill)
					return amEngine.getTornadoWarningInfo().fillColor;
				else
					return amEngine.getTornadoWarningInfo().lineColor;
			}
			else if("SV.W".equals(advType))
			{
				if(fill)
					return amEngine.getSvrThunderstormWarningInfo().fillColor;
				else
					return amEngine.getSvrThunderstormWarningInfo().lineColor;
			}
			else if("FF.W".equals(advType))
			{
				if(fill)
					return amEngine.getFloodWarningInfo().fillColor;
				else
					return amEngine.getFloodWarningInfo().lineColor;
			}
		}
		
		if(fill)
			return Color.argb(70, 255, 0, 0);
		else
			return Color.argb(90, 255, 0, 0);
	}

	
	/**
	 * Returns the fill color from provided color constants in AerisMapsEngine
	 * based on advisory type.
	 * 
	 * @param advType the advisory type from the advisory details.
	 * 
	 */
	private int getFillColor(String advType)
	{
		return this.getColor(advType, true);
	}
	
	
	/**
	 * Returns the stroke color from provided color constants in AerisMapsEngine
	 * based on advisory type.
	 * 
	 * @param advType the advisory type from the advisory details.
	 * 
	 */
	private int getStrokeColor(String advType)
	{
		return this.getColor(advType, false);
	}
	
	/**
	 * Gives the engine's stroke width for the three known codes, or 4 when the type is null, the
	 * map view is gone or the code is unknown.
	 */
	private float getStrokeWidth(String advType)
	{
		if(advType != null && mapView.get() != null)
		{
			AerisMapsEngine amEngine = AerisMapsEngine.getInstance(mapView.get().getContext());
			
			if("TO.W".equals(advType))
				return amEngine.getTornadoWarningInfo().strokeWidth;
			else if("SV.W".equals(advType))
				return amEngine.getSvrThunderstormWarningInfo().strokeWidth;
			else if("FF.W".equals(advType))
				return amEngine.getFloodWarningInfo().strokeWidth;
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
		// The map view is held weakly. If it has been collected there is nothing to draw on, so
		// the reference is dropped and the response is ignored.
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
				// Create an advisory response, and validate
				// that its data is valid
				AdvisoriesResponse aResponse = new AdvisoriesResponse( jsonObj );
				
				// Entries without advisory details are skipped, so each drawn polygon has a type
				// to color by.
				if( aResponse.getAdvisoryDetail() != null )
				{												
					String advType = aResponse.getAdvisoryDetail().type;
					AerisPolygon poly;
					
					// A polygon string is preferred when present; otherwise the geo polygon is
					// used.
					if(aResponse.getPolyString() != null)
						poly = new AerisPolygon( aResponse.getPolyString(), this.getFillColor(advType), this.getStrokeColor(advType) );
					else
						poly = new AerisPolygon( aResponse.getGeoPoly(), this.getFillColor(advType), this.getStrokeColor(advType) );
					
					poly.setStrokeWidth(this.getStrokeWidth(advType));
					aerisPolygons.add(poly);
				}
			}
		}
		
		// Runs even on a failed or empty response, so the map receives an empty list. The
		// reference is cleared afterwards, which means this handler serves a single response.
		this.mapView.get().displayPolygon( aerisPolygons );
		this.mapView.clear();
	}
	
	/**
	 * AerisMarker methods aren't used in AdvisoriesHandler
	 */
	@Override
	AerisMarker getMarkerFromData( AerisDataJSON data ){
		// Returning null keeps the base marker loop from adding anything if it is ever called.
		return null;
	}
}
