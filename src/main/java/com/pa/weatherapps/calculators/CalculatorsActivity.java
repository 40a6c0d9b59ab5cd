/*
 * Builds the pager from the saved tab order: pageOrder turns saved keys into indexes,
 * createFragments picks pages by those indexes, and the tab titles use the same indexes into
 * calculator_titles, so each page keeps its own title. toggleKeyboard stands apart from the pager.
 */
package com.pa.weatherapps.calculators;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.activity.ThemedActivity;
import app.res.ArrayRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.ui.FragmentPageAdapter;

/**
 * Hosts the six calculators as swipeable pages, one tab each.
 */
public class CalculatorsActivity extends ThemedActivity {

    /** The reorder dialog's T3 key of each page of createFragments, in its order; Conversion has none. */
    private static final List<String> PAGE_KEYS = Arrays.asList("4", "10", "7", "1", null, "6");

    /**
     * The pages' places in createFragments as saved under T3 (keys with no page skipped), then
     * Conversion; with nothing saved, as they are.
     */
    private List<Integer> pageOrder() {
        // Gson yields a mutable ArrayList, or null when no value is saved.
        List<String> keys = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(com.pa.weatherapps.R.string.T3), null), new TypeToken<ArrayList<String>>() {}.getType());
        // null stands for Conversion and is appended to saved lists only, since PAGE_KEYS is
        // fixed-size and already holds it. Saved ["10","4","99"] becomes ["10","4","99",null], is
        // filtered to ["10","4",null] and maps to [1,0,4]; pages not saved are left out.
        if (keys == null) keys = PAGE_KEYS; else keys.add(null);
        return keys.stream().filter(PAGE_KEYS::contains).map(PAGE_KEYS::indexOf).collect(Collectors.toList());
    }

    /**
     * The page order must match the titles in the calculator_titles array.
     */
    private ArrayList createFragments(List<Integer> order) {
        ArrayList fragments = new ArrayList();
        fragments.add(new ExposureFragment());
        fragments.add(new FlashGuideFragment());
        fragments.add(new HeightFragment());
        fragments.add(new AspectRatioCalculatorFragment());
        fragments.add(new ConversionFragment());
        fragments.add(new CalculatorFragment());
        // All six are built, then kept in the given order: order [1,0,4] yields FlashGuide,
        // Exposure, Conversion.
        return order.stream().map(fragments::get).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_calculators);

        TabLayout tabLayout = findViewById(ResourceIds.tab_layout);
        ViewPager2 viewPager = findViewById(ResourceIds.view_pager);

        List<Integer> order = pageOrder();
        FragmentPageAdapter pagerAdapter = new FragmentPageAdapter(this);
        pagerAdapter.setFragments(createFragments(order));
        viewPager.setAdapter(pagerAdapter);

        String[] titles = getResources().getStringArray(ArrayRes.calculator_titles);
        // order.get(position) maps a pager position back to the createFragments index, which also
        // indexes the titles.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[order.get(position)])).attach();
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
        // hideSoftInputFromWindow returns false when no keyboard was hidden, and that is the cue
        // to show it.
        if (!imm.hideSoftInputFromWindow(focused.getWindowToken(), 0)) {
            imm.showSoftInput(focused, 0);
        }
    }
}
