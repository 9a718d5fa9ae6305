/*
 * Shows the launcher screen as a ViewPager over four tab fragments, made on demand by a
 * FragmentPagerAdapter that keeps each made fragment in the fragment manager. Position 0 gives the
 * home tab, 1 the category tab and 2 the message tab; any other position gives the Me tab.
 */
package cn.com.velvatec.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.com.velvatec.fragment.TabCatePagerFragment;
import cn.com.velvatec.fragment.TabHomePagerFragment;
import cn.com.velvatec.fragment.TabMePagerFragment;
import cn.com.velvatec.fragment.TabMessagePagerFragment;

/**
 * Launcher: the four tab pages in a pager.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new TabHomePagerFragment();
                    case 1:
                        return new TabCatePagerFragment();
                    case 2:
                        return new TabMessagePagerFragment();
                    default:
                        // Only position 3 reaches this branch, because getCount limits positions
                        // to 0 to 3.
                        return new TabMePagerFragment();
                }
            }

            @Override
            public int getCount() {
                // Must match the cases in getItem, since every position from 3 upward falls to the
                // Me tab.
                return 4;
            }
        });
    }
}
