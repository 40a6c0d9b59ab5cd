/*
 * Serves ViewPager2 pages from a fragment list given through setFragments; until that call the
 * list is empty, so the pager has no pages. getFragment prefers the page the pager holds under its
 * tag and falls back to the list entry at that index.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class ForecastPagerAdapter extends FragmentStateAdapter {

    private ArrayList fragments = new ArrayList();
    private final FragmentActivity fragmentActivity;

    public ForecastPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.fragmentActivity = fragmentActivity;
    }

    public void setFragments(ArrayList fragments) {
        this.fragments = fragments;
    }

    public Fragment getFragment(int position) {
        // The pager's own page under its tag, which after a recreation is the restored one.
        Fragment shown = fragmentActivity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
        return shown != null ? shown : (Fragment) fragments.get(position);
    }

    @Override
    public Fragment createFragment(int position) {
        // The pager receives the list's own instance at that index, so getFragment's fallback
        // points to the same fragment the pager created.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
