package com.pa.weatherapps.gear_database;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * Serves the prebuilt fragment list instead of creating new fragments per position.
 */
public class EquipmentPagerAdapter extends FragmentStateAdapter {
    private ArrayList fragments = new ArrayList();
    private final FragmentActivity fa;

    public EquipmentPagerAdapter(FragmentActivity fa) {
        super(fa);
        this.fa = fa;
    }

    public void setFragments(ArrayList fragments) {
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public EquipmentFragment createFragment(int position) {
        // Returns the same instance each time; refreshFragment finds the one shown by the pager's tag.
        return (EquipmentFragment) fragments.get(position);
    }

    public EquipmentFragment getFragment(int position) {
        // The pager's own page under its tag, which after a recreation is the restored one.
        return (EquipmentFragment) fa.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
    }

    /**
     * The target fragment must already have its view, since loadEquipment needs its context and
     * list.
     */
    final void refreshFragment(int position) {
        getFragment(position).loadEquipment();
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
