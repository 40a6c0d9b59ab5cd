/*
 * A compass view that keeps the parent's setup but swaps in a TrueNorthListener bound to itself,
 * so it turns with the north bearing.
 */
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Compass which will rotate with the north bearing.
 * 
 */
public class RotatingCompass extends AbstractCompass
{

	public RotatingCompass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initCompass(android.view.View.OnClickListener compassClickListener )
	{
		super.initCompass(compassClickListener);
		// Assigned after super.initCompass so it takes the place of any listener the parent set.
		this.compassListener = new TrueNorthListener( this, this.getContext() );
	}	
}
