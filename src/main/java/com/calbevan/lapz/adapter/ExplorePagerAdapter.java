/*
 * Feeds a ViewPager one ExploreCarouselFragment for each slider entry, built from the entry's
 * image URL, the projectName of its linked project and its position.
 */
package com.calbevan.lapz.adapter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calbevan.lapz.customclasses.ParseSliderModuleList;
import com.calbevan.lapz.fragments.ExploreCarouselFragment;

import java.util.List;

public class ExplorePagerAdapter extends FragmentPagerAdapter {

    private List<ParseSliderModuleList> list;
    private Context mContext;

    public ExplorePagerAdapter(FragmentManager fm, List<ParseSliderModuleList> carouselList, Context context) {
        super(fm);
        list = carouselList;
        Log.d("ExplorePagerAdapter", "Total: " + carouselList.size());
        mContext = context;
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position, and
     * it then keeps that fragment and reuses it.
     */
    @Override
    public Fragment getItem(int position) {
        // on swipe which fragment to show
        return ExploreCarouselFragment.newInstance(list.get(position).getSliderImage().getUrl(),
                list.get(position).getModuleRef().get("projectName").toString(), position);
    }

    @Override
    public int getCount() {
        // swipe limit
        return list.size();
    }
}
