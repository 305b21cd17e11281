/*
 * Dialog fragment that shows the bundled about.html page in a WebView. The view is inflated and
 * its WebView looked up in onViewCreated. The WebView is then configured and loaded in
 * onActivityCreated, which relies on onViewCreated having already run. Links to bundled assets
 * open inside the WebView, and any other URL is handed to an outside app. Back presses step back
 * through the WebView history before falling through to the dialog's default handling.
 */
package com.renrivik.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrivik.R;

public class AboutFragment extends BaseDialogFragment {
    protected static final String TAG = "AboutActivity";

    WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.about, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        webview = (WebView) view.findViewById(R.id.webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // JavaScript must be on for the javascript: URL sent in onPageFinished to run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (getActivity() != null) {
                    // Page progress runs from 0 to 100 while the activity's progress scale runs to
                    // 10000, so 50 becomes 5000. The null check covers callbacks that arrive after
                    // the fragment has been detached.
                    getActivity().setProgress(newProgress * 100);
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                // Returning true stops the WebView from loading the URL itself, so external links
                // never display inside it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, calls the page's plugInVersionNumbers function with three
                // fixed strings.
                view.loadUrl("javascript:plugInVersionNumbers('3.31.000', '3031000', '0218b633f');");
            }
        });
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        // The clients and encoding are set before this load so that they apply to the first page.
        webview.loadUrl("file:///android_asset/about.html");
    }

    @Override
    public boolean onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.app_name);
    }
}
