package com.dravanex.golearningbus.view;

import android.support.v4.app.Fragment;

/**
 * Base of the app's pages.
 */
public class LoadDataFragment extends Fragment {
}
