/*
 * ViewPager2 adapter serving ScrollableFragment pages from a list supplied through setFragments.
 * createFragment returns the stored instance, and getFragment prefers the page the fragment
 * manager currently holds.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pa.weatherapps.main.ScrollableFragment;

import java.util.ArrayList;

public class WeatherPagerAdapter extends FragmentStateAdapter {
    private ArrayList fragments = new ArrayList();
    private final FragmentActivity activity;

    public WeatherPagerAdapter(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public ScrollableFragment createFragment(int position) {
        return (ScrollableFragment) fragments.get(position);
    }

    public ScrollableFragment getFragment(int screenPosition) {
        // The pager's own page under its tag, which after a recreation is the restored one.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(screenPosition));
        return (ScrollableFragment) (shown != null ? shown : fragments.get(screenPosition));
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Replaces the list reference only; no change notification is sent from here.
     */
    public void setFragments(ArrayList fragmentArrayList){
        fragments = fragmentArrayList;
    }
}
