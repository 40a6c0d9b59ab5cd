// Stand-in for the MPAndroidChart chart library: a line chart view drawn plainly on a Canvas (grid, axes, labels, series).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;
import java.util.Locale;

public class LineChart extends View implements LineDataProvider {

    /**
     * This stub never draws the description or the legend; MPAndroidChart draws both unless they
     * are switched off.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    /** The series are drawn against the left axis; the right one is only there to be switched off. */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawGridBackground;
    /** left, top, right, bottom in pixels; null works them out from the labels. */
    private float[] viewPortOffsets;
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.init(context);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** This stand-in takes no touch gestures, so there is nothing to switch. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This stand-in takes no touch gestures, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This stand-in takes no touch gestures, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        this.viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Works out the axes' ranges and label values from the data again. */
    public void notifyDataSetChanged() {
        float xMin = data == null ? 0f : data.getXMin();
        float xMax = data == null ? 0f : data.getXMax();
        float yMin = data == null ? 0f : data.getYMin();
        float yMax = data == null ? 0f : data.getYMax();
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(yMin, yMax);
    }

    /** The stand-in draws the whole chart at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The axis ranges are worked out from the data again on every draw. MPAndroidChart instead
        // keeps the old ranges until notifyDataSetChanged is called.
        notifyDataSetChanged();
        computeContent();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        if (xAxis.isEnabled())
            drawXAxis(canvas);
        if (axisLeft.isEnabled())
            drawYAxis(canvas);
        if (data != null) {
            for (ILineDataSet set : data.getDataSets())
                drawDataSet(canvas, set);
        }
    }

    private float pixelX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    private float pixelY(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    private void useTextOf(AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
    }

    /** The area the series fill: the view less the offsets, or less room for the labels outside it. */
    private void computeContent() {
        if (viewPortOffsets != null) {
            content.set(viewPortOffsets[0], viewPortOffsets[1], getWidth() - viewPortOffsets[2], getHeight() - viewPortOffsets[3]);
            return;
        }
        float pad = Utils.convertDpToPixel(8f);
        float left = pad, top = pad, right = pad, bottom = pad;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            useTextOf(xAxis);
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP)
                top += paint.getFontSpacing();
            else
                bottom += paint.getFontSpacing();
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() && axisLeft.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            useTextOf(axisLeft);
            float widest = 0f;
            for (int i = 0; i < axisLeft.getEntryCount(); i++)
                widest = Math.max(widest, paint.measureText(axisLeft.getFormattedLabel(i)));
            left += widest + pad / 2;
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private void drawXAxis(Canvas canvas) {
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        paint.setStrokeWidth(1f);
        if (xAxis.isDrawGridLinesEnabled()) {
            // Grid lines are always light grey here, whatever the axis is set to; MPAndroidChart
            // draws them in the axis's grid colour.
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i < xAxis.getEntryCount(); i++) {
                float x = pixelX(xAxis.getEntry(i));
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            float y = top ? content.top : content.bottom;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (!xAxis.isDrawLabelsEnabled())
            return;
        useTextOf(xAxis);
        paint.setTextAlign(Paint.Align.CENTER);
        float gap = Utils.convertDpToPixel(4f);
        float baseline = top ? content.top - gap - paint.descent() : content.bottom + gap - paint.ascent();
        int count = xAxis.isCenterAxisLabelsEnabled() ? xAxis.getEntryCount() - 1 : xAxis.getEntryCount();
        for (int i = 0; i < count; i++) {
            String label = xAxis.getFormattedLabel(i);
            float value = xAxis.isCenterAxisLabelsEnabled() ? (xAxis.getEntry(i) + xAxis.getEntry(i + 1)) / 2 : xAxis.getEntry(i);
            // Kept whole inside the view at its two ends.
            float half = paint.measureText(label) / 2;
            float x = Math.max(half, Math.min(getWidth() - half, pixelX(value)));
            canvas.drawText(label, x, baseline, paint);
        }
    }

    private void drawYAxis(Canvas canvas) {
        paint.setStrokeWidth(1f);
        if (axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i < axisLeft.getEntryCount(); i++) {
                float y = pixelY(axisLeft.getEntry(i));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (!axisLeft.isDrawLabelsEnabled() || axisLeft.getTextSize() <= 0f)
            return;
        useTextOf(axisLeft);
        float gap = Utils.convertDpToPixel(4f);
        boolean inside = axisLeft.getPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        paint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float x = inside ? content.left + gap : content.left - gap;
        for (int i = 0; i < axisLeft.getEntryCount(); i++) {
            float y = pixelY(axisLeft.getEntry(i));
            // Inside labels sit just above their value, outside ones centred on it.
            float baseline = inside ? y - gap : y - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(axisLeft.getFormattedLabel(i), x, baseline, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<Entry> values = set.getValues();
        if (values.isEmpty())
            return;
        Path line = new Path();
        Entry first = values.get(0);
        Entry last = first;
        line.moveTo(pixelX(first.getX()), pixelY(first.getY()));
        for (int i = 1; i < values.size(); i++) {
            Entry previous = values.get(i - 1);
            last = values.get(i);
            // Only HORIZONTAL_BEZIER gives curves here, and every other mode, including
            // CUBIC_BEZIER and STEPPED, is drawn as straight segments. MPAndroidChart draws those
            // two as smooth curves and as steps.
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float middle = (pixelX(previous.getX()) + pixelX(last.getX())) / 2;
                line.cubicTo(middle, pixelY(previous.getY()), middle, pixelY(last.getY()), pixelX(last.getX()), pixelY(last.getY()));
            } else {
                line.lineTo(pixelX(last.getX()), pixelY(last.getY()));
            }
        }
        canvas.save();
        canvas.clipRect(content);
        if (set.isDrawFilledEnabled()) {
            float fillY = pixelY(set.getFillFormatter().getFillLinePosition(set, this));
            Path fill = new Path(line);
            fill.lineTo(pixelX(last.getX()), fillY);
            fill.lineTo(pixelX(first.getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }
        if (set.getLineWidth() > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(line, paint);
        }
        // Circles here always have a 3 dp radius and take the line colour. MPAndroidChart takes
        // the circle radius, circle colours and hole from the data set.
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            for (Entry e : values)
                canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), Utils.convertDpToPixel(3f), paint);
        }
        canvas.restore();
        // Values here always show one decimal at 9 dp in the line colour. MPAndroidChart uses each
        // data set's value formatter, value text size and value colour.
        if (data.isDrawValuesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Utils.convertDpToPixel(9f));
            for (Entry e : values)
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", e.getY()), pixelX(e.getX()), pixelY(e.getY()) - Utils.convertDpToPixel(5f), paint);
        }
    }
}
