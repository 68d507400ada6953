/*
 * Shows a swipeable help tour of five HelpFragment pages, each with one drawable, in a ViewPager
 * with a circle page indicator. onCreate sets the layout and builds the adapter before init, which
 * gives the adapter to the pager and then attaches the indicator to the pager. Each page is also
 * told whether it is the last one.
 */
package com.tellanix.myday.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.tellanix.myday.R;
import com.tellanix.myday.fragments.HelpFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class HelpActivity extends AppCompatActivity {

    private PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Instantiate the PagerAdapter.
        adapter = new PagerAdapter(getSupportFragmentManager());
        init();
    }

    ViewPager viewPager;
    CirclePageIndicator pageIndicator;

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        viewPager.setAdapter(adapter);
        // The indicator reads its pages from the pager, so the pager needs its adapter first.
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * A simple pager adapter that represents 5 HelpFragment pages, in
     * sequence.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The flag compares position with getCount() - 1, so only position 4 gets
                    // true.
                    return HelpFragment.getInstance(R.drawable.help_1, (position == getCount() - 1));

                case 1:
                    return HelpFragment.getInstance(R.drawable.help_2, (position == getCount() - 1));

                case 2:
                    return HelpFragment.getInstance(R.drawable.help_3, (position == getCount() - 1));

                case 3:
                    return HelpFragment.getInstance(R.drawable.help_4, (position == getCount() - 1));

                case 4:
                    return HelpFragment.getInstance(R.drawable.help_5, (position == getCount() - 1));
                // Positions past 4 fall back to the first image, but with a count of 5 the pager
                // asks only for positions 0 to 4.
                default:
                    return HelpFragment.getInstance(R.drawable.help_1, (position == getCount() - 1));

            }
        }

        @Override
        public int getCount() {
            // Changing this count also moves the last-page flag, and each position below it needs
            // a matching image case.
            return 5;
        }
    }
}
