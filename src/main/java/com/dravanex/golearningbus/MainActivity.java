package com.dravanex.golearningbus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dravanex.golearningbus.feature.removeAds.RemoveAdsFragment;

/**
 * The launcher activity: its one page is the settings screen.
 */
public class MainActivity extends AppCompatActivity {

    private RemoveAdsFragment mRemoveAdsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRemoveAdsFragment = (RemoveAdsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (mRemoveAdsFragment == null) {
            mRemoveAdsFragment = new RemoveAdsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mRemoveAdsFragment)
                    .commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's view and injection exist once onStart has run, and it is the visible page.
        mRemoveAdsFragment.setUserVisibleHint(true);
    }
}
