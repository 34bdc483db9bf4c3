/*
 * Gives a ViewPager its fragments and tab titles, which addFragment registers and which are served
 * by position from two parallel lists.
 */
package com.prisanex.minimalpix;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount reports this fixed 4, not the list size, so four fragments must be added before the
     * pager asks for pages.
     */
    Integer pageCount = 4;

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles.get(i);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * The fragment and its title land at the same index, so the two lists stay aligned.
     */
    public void addFragment(Fragment fragment, String str) {
        fragments.add(fragment);
        titles.add(str);
    }
}
