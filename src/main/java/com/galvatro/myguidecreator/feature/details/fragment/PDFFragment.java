/*
 * Shows a PDF by loading it into a WebView through an online document viewer, or a text message
 * when no URL was given. createInstance puts the URL into the arguments, and onCreateView reads
 * it, sets up the WebView and builds the viewer address from it.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvatro.myguidecreator.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PDFFragment extends Fragment {
    /**
     * Read from the "pdf_url" argument; it is null when the media file had no PDF.
     */
    private String pdfUrl;

    /**
     * The URL is kept in the fragment's arguments, so each PDFFragment shows its own, also when
     * the system recreates it.
     */
    public static PDFFragment createInstance(String url) {
        PDFFragment pdfFragment = new PDFFragment();
        Bundle arguments = new Bundle();
        arguments.putString("pdf_url", url);
        pdfFragment.setArguments(arguments);
        return pdfFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_sample, container, false);
        pdfUrl = getArguments().getString("pdf_url");


        if (pdfUrl != null) {
            WebView myWebView = view.findViewById(R.id.webview1);
            myWebView.setWebChromeClient(new WebChromeClient());
            myWebView.getSettings().setDomStorageEnabled(true);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setDisplayZoomControls(true);
            myWebView.getSettings().setAllowFileAccess(true);
            myWebView.getSettings().setAllowContentAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            // Keeps navigation inside this WebView and shows the error description as a toast when
            // a load fails.
            myWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                }
            });
            String pdf = pdfUrl;

            // The PDF is shown through the embedded Google Docs viewer
            try {
                // The PDF URL is percent-encoded so that its own query characters stay inside the
                // url parameter: "a.pdf?x=1&y=2" becomes "a.pdf%3Fx%3D1%26y%3D2" instead of adding
                // a y parameter to the viewer address.
                myWebView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(pdf, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            final AppCompatTextView msgView = view.findViewById(R.id.empty_view_message);
            msgView.setText("No Giphy URL found");
        }
        return view;
    }
}
