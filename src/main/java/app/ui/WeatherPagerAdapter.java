package app.ui;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pa.weatherapps.main.ScrollableFragment;

import java.util.ArrayList;

/**
 * Pages are handed in through setFragments rather than built here. createFragment returns the
 * stored instance for its position.
 */
public class WeatherPagerAdapter extends FragmentStateAdapter {
    private ArrayList fragments = new ArrayList();

    public WeatherPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public ScrollableFragment createFragment(int position) {
        return (ScrollableFragment) fragments.get(position);
    }

    public ScrollableFragment getFragment(int screenPosition) {
        return (ScrollableFragment) fragments.get(screenPosition);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Stores the caller's list without a copy and does not notify the adapter.
     */
    public void setFragments(ArrayList fragmentArrayList){
        fragments = fragmentArrayList;
    }
}
