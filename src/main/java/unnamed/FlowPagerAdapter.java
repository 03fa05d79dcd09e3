/*
 * Serves a fixed list of PlaceholderFragment instances through FragmentPagerAdapter. getItem
 * returns the list entry at the position and getCount the list size, so the pager sees the list
 * exactly as held.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jb.networkspeed.PlaceholderFragment;

import java.util.List;

public class FlowPagerAdapter extends FragmentPagerAdapter {
    private List<PlaceholderFragment> fragments;

    public FlowPagerAdapter(FragmentManager fm, List<PlaceholderFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
