/*
 * Keeps two parallel lists that addFragment and clearList always change together, so index n of
 * one matches index n of the other. The pager reads fragments through getItem and tab texts
 * through getPageTitle.
 */
package com.galvatro.myguidecreator.feature.details.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of titled fragments; the titles are the tabs' texts.
 */
public class GuideDetailTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public GuideDetailTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(String title, Fragment fragment) {
        mTitles.add(title);
        mFragments.add(fragment);
    }

    /**
     * Empties both lists. Telling the pager of the change is left to the caller.
     */
    public void clearList() {
        mTitles.clear();
        mFragments.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Valid for any position below getCount, because the titles list has the same size as the
     * fragments list.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
