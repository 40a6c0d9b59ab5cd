/*
 * Draws a moon image with the part that matches the current illumination shaded, and can add a
 * blurred terminator. The source bitmap is decoded from a drawable in the constructor. On each
 * draw it is scaled to the view size, and the scaled copy is cached by width and height. It is
 * recycled on detach and decoded again on attach. onDraw keeps its canvas in a field that the four
 * draw helpers share, and drawMoon picks one helper from the sign and size of the illumination
 * fraction.
 */
package com.pa.weatherapps.moon;

import core.MoonInfo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

import app.res.DrawableRes;
import app.res.StyleableAttributes;

public class Moon extends View implements View.OnAttachStateChangeListener {
	
    /**
     * Set at the start of onDraw and read by the draw helpers during that call instead of being
     * passed to them.
     */
    private Canvas canvas;
    private Calendar calendar = Calendar.getInstance();
    private Bitmap moonBitmap;
    private Bitmap scaledBitmap;
    private float blurRatio = 0.1f;
    private String phase;
    private boolean withBlur = false;
    private MoonInfo calculator;

    /**
     * The size the scaled bitmap was made for. The value -1 forces a scale on the first draw.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    
    public Moon(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void scaleBitmap(int width, int height) {
        // Rescales only when there is no cached copy or the view size has changed, so ordinary
        // redraws reuse the scaled bitmap.
        if (scaledBitmap == null ||
            width != cachedWidth ||
            height != cachedHeight) {	
            // createScaledBitmap returns the source itself when the size already matches. That
            // copy is not recycled here because moonBitmap is still needed.
            if (scaledBitmap != null && scaledBitmap != moonBitmap)
                scaledBitmap.recycle();
            scaledBitmap = Bitmap.createScaledBitmap(
                moonBitmap,
                width,
                height,
                false
            );
            cachedWidth = width;
            cachedHeight = height;
        }
    }

    /**
     * Called on detach; afterwards moonBitmap is null until the view is attached again and the
     * bitmap is decoded anew.
     */
    private void recycleBitmaps() {
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }

        if (moonBitmap != null) {
            moonBitmap.recycle();
            moonBitmap = null;
        }
    }

    private void drawMoon() {
        int width = getWidth();
        int height = getHeight();

        // Before layout the size can be zero, and createScaledBitmap rejects a zero width or
        // height.
        if (width <= 0 || height <= 0)
            return;

        scaleBitmap(width, height);
        // A new MoonInfo is built from the current calendar on every draw, so a changed calendar
        // shows on the next redraw.
        calculator = new MoonInfo(calendar);

        // The illumination is turned into a fraction. Its sign picks lit or shadow drawing, and
        // its size against 0.5 picks crescent or gibbous. For example, 30 gives 0.3 and
        // drawCrescentLit, 70 gives drawGibbousLit, -70 gives drawCrescentShadow, and -30 or 0
        // gives drawGibbousShadow.
        double percentFull = calculator.getIllumination() / 100.0;

        // The integer division happens before the float conversion, so a width of 201 gives 100.
        float radiusBase = width / 2;
        float radiusHeight = height / 2;

        // The radius fits the smaller half side. onMeasure already makes the view square.
        float radius = (float) (1.0 * Math.min(radiusBase, radiusHeight));

        if (percentFull > 0) {
            if (percentFull <= 0.5) {
                drawCrescentLit(width, height, radius, percentFull);
            } else {
                drawGibbousLit(width, height, radius, percentFull);
            }
        } else {
            if (percentFull < -0.5) {
                drawCrescentShadow(width, height, radius, percentFull);
            } else {
                drawGibbousShadow(width, height, radius, percentFull);
            }
        }
    }

    /**
     * Builds a mask from an oval plus the left-half rectangle, then draws the bitmap with SRC_IN
     * so it shows only inside the mask. With radius 100, centre 100 and percentFull -0.75, the
     * oval spans x = 50 to 150.
     */
    private void drawCrescentShadow(int width, int height, float radius, double percentFull) {
        float blurAmount = blurRatio * radius;

        Paint paint = new Paint();
        if(withBlur) {
            paint.setMaskFilter(
                new BlurMaskFilter(blurAmount,
                BlurMaskFilter.Blur.NORMAL)
            );
        }

        RectF arc = new RectF();
        arc.set((float)(width / 2d + radius - (radius * 2 * Math.abs(percentFull))),
                (float)(height / 2f - radius),
                (float)(width / 2d - radius + (radius * 2 * Math.abs(percentFull))),
                (float)(height / 2f + radius)
               );

        canvas.drawOval(arc, paint);

        canvas.drawRect(0, (height / 2f) - radius - 8, width / 2f, (height / 2f) + radius + 8, paint);
        // The oval and rectangle are drawn again without blur, shifted left by blurAmount, so the
        // mask has a solid core and the blur only softens its edge.
        if(withBlur) {
            paint.setMaskFilter(null);
            arc.offset(-blurAmount, 0);
            canvas.drawOval(arc, paint);
            canvas.drawRect(0, (height / 2f) - radius - 8, width / 2f - blurAmount, (height / 2f) + radius + 8, paint);

        }

        // SRC_IN keeps bitmap pixels only where the mask drawn above has coverage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, 0f, 0f, paint);
    }

    /**
     * Draws the whole bitmap, then uses DST_OUT to erase the right-half rectangle and an oval,
     * which leaves the left part lit. With radius 100, centre 100 and percentFull -0.3, the oval
     * spans x = 60 to 140.
     */
    private void drawGibbousShadow(
        int width,
        int height,
        float radius,
        double percentFull
    ) {
        float blurAmount = blurRatio * radius;

        Paint paint = new Paint();
        canvas.drawBitmap(
            scaledBitmap,
            0f,
            0f,
            new Paint()
        );

        paint.setXfermode(
            new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        );

        if (withBlur) {
            paint.setMaskFilter(
                new BlurMaskFilter(
                    blurAmount,
                    BlurMaskFilter.Blur.NORMAL
                )
            );
        }

        float left = width / 2;
        float top = (height / 2f) - radius - 8;
        float right = width;
        float bottom = (height / 2f) + radius + 8;

        canvas.drawRect(
            left,
            top,
            right,
            bottom,
            paint
        );

        RectF arc = new RectF();
        arc.set(
            (float) (width / 2d - radius + Math.abs(percentFull) * radius * 2),
            top,
            (float) (width / 2d + radius - Math.abs(percentFull) * radius * 2),
            bottom
        );

        canvas.drawOval(arc, paint);

        // Unblurred copies shifted right by blurAmount keep the erased area solid, so only the
        // edge next to the lit part stays soft.
        if (withBlur) {
            paint.setMaskFilter(null);
            arc.offset(blurAmount, 0f);

            canvas.drawOval(arc, paint);
            canvas.drawRect(
                left + blurAmount,
                top,
                right,
                bottom,
                paint
            );
        }
    }

    /**
     * Draws the bitmap, then uses DST_OUT to erase the left-half rectangle and an oval. With
     * radius 100, centre 100 and percentFull 0.25, the oval spans x = 50 to 150, so lit pixels
     * remain only from x = 150 to the right edge of the disc.
     */
    private void drawCrescentLit(
        int width,
        int height,
        float radius,
        double percentFull
    ) {
        Paint paint = new Paint();

        canvas.drawBitmap(scaledBitmap, 0f, 0f, paint);
        paint.setXfermode(
            new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        );
        paint.setColor(Color.BLACK);

        float blurAmount = blurRatio * radius;

        if (withBlur) {
            paint.setMaskFilter(
                new BlurMaskFilter(
                    blurAmount,
                    BlurMaskFilter.Blur.NORMAL
                )
            );
        }

        RectF arc = new RectF();
        arc.set(
            (float) (width / 2d - radius + (radius * 2 * percentFull)),
            (height / 2f) - radius - 8,
            (float) (width / 2d + radius - (radius * 2 * percentFull)),
            (height / 2f) + radius + 8
        );

        canvas.drawOval(arc, paint);
        canvas.drawRect(
            0, (height / 2f) - radius - 8,
            width / 2f, (height / 2f) + radius + 8,
            paint
        );

        // Unblurred copies shifted left keep the erased core solid while the blurred pass feathers
        // the terminator.
        if (withBlur) {
            arc.offset(-blurAmount, 0f);
            paint.setMaskFilter(null);
            canvas.drawOval(arc, paint);
            canvas.drawRect(
                0,
                (height / 2f) - radius - 8,
                (width / 2f) - blurAmount,
                (height / 2f) + radius + 8,
                paint
            );
        }
    }

    /**
     * Paints a white mask from an oval plus the right-half rectangle, then draws the bitmap with
     * SRC_IN. With radius 100, centre 100 and percentFull 0.75, the oval spans x = 50 to 150 and
     * joins the right half, which lights x = 50 to 200.
     */
    private void drawGibbousLit(
        int width,
        int height,
        float radius,
        double percentFull
    ) {
        float blurAmount = blurRatio * radius;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        if (withBlur) {
            paint.setMaskFilter(
                new BlurMaskFilter(
                    blurAmount,
                    BlurMaskFilter.Blur.NORMAL
                )
            );
        }

        RectF arc = new RectF();
        arc.set(
            (float) (width / 2d + radius - (radius * 2 * percentFull)),
            height / 2f - radius,
            (float) (width / 2d - radius + (radius * 2 * percentFull)),
            height / 2f + radius
        );

        canvas.drawOval(arc, paint);

        canvas.drawRect(
            width / 2,
            (height / 2f) - radius - 8,
            width,
            (height / 2f) + radius + 8,
            paint
        );

        if (withBlur) {
            paint.setMaskFilter(null);
            arc.offset(blurAmount, 0f);
            canvas.drawOval(arc, paint);
            canvas.drawRect(
                (width / 2) + blurAmount,
                (height / 2f) - radius - 8,
                width,
                (height / 2f) + radius + 8,
                paint
            );
        }

        paint.setXfermode(
            new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        );
        canvas.drawBitmap(scaledBitmap, 0f, 0f, paint);
    }

    /**
     * Runs from the constructor, so moonBitmap exists before the first draw. The attach listener
     * registered at the end decodes it again after a detach.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        moonBitmap = BitmapFactory.decodeResource(
            context.getResources(),
            DrawableRes.moon
        );

        // A software layer makes the blur mask filter take effect, because hardware-accelerated
        // canvases ignore mask filters on older API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray a = context.obtainStyledAttributes(
            attrs,
            StyleableAttributes.Moon
        );

        // When the attribute is missing, blur defaults to on, which overrides the field's false
        // initializer.
        withBlur = a.getBoolean(
            StyleableAttributes.Moon_withBlur,
            true
        );

        blurRatio = a.getFloat(
            StyleableAttributes.Moon_blurRatio,
            .1f
        );

        // A TypedArray is pooled and has to be recycled once its values are read.
        a.recycle();
        addOnAttachStateChangeListener(this);
    }

    // Public API methods

    public float getBlurRatio() {
        return blurRatio;
    }

    /**
     * phase is assigned only in setCalendar, so setCalendar has to run before this method.
     */
    public String getPhaseString() {
        return phase.toUpperCase();
    }

    public boolean getWithBlur() {
        return withBlur;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        drawMoon();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Decodes only when a detach has recycled the bitmap. scaledBitmap is null then too, so
        // the next draw rescales from the new copy.
        if (moonBitmap == null)
            moonBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableRes.moon);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        recycleBitmaps();
    }

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
    }

    /**
     * Stores the date that later draws use and takes the phase name from MoonInfo's phase index.
     * The image changes on the next onDraw.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;

        MoonInfo moon = new MoonInfo(this.calendar);
        this.calculator = moon;

        int phaseIndex = moon.getPhaseIndex();
        this.phase = moon.getPhaseName(phaseIndex);
    }

    public void setWithBlur(boolean withBlur) {
        this.withBlur = withBlur;
        invalidate();
    }
}
