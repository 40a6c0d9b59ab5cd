/*
 * Checks that a widget update for a free user shows the upgrade panel and hides the content.
 * createWidget registers a widget with that layout and returns its id; onReceive is called
 * directly with the update action, and getViewFor reads the views last set for that id.
 */
package com.pa.weatherapps.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.LayoutRes;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class FreeWidgetPanelTest {

    @Test
    public void anUpdateDrawsTheUpgradePanelForAFreeUser() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(WidgetCurrentWeather.class, LayoutRes.widget_current_weather);

        new WidgetCurrentWeather().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        View panel = shadowOf(manager).getViewFor(id);
        assertEquals(View.VISIBLE, panel.findViewById(ResourceIds.upgrade_layout).getVisibility());
        assertEquals(View.GONE, panel.findViewById(ResourceIds.content_layout).getVisibility());
    }
}
