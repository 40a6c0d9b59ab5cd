/*
 * Plays a list of timestamped radar frames in an ImageView by posting delayed messages to itself
 * on the handler's looper. Each tick moves a wrapping index forward, shows that frame, reports
 * title, time and step to optional delegates, and schedules the next tick. The caller's list is
 * held by reference and shared with the manual step methods. The view is held weakly so the
 * handler does not keep it alive.
 */
package com.aerisweather.aeris.maps;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.aerisweather.aeris.maps.interfaces.AerisTileDisplayDelegate;
import com.aerisweather.aeris.maps.interfaces.AerisTileStepDelegate;
import com.aerisweather.aeris.tiles.AerisAmpAnimationInfo;
import com.aerisweather.aeris.tiles.AerisAnimationInfo;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class AerisAnimateHandler extends Handler {
    public static final int START = 0;
    public static final int STOP = 1;
    private static final int RUNNING_TICK = 1001;
    private final List<AerisAmpAnimationInfo> m_ampImageList;
    private final WeakReference<ImageView> imageView;
    private AerisTileDisplayDelegate tileDelegate;
    private AerisTileStepDelegate stepDelegate;
    private int currentIndex = 0;
    private int rate = 500;

    public AerisAnimateHandler(List<AerisAmpAnimationInfo> ampList, ImageView mImageView) {
        m_ampImageList = ampList;
        imageView = new WeakReference<ImageView>(mImageView);
    }

    /**
     * The last frame gets an extra pause. With rate 500 and 10 frames, leaving index 9 waits 500
     * plus the engine's end-frame time before wrapping to 0.
     */
    private void continueAnim() {
        int delayTime = rate;
        if (currentIndex == m_ampImageList.size() - 1) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(imageView.get().getContext());
            delayTime += engine.getEndFrameTimeMillis();
        }
        imageView.get().setVisibility(View.VISIBLE);
        this.sendMessageDelayed(Message.obtain(this, RUNNING_TICK, 0, 0), delayTime);
    }

    private void displayAnimationTile(AerisAnimationInfo info) {
        imageView.get().setImageBitmap(info.getBitmap());

        if (tileDelegate != null) {
            tileDelegate.setTitleAndTime(info.getTile().getName(), new Date(info.getTileInfo().timestamp * 1000L));
        }
        if (stepDelegate != null) {
            stepDelegate.displayAnimationStep(currentIndex, m_ampImageList.size() - 1);
        }
    }

    /**
     * Frames carry no title, so an empty one is sent. Timestamps are in seconds, and 1000L forces
     * long math when converting to milliseconds.
     */
    private void displayAnimationTile(AerisAmpAnimationInfo info) {
        imageView.get().setImageBitmap(info.getBitmap());

        if (tileDelegate != null) {
            tileDelegate.setTitleAndTime("", new Date(info.getTimeStamp() * 1000L));
        }
        if (stepDelegate != null) {
            stepDelegate.displayAnimationStep(currentIndex, m_ampImageList.size() - 1);
        }
    }

    /**
     * The index advances before the read, so the first tick after start shows index 1, not 0.
     */
    private AerisAmpAnimationInfo getCurrent() {
        stepIndexForward();
        return m_ampImageList.get(currentIndex);
    }

    /**
     * Wraps from 0 to the last index, so stepping back past the first frame loops around.
     */
    private void stepIndexBackwards() {
        if (currentIndex == 0) {
            currentIndex = m_ampImageList.size() - 1;
        } else {
            currentIndex--;
        }
    }

    private void stepIndexForward() {
        if (currentIndex == m_ampImageList.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
    }

    /**
     * Every message posted here has what RUNNING_TICK and arg1 0, so ticks take the START branch
     * and keep the chain of delayed messages going.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        AerisAmpAnimationInfo current = getCurrent();

        switch (msg.arg1) {
            case START:
                displayAnimationTile(current);
                continueAnim();
                break;
            case STOP:
                stop();
                break;
        }

    }

    /**
     * Cancels pending ticks and clears the caller's list itself. It is the only method that
     * tolerates a view already released by the weak reference.
     */
    public void recycle() {
        ImageView imageView = this.imageView.get();
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        this.removeMessages(RUNNING_TICK);
        m_ampImageList.clear();

    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
        AerisAmpAnimationInfo info = m_ampImageList.get(currentIndex);
        displayAnimationTile(info);
    }

    public void setStepDelegate(AerisTileStepDelegate stepDelegate) {
        this.stepDelegate = stepDelegate;
    }

    public void setTitleDisplayDelegate(AerisTileDisplayDelegate titleDisplayDelegate) {
        this.tileDelegate = titleDisplayDelegate;
    }

    /**
     * Only the first tick is scheduled here. Each later tick is re-posted by continueAnim.
     */
    public void start(int rate) {
        this.rate = rate;
        currentIndex = 0;
        this.imageView.get().setVisibility(View.VISIBLE);
        this.sendMessageDelayed(Message.obtain(this, RUNNING_TICK, 0, 0), rate);
    }

    public void stepBackwards() {
        stepIndexBackwards();
        AerisAmpAnimationInfo info = m_ampImageList.get(currentIndex);
        displayAnimationTile(info);
    }

    public void stepForward() {
        stepIndexForward();
        AerisAmpAnimationInfo info = m_ampImageList.get(currentIndex);
        displayAnimationTile(info);
    }

    /**
     * Shows the newest frame before the current time in seconds, scanning in list order and
     * stopping at the first current or future frame. If frame 0 is already in the future, frame 0
     * is shown. The list must not be empty, and currentIndex is left unchanged.
     */
    public void stop() {
        AerisAmpAnimationInfo lastNonForecast = m_ampImageList.get(0);
        for (AerisAmpAnimationInfo info : m_ampImageList) {
            if (info.getTimeStamp() >= System.currentTimeMillis() / 1000) {
                break;
            }
            lastNonForecast = info;
        }
        displayAnimationTile(lastNonForecast);
        this.removeMessages(RUNNING_TICK);
    }
}
