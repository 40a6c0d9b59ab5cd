// Stand-in for the AwesomeSplash library's splash activity: plays the ConfigSplash reveal, path and title animations, then calls animationsFinished().
package base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.PathParser;

import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

/**
 * The subclass fills a ConfigSplash in initSplash. The screen then runs, one after the other, a
 * circular reveal of the background, the drawing of the path's outline, the filling of the path
 * and the title animation; animationsFinished is called when the title animation ends.
 */
public abstract class AnimatedSplashActivity extends AppCompatActivity {

    private ConfigSplash configSplash;
    private FrameLayout rootLayout;
    private PathSplashView pathView;
    private TextView titleView;

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configSplash = new ConfigSplash();
        initSplash(configSplash);

        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(configSplash.getBackgroundColor());
        rootLayout.setVisibility(View.INVISIBLE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The path is drawn in a square of two thirds of the screen's smaller side.
        int side = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 2 / 3;
        pathView = new PathSplashView(this, configSplash);
        content.addView(pathView, new LinearLayout.LayoutParams(side, side));

        titleView = new TextView(this);
        titleView.setText(configSplash.getTitleSplash());
        titleView.setTextColor(ContextCompat.getColor(this, configSplash.getTitleTextColor()));
        titleView.setTextSize(configSplash.getTitleTextSize());
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.INVISIBLE);
        if (configSplash.getTitleFont() != null) {
            try {
                titleView.setTypeface(Typeface.createFromAsset(getAssets(), configSplash.getTitleFont()));
            } catch (RuntimeException e) {
                // A font missing from the assets leaves the default typeface.
                e.printStackTrace();
            }
        }
        content.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(rootLayout);
        // The reveal needs the laid-out size of the root.
        rootLayout.post(this::startCircularReveal);
    }

    /**
     * Flags pick the reveal origin on each axis: 1 the start edge, 4 the far edge, any other value
     * the centre.
     */
    private static int revealOrigin(int flag, int size) {
        switch (flag) {
            case 1:
                return 0;
            case 4:
                return size;
            default:
                return size / 2;
        }
    }

    private void startCircularReveal() {
        int width = rootLayout.getWidth();
        int height = rootLayout.getHeight();
        int centerX = revealOrigin(configSplash.getRevealFlagX(), width);
        int centerY = revealOrigin(configSplash.getRevealFlagY(), height);
        float radius = (float) Math.hypot(Math.max(centerX, width - centerX), Math.max(centerY, height - centerY));

        Animator reveal = ViewAnimationUtils.createCircularReveal(rootLayout, centerX, centerY, 0, radius);
        reveal.setDuration(configSplash.getAnimCircularRevealDuration());
        rootLayout.setVisibility(View.VISIBLE);
        reveal.start();
        // The reveal runs on the render thread, which a software-drawn window never runs, so the
        // next step follows the reveal's duration rather than its end callback.
        rootLayout.postDelayed(this::startPathStroke, configSplash.getAnimCircularRevealDuration());
    }

    private void startPathStroke() {
        ValueAnimator stroke = ValueAnimator.ofFloat(0f, 1f);
        stroke.setDuration(configSplash.getAnimPathStrokeDrawingDuration());
        stroke.addUpdateListener(animation -> pathView.setStrokeProgress((float) animation.getAnimatedValue()));
        stroke.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startPathFill();
            }
        });
        stroke.start();
    }

    private void startPathFill() {
        ValueAnimator fill = ValueAnimator.ofFloat(0f, 1f);
        fill.setDuration(configSplash.getAnimPathFillingDuration());
        fill.addUpdateListener(animation -> pathView.setFillProgress((float) animation.getAnimatedValue()));
        fill.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startTitle();
            }
        });
        fill.start();
    }

    private void startTitle() {
        titleView.setVisibility(View.VISIBLE);
        YoYo.with(configSplash.getAnimTitleTechnique())
                .duration(configSplash.getAnimTitleDuration())
                .onEnd(animator -> animationsFinished())
                .playOn(titleView);
    }

    /**
     * Draws the configured SVG path scaled from its original size to the view: the outline up to
     * the stroke progress along every contour, then the fill faded in by the fill progress.
     */
    private static class PathSplashView extends View {

        private final Path originalPath;
        private final Path scaledPath = new Path();
        private final Path strokedPart = new Path();
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int fillColor;
        private final int originalWidth;
        private final int originalHeight;
        private float strokeProgress;
        private float fillProgress;

        PathSplashView(Context context, ConfigSplash configSplash) {
            super(context);
            originalPath = PathParser.createPathFromPathData(configSplash.getPathSplash());
            originalWidth = configSplash.getOriginalWidth();
            originalHeight = configSplash.getOriginalHeight();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(configSplash.getPathSplashStrokeSize());
            strokePaint.setColor(ContextCompat.getColor(context, configSplash.getPathSplashStrokeColor()));
            fillPaint.setStyle(Paint.Style.FILL);
            fillColor = ContextCompat.getColor(context, configSplash.getPathSplashFillColor());
        }

        void setStrokeProgress(float strokeProgress) {
            this.strokeProgress = strokeProgress;
            invalidate();
        }

        void setFillProgress(float fillProgress) {
            this.fillProgress = fillProgress;
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Matrix matrix = new Matrix();
            matrix.setScale((float) w / originalWidth, (float) h / originalHeight);
            originalPath.transform(matrix, scaledPath);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (strokeProgress > 0f) {
                strokedPart.reset();
                PathMeasure measure = new PathMeasure(scaledPath, false);
                do {
                    measure.getSegment(0f, measure.getLength() * strokeProgress, strokedPart, true);
                } while (measure.nextContour());
                canvas.drawPath(strokedPart, strokePaint);
            }
            if (fillProgress > 0f) {
                fillPaint.setColor(fillColor);
                fillPaint.setAlpha(Math.round(Color.alpha(fillColor) * fillProgress));
                canvas.drawPath(scaledPath, fillPaint);
            }
        }
    }
}
