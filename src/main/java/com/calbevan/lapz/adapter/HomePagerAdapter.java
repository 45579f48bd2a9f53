package com.calbevan.lapz.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calbevan.lapz.fragments.BookmarkFragment;
import com.calbevan.lapz.fragments.ExploreFragment;
import com.calbevan.lapz.fragments.ProfileFragment;
import com.calbevan.lapz.fragments.SearchFragment;

/**
 * The four home pages, in tab order: explore, search, bookmarks, profile.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 4;
    private Context mContext;

    public HomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ExploreFragment.newInstance("", "");
            case 1:
                return SearchFragment.newInstance("", "");
            case 2:
                return new BookmarkFragment();
            default:
                return new ProfileFragment();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
