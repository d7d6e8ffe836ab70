/*
 * Supplies the fragments for a two-page pager. Position 0 builds a HomeFragment and position 1 a
 * ProfileFragment, and the page count is fixed at two.
 */
package com.alneza.barcode.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alneza.barcode.ui.fragment.HomeFragment;
import com.alneza.barcode.ui.fragment.ProfileFragment;

/**
 * ViewPager2 adapter for the two main pages.
 *
 * Page order:
 *   0 = Home    ({@link HomeFragment})
 *   1 = Profile ({@link ProfileFragment})
 */
public class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:  return new HomeFragment();
            case 1:  return new ProfileFragment();
            // Positions outside 0..1 should not occur while getItemCount returns 2, but any such
            // request still gets a HomeFragment rather than null.
            default: return new HomeFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 2; // HomeFragment + ProfileFragment
    }
}
