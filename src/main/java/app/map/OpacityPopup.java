/*
 * Popup holding one seek bar for choosing an opacity. The bar starts at the given value and tracks
 * progress in a field while the user drags. It reports to the listener only when the drag ends, so
 * a drag produces one callback rather than one per step.
 */
package app.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import app.res.LayoutRes;
import app.res.ResourceIds;

public class OpacityPopup extends PopupWindow
{
    public interface OpacityListener
    {
        void onOpacityChanged(int opacity);
    }

    private final Context context;
    private final OpacityListener listener;

    private int opacity;

    public OpacityPopup(Context context, int originalOpacity, OpacityListener listener)
    {
        super(context);

        this.context = context;
        this.listener = listener;

        opacity = originalOpacity;

        initView();
    }

    private void initView()
    {
        // Inflated without a parent, so the layout parameters on the layout's root are not
        // applied.
        final View view = LayoutInflater.from(context).inflate(LayoutRes.popupOpacity, null, false);
        SeekBar seekBar = view.findViewById(ResourceIds.opacitySeekBar);

        seekBar.setProgress(opacity);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                opacity = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (listener != null)
                {
                    listener.onOpacityChanged(opacity);
                }
            }
        });

        setContentView(view);
        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
