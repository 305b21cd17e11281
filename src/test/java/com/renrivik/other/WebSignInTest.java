/*
 * Checks the web sign-in screen of LoginWebViewActivity for one server. The test finds the
 * screen's AIDWebView by walking the view tree. It checks the page loaded: the server's authorize
 * endpoint, the app's redirect URI and the auth-flow header. It then hands the web view client a
 * redirect carrying a code, the same state and a group id. The redirect must be intercepted and
 * must start SigningInActivity for server OAuth, with the group id stored.
 */
package com.renrivik.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.atlassian.id.android.ui.AIDWebView;
import com.renrivik.RenriVikApplication;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.login.SigningInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web sign-in page is the authorize URL of the server; its redirect with a code signs in. */
@RunWith(RobolectricTestRunner.class)
public class WebSignInTest {

    @Test(timeout = 60000)
    public void authorizePageRedirectWithACodeStartsTheSignIn() {
        RenriVikApplication app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        LoginWebViewActivity screen = Robolectric.buildActivity(LoginWebViewActivity.class,
                LoginWebViewActivity.createServerIntent("chat.example.test", "https://chat.example.test", app)).setup().get();
        AIDWebView web = find(screen.getWindow().getDecorView());
        assertNotNull(web);

        // The query is cleared before comparing, so only the scheme, host and path are checked
        // against the authorize endpoint.
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("https://chat.example.test/users/authorize", page.buildUpon().clearQuery().build().toString());
        assertEquals("renrivik://renrivik.com/authorized", page.getQueryParameter("redirect_uri"));
        assertEquals("support-saml", shadowOf(web).getLastAdditionalHttpHeaders().get("RENRIVIK-AUTH-FLOW"));

        // The redirect echoes the state taken from the authorize URL, as the server would. The
        // code value is arbitrary, and group_id=7 is the value checked at the end.
        String redirect = "renrivik://renrivik.com/authorized?code=code-ann&state=" + page.getQueryParameter("state")
                + "&group_id=7";
        // A true result means the web view client handles the redirect itself instead of loading
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SigningInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SigningInActivity.SignInType.SERVER_OAUTH, next.getSerializableExtra(SigningInActivity.SIGN_IN_TYPE_EXTRA));
        // The group id read from the redirect's group_id query parameter ends up in the
        // preferences.
        assertEquals(7, app.prefs.groupId().get());
    }

    /**
     * Depth-first search in child order that returns the first AIDWebView found, or null if the
     * tree has none.
     */
    private static AIDWebView find(View view) {
        if (view instanceof AIDWebView) {
            return (AIDWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AIDWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
