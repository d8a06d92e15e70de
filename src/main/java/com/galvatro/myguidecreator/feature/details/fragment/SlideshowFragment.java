/*
 * Shows a tour's steps as a swipeable image pager, with the current step's title and a
 * current-of-total counter. The first createInstance stores the step list and CDN signature in the
 * arguments. onCreateView reads them back and hands them to ViewPagerSlideShowImageAdapter for the
 * images. It then keeps the title and counter in step with the pager through setTitle, called from
 * the page scroll callback.
 */
package com.galvatro.myguidecreator.feature.details.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvatro.myguidecreator.R;
import com.galvatro.myguidecreator.feature.details.adapter.ViewPagerSlideShowImageAdapter;
import com.galvatro.myguidecreator.restapi.model.TourSteps;

import java.io.Serializable;
import java.util.List;

public class SlideshowFragment extends Fragment {

    /**
     * Static, so one value is shared by every SlideshowFragment and outlives any single instance.
     */
    private static String mSlideShowURL;

    private List<TourSteps> mSteps;
    private String mCDNSignature;
    private AppCompatTextView mTitleTV;
    private AppCompatTextView mStepCurrentCount;
    private AppCompatTextView mStepTotalCount;

    /**
     * Steps and signature go into the fragment's arguments, and onCreateView reads them from
     * there, so each instance shows its own, also when the system recreates it.
     */
    public static SlideshowFragment createInstance(List<TourSteps> steps, String cdnSignature) {
        SlideshowFragment slideshowFragment = new SlideshowFragment();
        Bundle arguments = new Bundle();
        // The list is cast so it can go into the Bundle; a list whose runtime class is not
        // Serializable throws ClassCastException here, while null passes through and later gives
        // an empty slideshow.
        arguments.putSerializable("steps", (Serializable) steps);
        arguments.putString("cdn_signature", cdnSignature);
        slideshowFragment.setArguments(arguments);
        return slideshowFragment;
    }

    /**
     * This sets only mSlideShowURL, which onCreateView does not read, so the fragment shows no
     * steps.
     */
    public static SlideshowFragment createInstance(String slideShowURL) {
        SlideshowFragment slideshowFragment = new SlideshowFragment();
        slideshowFragment.setArguments(new Bundle());
        mSlideShowURL = slideShowURL;
        return slideshowFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow_sample, container, false);
        // Null when the arguments hold no "steps" entry, as after the second createInstance;
        // setTitle then shows only the counters "1" and "0".
        mSteps = (List<TourSteps>) getArguments().getSerializable("steps");
        mCDNSignature = getArguments().getString("cdn_signature");
        ViewPager imgViewPager = view.findViewById(R.id.imageViewPager);
        mTitleTV = view.findViewById(R.id.step_title);
        RecyclerView hrv = view.findViewById(R.id.horizontal_recycler_view);
        mStepCurrentCount = view.findViewById(R.id.step_current_count);
        mStepTotalCount = view.findViewById(R.id.step_total_count);

        imgViewPager.setAdapter(new ViewPagerSlideShowImageAdapter(getActivity(), mSteps, mCDNSignature));
        // Sets the first step's title and counter before any scroll callback has run.
        setTitle(0);
        setImageToViewPager(0);
        imgViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setTitle(position);
                setImageToViewPager(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //Creating Linear Layout Manager for horizontal View
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Lays the RecyclerView out as a single left-to-right row.
        hrv.setLayoutManager(horizontalLayoutManagaer);

        return view;
    }

    private void setImageToViewPager(int position) {
        if (mSteps != null && mSteps.size() > 0) {
            String imageUrl = mSteps.get(position).screen_url;
        }
    }

    /**
     * A step with no title leaves the previous title on screen. With 5 steps and position 2, the
     * counter shows "3" and "5"; with no steps, it shows position + 1 and "0".
     */
    private void setTitle(int position) {
        if (mSteps != null && mSteps.size() > 0) {
            if (mSteps.get(position).step_title != null) {
                mTitleTV.setText(mSteps.get(position).step_title);
            }
        }
        mStepCurrentCount.setText(String.valueOf(position + 1));
        mStepTotalCount.setText(String.valueOf(mSteps != null ? mSteps.size() : 0));
    }
}
