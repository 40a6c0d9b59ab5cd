package com.pa.weatherapps;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesLoad() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("app_name", ctx.getString(R.string.app_name));
    }
}
