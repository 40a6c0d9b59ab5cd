/*
 * Shows a photoset's photos full screen. onCreate rebuilds the photo list from the JSON string
 * extra, gives it to InspirePagerAdapter, and then moves the ViewPager to the requested index.
 */
package com.pa.weatherapps.inspire;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.activity.BaseActivity;
import app.res.LayoutRes;
import app.res.ResourceIds;

/**
 * Full-screen pager over the photos of a photoset, opened at the tapped photo. The extras are
 * "photos" (the photo list as Gson JSON) and "position".
 */
public class InspireImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_inspire_image);

        // The anonymous TypeToken subclass keeps the generic type ArrayList<InspirePhoto> at
        // runtime, so Gson builds InspirePhoto objects rather than plain maps. A missing extra
        // gives null.
        ArrayList<InspirePhoto> photos = new Gson().fromJson(getIntent().getStringExtra("photos"),
                new TypeToken<ArrayList<InspirePhoto>>() {
                }.getType());

        ViewPager pager = findViewById(ResourceIds.view_pager);
        pager.setAdapter(new InspirePagerAdapter(this, photos));
        // Set after the adapter so the index refers to its items; without the extra the pager
        // opens at the first photo.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
