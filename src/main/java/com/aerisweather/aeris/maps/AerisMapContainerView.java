/*
 * Inflates a layout that holds a map view and an animation view, then wires them so the map can
 * drive animations and use the Google MapView. Only constructors that take attributes inflate
 * anything.
 */
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;

public class AerisMapContainerView extends FrameLayout
{
	AerisMapView m_aerisMapView;
	AnimationView m_animationView;

	/**
	 * Nothing is inflated here, so both getters return null.
	 */
	public AerisMapContainerView(Context context)
	{
		super(context);
	}

	public AerisMapView getAerisMapView()
	{
		return m_aerisMapView;
	}

	public AnimationView getAnimationView()
	{
		return m_animationView;
	}

	public AerisMapContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_aerismapcontainerview, this, true);

		m_aerisMapView = (AerisMapView) findViewById(R.id.aerisMapView);
		m_animationView = (AnimationView) findViewById(R.id.animationView);
		// Setup Animation view on Map
		m_aerisMapView.setAnimationContainer(m_animationView);
		// Register GoogleMapView
		m_aerisMapView.setGoogleMapView((MapView) findViewById(R.id.mvGoogleMapView));
	}

	/**
	 * The saved state and map type are ignored, and both of these constructors fall through to the
	 * attribute-set constructor.
	 */
	public AerisMapContainerView(Context context, AttributeSet attrs, Bundle savedInstanceState, AerisMapView.AerisMapType type)
	{
		this(context, attrs, savedInstanceState);
	}

	public AerisMapContainerView(Context context, AttributeSet attrs, Bundle savedInstanceState)
	{
		this(context, attrs);
	}
}
