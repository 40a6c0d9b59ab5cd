/*
 * Draws a small moon symbol for one calendar cell, centred and sized to 80 percent of the cell's
 * smaller side. setPhase stores a phase and a type and invalidates, and onDraw rebuilds both paths
 * through buildPath each time. A type from 0 to 3 gives an outlined symbol in the primary color:
 * empty ring, right half, full disc or left half. A negative type builds a filled shape from half
 * the disc plus an inner elliptical arc whose width follows the phase.
 */
package com.pa.weatherapps.moon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pa.weatherapps.helpers.ColorPrefs;

public class MoonDayView extends View {
    
    private Paint strokePaint;
    private Paint fillPaint;
    private RectF bounds;
    private Path strokePath;
    private Path fillPath;
    private double phase = 0.0;
    private int phaseType = 0;
    
	public MoonDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}
	
	private void initPaints(Context context) {
		fillPath = new Path();
		strokePath = new Path();

		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(ColorPrefs.getPrimaryColor(context));
		strokePaint.setAntiAlias(true);
		
		// The starting value is never drawn, because buildPath sets the rectangle before each use.
		bounds = new RectF(
		    0, 0, 256, 256
		);
	}
	
	private void buildPath(int x, int y, int rect_size) {

	    bounds.set(x, y, x + rect_size, y + rect_size);

	    fillPath.reset();
	    strokePath.reset();

	    if (phaseType >= 0) {

	        if (phaseType == 0) {
	            // new moon: outline only

	            strokePath.addArc(bounds, 0f, 360f);
	            strokePath.close();

	        } else if (phaseType == 1) {
	            // first quarter: right half

	            fillPath.addArc(bounds, 270f, 180f);
	            fillPath.close();
	            strokePath.set(fillPath);

	        } else if (phaseType == 2) {
	            // full moon

	            fillPath.addOval(bounds, Path.Direction.CCW);
	            fillPath.close();
	            strokePath.set(fillPath);

	        } else if (phaseType == 3) {
	            // last quarter: left half

	            fillPath.addArc(bounds, 90f, 180f);
	            fillPath.close();
	            strokePath.set(fillPath);
	        }

	        // The stroke width scales with the symbol, so a size of 80 gives 10 pixels.
	        strokePaint.setStrokeWidth(rect_size / 8f);

	    } else {

	        // a is the fractional part of the phase. The inner ellipse width w = cos(a·π/2)·size
	        // shrinks to 0 at each quarter, so the shape there is an exact half disc. For phase
	        // 0.5, a is 0.5 and w is about 0.71·size.
	        double a = phase - Math.floor(phase);
	        int spanDeg  = -180;
	        int startDeg = 90;
	        int innerStartDeg;

	        // Below 2 the outer arc is the right half. From 1 onward, a is mirrored and the sweep
	        // flips so the inner arc bulges left and the lit part grows past half. For example,
	        // phase 1.5 gives a = 0.5 with a positive sweep.
	        if (phase < 2.0) {
	            if (phase >= 1.0) {
	                a = 1.0 - a;
	                spanDeg = 180;
	            }
	            innerStartDeg = 90;
	            startDeg = 270;
	        } else {
	            // From 2 onward the outer arc is the left half because startDeg stays 90. Between
	            // 2 and 3 the inner arc bulges right. Above 3, a is mirrored and the sweep is
	            // reversed, so the lit part thins toward 4.
	            if (phase <= 3.0) {
	                spanDeg = 180;
	            } else {
	                a = 1.0 - a;
	            }
	            innerStartDeg = 270;
	        }

	        fillPath.addArc(bounds, startDeg, 180f);

	        double w = Math.cos(a * (Math.PI / 2.0)) * rect_size;
	        double leftPos = x + (rect_size - w) / 2.0;

	        // bounds is reused for the inner ellipse and is set again at the start of the next
	        // buildPath.
	        bounds.set(
	            (float)(leftPos),
	            (float)(y),
	            (float)(leftPos + w),
	            (float)(y + rect_size)
	        );

	        fillPath.addArc(bounds, innerStartDeg, spanDeg);
	        fillPath.close();
	    }

	}
	
	/**
	 * A negative type draws the moon at the given phase;
	 * a type of 0 to 3 draws that marked phase with an outline.
	 */
	public void setPhase(double phase, int type) {
		this.phase = phase;
		this.phaseType = type;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final int height = getHeight();
		final int width  = getWidth();
		// For example, a 100 by 120 cell gives a size of 80 at offset (10, 20).
		final int size   = 80 * Math.min(width, height) / 100;
		final int x      = (width - size)  / 2;
		final int y      = (height - size) / 2;

		buildPath(x, y, size);
		
		// Only the marked quarter types get an outline, and for type 0 the fill path is empty.
		if (phaseType >= 0)
			canvas.drawPath(strokePath, strokePaint);

		canvas.drawPath(fillPath, fillPaint);
	}
}
