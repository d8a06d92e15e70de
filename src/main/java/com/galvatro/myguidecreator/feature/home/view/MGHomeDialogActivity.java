/*
 * On first creation, adds a ViewAllGuides fragment as the whole content view.
 */
package com.galvatro.myguidecreator.feature.home.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galvatro.myguidecreator.feature.guides.view.ViewAllGuides;

/**
 * Dialog-styled activity that shows the guide list.
 */
public class MGHomeDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restoring state, because the fragment manager brings back the earlier
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ViewAllGuides())
                    .commit();
        }
    }
}
