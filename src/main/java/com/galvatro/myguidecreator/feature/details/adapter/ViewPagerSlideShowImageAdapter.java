/*
 * Each page is a new ImageView added to the pager's container. Its image is fetched as the step's
 * screen_url plus the CDN signature through the MyGuide cloud client, decoded on the network
 * thread, and set on the main thread. Pages with no URL, or created before a client exists, stay
 * blank.
 */
package com.galvatro.myguidecreator.feature.details.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvatro.myguidecreator.restapi.model.TourSteps;
import com.galvatro.myguidecreator.util.MyGuideApplication;

import java.util.List;

import okhttp3.ResponseBody;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A page per step, showing the step's screen image.
 */
public class ViewPagerSlideShowImageAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<TourSteps> mSteps;
    private final String mCDNSignature;

    public ViewPagerSlideShowImageAdapter(Context context, List<TourSteps> steps, String cdnSignature) {
        mContext = context;
        mSteps = steps;
        mCDNSignature = cdnSignature;
    }

    @Override
    public int getCount() {
        // A null step list counts as zero pages.
        return mSteps != null ? mSteps.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so the pager matches views by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView);
        String screenUrl = mSteps.get(position).screen_url;
        if (screenUrl != null && MyGuideApplication.mCloud != null) {
            // Each instantiation starts a new download, so a page that is destroyed and recreated
            // is fetched again.
            MyGuideApplication.mCloud.getImage(screenUrl + mCDNSignature)
                    .subscribeOn(Schedulers.newThread())
                    .map(body -> {
                        // The body reads from the open connection, so it is closed once decoded.
                        try (ResponseBody image = body) {
                            // decodeStream returns null for data it cannot decode, and the page
                            // then shows nothing.
                            return BitmapFactory.decodeStream(image.byteStream());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Failures are only logged, and the page stays blank.
                            Log.e("Error", "Error : " + error);
                        }
                    });
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
