package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import app.activity.ThemedActivity;
import app.res.ArrayRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.ui.FragmentPageAdapter;

/**
 * Hosts the six calculators as swipeable pages, one tab each.
 */
public class CalculatorsActivity extends ThemedActivity {

    /**
     * The page order must match the titles in the calculator_titles array.
     */
    private ArrayList createFragments() {
        ArrayList fragments = new ArrayList();
        fragments.add(new ExposureFragment());
        fragments.add(new FlashGuideFragment());
        fragments.add(new HeightFragment());
        fragments.add(new AspectRatioCalculatorFragment());
        fragments.add(new ConversionFragment());
        fragments.add(new CalculatorFragment());
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_calculators);

        TabLayout tabLayout = findViewById(ResourceIds.tab_layout);
        ViewPager2 viewPager = findViewById(ResourceIds.view_pager);

        FragmentPageAdapter pagerAdapter = new FragmentPageAdapter(this);
        pagerAdapter.setFragments(createFragments());
        viewPager.setAdapter(pagerAdapter);

        String[] titles = getResources().getStringArray(ArrayRes.calculator_titles);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position])).attach();
    }

    /**
     * Hides the soft keyboard when it is shown for the focused field, and shows it otherwise.
     */
    public void toggleKeyboard() {
        View focused = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focused == null || imm == null) {
            return;
        }
        if (!imm.hideSoftInputFromWindow(focused.getWindowToken(), 0)) {
            imm.showSoftInput(focused, 0);
        }
    }
}
