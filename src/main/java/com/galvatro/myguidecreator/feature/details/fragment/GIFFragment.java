/*
 * Shows an animated GIF from a URL inside a WebView, or a text message when no URL was given.
 * createInstance stores the URL in the fragment arguments, and onCreateView reads it back,
 * configures the WebView and starts loading, so the URL has to be passed through createInstance
 * before the view is created.
 */
package com.galvatro.myguidecreator.feature.details.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvatro.myguidecreator.R;

public class GIFFragment extends Fragment {

    /**
     * Filled from the "gif_url" argument in onCreateView; it is null when the media file had no
     * GIF, which selects the message branch.
     */
    private String mGiphyURLFromMediaFile;

    /**
     * The URL is kept in the fragment's arguments, so each GIFFragment shows its own, also when
     * the system recreates it.
     */
    public static GIFFragment createInstance(String giphyURLFromMediaFile) {
        GIFFragment gifFragment = new GIFFragment();
        Bundle arguments = new Bundle();
        arguments.putString("gif_url", giphyURLFromMediaFile);
        gifFragment.setArguments(arguments);
        return gifFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_giphy_sample, container, false);
        mGiphyURLFromMediaFile = getArguments().getString("gif_url");

        if (mGiphyURLFromMediaFile != null) {
            WebView myWebView = view.findViewById(R.id.webview1);

            myWebView.setWebChromeClient(new WebChromeClient());

            WebSettings webSettings = myWebView.getSettings();
            // JavaScript and DOM storage let pages that need scripts render; the wide viewport
            // with overview mode zooms out so that a page wider than the screen fits its width.
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDisplayZoomControls(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            // This later call wins over the earlier setDisplayZoomControls(true), so pinch zoom
            // stays on with no on-screen zoom buttons.
            webSettings.setDisplayZoomControls(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            // With a WebViewClient set, links and redirects load inside this WebView; a load
            // failure shows the WebView's error description as a short toast.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                }
            });

            myWebView.loadUrl(mGiphyURLFromMediaFile);

        } else {
            final AppCompatTextView msgView = view.findViewById(R.id.empty_view_message);
            msgView.setText("No Giphy URL found");
        }

        return view;
    }
}
