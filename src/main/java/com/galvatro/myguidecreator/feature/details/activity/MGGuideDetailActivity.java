/*
 * Hosts a GuideDetailFragment for one tour, built from the MyGuide cloud client, the CDN signature
 * and the tour_id extra. The tour_title extra becomes the screen title.
 */
package com.galvatro.myguidecreator.feature.details.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.galvatro.myguidecreator.feature.details.fragment.GuideDetailFragment;
import com.galvatro.myguidecreator.util.MyGuideApplication;

/**
 * Shows one guide's media in tabs, titled with the guide's title.
 */
public class MGGuideDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("tour_title"));
        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing tour_id extra defaults to 0.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GuideDetailFragment(MyGuideApplication.mCloud,
                            MyGuideApplication.mCDNSignature, getIntent().getIntExtra("tour_id", 0)))
                    .commit();
        }
    }

    /**
     * Flips the action bar between shown and hidden. Nothing happens when the activity has no
     * action bar.
     */
    public void hideShowActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }
}
