/*
 * A screen with four tabs of equipment pages, one for each type from 0 to 3, and a button that
 * opens the add dialog for the selected tab's type. It hands the pages to EquipmentPagerAdapter,
 * attaches the tab titles in the same order, and may open on the tab given by the "EQUIPMENT_TYPE"
 * extra. When the dialog saves, its onUpdate call reloads the page currently shown.
 */
package com.pa.weatherapps.gear_database;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pa.weatherapps.helpers.ColorPrefs;

import java.util.ArrayList;

import app.activity.ThemedActivity;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class GearDatabaseActivity extends ThemedActivity implements EquipmentEditDialog.UpdateListener {

    private ViewPager2 viewPager;
    private EquipmentPagerAdapter pagerAdapter;

    /**
     * List order matters: each position equals both the type its page shows and the type a new
     * item gets.
     */
    private ArrayList createFragments() {
        ArrayList<EquipmentFragment> fragments = new ArrayList<>();

        fragments.add(EquipmentFragment.newInstance(0));
        fragments.add(EquipmentFragment.newInstance(1));
        fragments.add(EquipmentFragment.newInstance(2));
        fragments.add(EquipmentFragment.newInstance(3));

        return fragments;
    }

    private void selectInitialTab(int selectTab, int numFragments) {
        // The extra reads as 0 when absent; -1, or any value past the last page such as 5 with
        // four pages, leaves the current tab unchanged.
        if (selectTab != -1 && selectTab < numFragments) {
            viewPager.setCurrentItem(selectTab);
        }
    }

    private void showAddDialog(View view) {
        int position = viewPager.getCurrentItem();
        // The current page index is used as the new item's type, which relies on the page order
        // matching the types.
        EquipmentEditDialog.newAddInstance(position).show(getSupportFragmentManager(), null);
    }

    private void setTabTitle(ArrayList<String> titles, TabLayout.Tab tab, int position) {
        // Titles are matched by index; a page without a title gets an error toast instead.
        if (position < titles.size()) {
            tab.setText(titles.get(position));
        } else {
            showTitleError();
        }
    }

    private void showTitleError() {
        Toast.makeText(this, "Dev Error: wrong titles", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_gear_database);

        FloatingActionButton addFab = findViewById(ResourceIds.fab_add_equipment);
        addFab.setBackgroundTintList(ColorStateList.valueOf(ColorPrefs.getPrimaryColor(GearDatabaseActivity.this)));
        addFab.setOnClickListener(this::showAddDialog);

        TabLayout tabLayout = findViewById(ResourceIds.tab_layout);
        viewPager = findViewById(ResourceIds.view_pager);

        pagerAdapter = new EquipmentPagerAdapter(this);
        ArrayList fragments = createFragments();

        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four pages the limit is 3, so every page stays created, which lets refreshFragment
        // find the current page by its tag.
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount() - 1);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(ResourceIds2.tab_all));
        titles.add(getResources().getString(ResourceIds2.tab_devices));
        titles.add(getResources().getString(ResourceIds2.tab_lenses));
        titles.add(getResources().getString(ResourceIds2.tab_luminaires));

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            setTabTitle(titles, tab, position);
        }).attach();

        tabLayout.animate();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int selectTab = extras.getInt("EQUIPMENT_TYPE");
            selectInitialTab(selectTab, fragments.size());
        }
    }

    @Override
    public void onUpdate() {
        // Reloads only the page currently shown; the other pages keep their lists until they load
        // again.
        pagerAdapter.refreshFragment(viewPager.getCurrentItem());
    }
}
