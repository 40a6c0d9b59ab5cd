/*
 * Feeds ViewPager2 pages from a fragment list that setFragments replaces wholesale; createFragment
 * returns the fragment stored at each position and getItemCount reports the list size, which is
 * zero until a list is set.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentStateAdapter {

    private ArrayList fragments;

    public FragmentPageAdapter(FragmentActivity fa) {
        super(fa);
        fragments = new ArrayList();
    }

    public void setFragments(ArrayList frags) {
        fragments = frags;
    }

    @Override
    public Fragment createFragment(int position) {
        return (Fragment)fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
