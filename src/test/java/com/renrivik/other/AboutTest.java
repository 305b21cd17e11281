/*
 * Opens the about screen, checks that its web view loaded the bundled asset page, then simulates
 * following another link.
 */
package com.renrivik.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renrivik.R;
import com.renrivik.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen shows the bundled page and opens any other link outside the app. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test(timeout = 60000)
    public void aboutShowsTheBundledPageAndOpensOtherLinksOutside() {
        Activity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());

        // Calling the web view client directly stands for a tap on a link; the screen should start
        // an ACTION_VIEW intent for the same address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://support.service.example/");
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://support.service.example/", link.getDataString());
    }
}
