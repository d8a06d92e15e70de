/*
 * Fetches one tour's details from the cloud API and turns them into four tabs: video, slideshow,
 * GIF and PDF. The constructor stores the API client, CDN signature and tour id. onCreateView
 * builds the empty pager and starts the request, and its result arrives on the main thread. The
 * result creates the four child fragments, with URLs made by appending the signature to the first
 * media file's paths. onDestroyView cancels the request, so a late response does not reach views
 * that are gone.
 */
package com.galvatro.myguidecreator.feature.details.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvatro.myguidecreator.R;
import com.galvatro.myguidecreator.feature.details.adapter.GuideDetailTabAdapter;
import com.galvatro.myguidecreator.restapi.api.GuidemeCloudImpl;
import com.galvatro.myguidecreator.restapi.model.TourApiResponse;
import com.galvatro.myguidecreator.util.MyGuideApplication;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Suppresses lint's objection to a fragment that has a constructor taking arguments.
 */
@SuppressLint("ValidFragment")
public class GuideDetailFragment extends Fragment {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private GuidemeCloudImpl mCloud;
    private GuideDetailTabAdapter adapter;
    /**
     * Appended as-is to every media path from the response; for example, path "v.mp4" and
     * signature "S" give "v.mp4S".
     */
    private String mCDNSignature;
    /**
     * Held only so that onDestroyView can cancel a request still in flight.
     */
    private Subscription mSubscription;
    /**
     * The index order matches the order in which onSuccess adds the tabs: video, slideshow, GIF,
     * PDF.
     */
    private int[] tabIcons = {
            R.drawable.ic_video_ic,
            R.drawable.ic_slideshow_ic,
            R.drawable.ic_gif_ic,
            R.drawable.ic_pdf
    };

    /**
     * The tour id goes into the arguments, so a fragment the system recreates asks for the same
     * tour. The request starts in onCreateView, once the tabs exist.
     */
    @SuppressLint("ValidFragment")
    public GuideDetailFragment(GuidemeCloudImpl cloud, String CDNSignature, int tourId) {
        mCloud = cloud;
        mCDNSignature = CDNSignature;
        Bundle arguments = new Bundle();
        arguments.putInt("tour_id", tourId);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment; its saved arguments replace these.
     */
    public GuideDetailFragment() {
        // The cloud client and signature are read from MyGuideApplication's static fields at
        // construction; if the client is still null, no request is sent and the pager stays
        // without an adapter.
        this(MyGuideApplication.mCloud, MyGuideApplication.mCDNSignature, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sample, container, false);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.masterViewPager);
        mTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mViewPager.setVisibility(View.VISIBLE);
        // The adapter starts empty and is attached to the pager only after a successful response
        // fills it.
        adapter = new GuideDetailTabAdapter(getFragmentManager());
        // With four tabs, a limit of 3 keeps every page alive, so the video, GIF and PDF pages
        // keep their views when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        getTourDetailInfoFromAPI(getArguments().getInt("tour_id"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A response that comes after the view is gone is dropped.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void getTourDetailInfoFromAPI(final int tourId) {
        if (mCloud != null) {
            // The request runs on a new thread and delivers its result on the main thread, where
            // the views may be touched.
            mSubscription = mCloud.getTourDetailInfo(String.valueOf(tourId))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<TourApiResponse>() {
                        @Override
                        public void onSuccess(TourApiResponse tourDetailInfo) {
                            // A missing level anywhere in the response, or an empty media list,
                            // ends in the "No data found" toast; only the first media file is
                            // used.
                            if (tourDetailInfo != null && tourDetailInfo.data != null && tourDetailInfo.data.tour != null
                                    && tourDetailInfo.data.tour.media_files != null && tourDetailInfo.data.tour.media_files.size() > 0) {
                                mTabLayout.setVisibility(View.VISIBLE);
                                mViewPager.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.clearList();
                                    String videoUrl = null;
                                    // A missing video path gives a null URL, which VideoFragment
                                    // takes as no video to play; the same holds for the GIF and
                                    // PDF URLs below, whose fragments then show a text message.
                                    videoUrl = tourDetailInfo.data.tour.media_files.get(0).video != null ? tourDetailInfo.data.tour.media_files.get(0).video + mCDNSignature : null;
                                    adapter.addFragment(getString(R.string.video), VideoFragment.createInstance(videoUrl));

                                    adapter.addFragment(getString(R.string.slidshow), SlideshowFragment.createInstance(tourDetailInfo.data.tour.steps, mCDNSignature));

                                    String gifUrl = null;
                                    gifUrl = tourDetailInfo.data.tour.media_files.get(0).gify != null ? tourDetailInfo.data.tour.media_files.get(0).gify + mCDNSignature : null;
                                    adapter.addFragment(getString(R.string.gif), GIFFragment.createInstance(gifUrl));

                                    String pdfUrl = null;
                                    pdfUrl = tourDetailInfo.data.tour.media_files.get(0).pdf != null ? tourDetailInfo.data.tour.media_files.get(0).pdf + mCDNSignature : null;
                                    adapter.addFragment(getString(R.string.pdf), PDFFragment.createInstance(pdfUrl));
                                    // setupWithViewPager creates the tabs from the adapter, so the
                                    // icons can be set only after it has run.
                                    mViewPager.setAdapter(adapter);
                                    mTabLayout.setupWithViewPager(mViewPager);
                                    setupTabIcons();
                                }


                            } else {
                                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("Error", "Error : " + e.getMessage());
                            // Any error from the request gets the same toast; only the exception
                            // message is logged.
                            Toast.makeText(getActivity(), "Something went Wrong Please try again later!", Toast.LENGTH_LONG).show();
                        }
                    });

        }
    }

    /**
     * Expects the four tabs made from the four pages added in onSuccess, which is its only caller.
     */
    private void setupTabIcons() {
        mTabLayout.getTabAt(0).setIcon(tabIcons[0]);
        mTabLayout.getTabAt(1).setIcon(tabIcons[1]);
        mTabLayout.getTabAt(2).setIcon(tabIcons[2]);
        mTabLayout.getTabAt(3).setIcon(tabIcons[3]);
    }
}
