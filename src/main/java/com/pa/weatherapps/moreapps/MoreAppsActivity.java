/*
 * Activity screen that inflates its layout and places a links fragment in the fragment container.
 */
package com.pa.weatherapps.moreapps;

import app.links.LinksFragment;

import android.os.Bundle;

import app.activity.ThemedActivity;

public class MoreAppsActivity extends ThemedActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
        setContentView(app.res.LayoutRes.activity_more_apps);

        LinksFragment linksFragment;
        linksFragment = new LinksFragment();

        // Skipped after recreation, when the fragment manager restores the existing fragment
        // itself, so no duplicate is added.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(app.res.ResourceIds.fragment_container, linksFragment).commit();
    }

}
