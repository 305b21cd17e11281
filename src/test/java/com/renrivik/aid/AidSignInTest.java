/*
 * Checks the web sign-in in both directions: the authorize URL the generator builds from a scope
 * set and an email, and the code and group id the extractor reads back from a redirect when given
 * the state it expects. Both halves use the generator's own auto-authorize address as the
 * redirect, so the URL sent out and the redirects parsed back agree. Refused redirects are checked
 * by the exact exception class each one raises.
 */
package com.renrivik.aid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.atlassian.id.oauth2.request.AIDOAuth2RequestGenerator;
import com.renrivik.http.model.auth.Scopes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web sign-in: the authorize URL the web view opens, and the token read back from the redirect. */
@RunWith(RobolectricTestRunner.class)
public class AidSignInTest {

    /**
     * The redirect_uri asserted below and every redirect fed to the extractor start with this same
     * address.
     */
    private static final String REDIRECT = RenriVikAIDOauth2RequestGenerator.RENRIVIK_OPENID_AUTO_AUTHORIZE_URL;

    @Test
    public void authorizeUrlCarriesScopesEmailStateAndRedirect() {
        AIDOAuth2RequestGenerator generator = new RenriVikAIDOauth2RequestGenerator(
                Scopes.with(Scopes.Scope.SEND_MESSAGE).build(), "ann@example.test");

        Uri url = Uri.parse(generator.getOauth2Url("https://127.0.0.1", "s1"));

        assertEquals("127.0.0.1", url.getHost());
        assertEquals("/users/authorize", url.getPath());
        assertEquals("send_message", url.getQueryParameter("scope"));
        assertEquals("ann@example.test", url.getQueryParameter("email"));
        assertEquals("s1", url.getQueryParameter("state"));
        assertEquals("code", url.getQueryParameter("response_type"));
        assertEquals(REDIRECT, url.getQueryParameter("redirect_uri"));
        // With no base given, the one-argument form builds on the fixed web host constant.
        assertTrue(generator.getOauth2Url(null).startsWith(RenriVikAIDOauth2RequestGenerator.RENRIVIK_WEBHOST_URL + "/users/authorize?"));
        // A null state still yields a state parameter, empty rather than absent.
        assertEquals("", Uri.parse(generator.getOauth2Url("https://h", null)).getQueryParameter("state"));
    }

    @Test
    public void redirectWithMatchingStateGivesCodeAndGroup() {
        RenriVikAIDAuthToken token = new RenriVikAIDAuthTokenExtractor(REDIRECT + "?code=c0de&state=s1&group_id=42", "s1").extract();

        assertEquals("c0de", token.getCode());
        assertEquals(42, token.getGroupId());
    }

    @Test
    public void redirectIsRefusedOnWrongStateMissingCodeOrBadGroup() {
        // In order: wrong state, no code and no group_id each give IllegalStateException, while a
        // group_id of "12a" fails number parsing with NumberFormatException.
        expectFailure(REDIRECT + "?code=c0de&state=other&group_id=1", IllegalStateException.class);
        expectFailure(REDIRECT + "?state=s1&group_id=1", IllegalStateException.class);
        expectFailure(REDIRECT + "?code=c0de&state=s1", IllegalStateException.class);
        expectFailure(REDIRECT + "?code=c0de&state=s1&group_id=12a", NumberFormatException.class);
    }

    /**
     * The expected state is always "s1", so each redirect differs from a good one only in the part
     * under test.
     */
    private static void expectFailure(String redirect, Class<? extends RuntimeException> expected) {
        try {
            new RenriVikAIDAuthTokenExtractor(redirect, "s1").extract();
            // fail throws an AssertionError, which is not a RuntimeException, so an accepted
            // redirect escapes the catch below and fails the test.
            fail("accepted " + redirect);
        } catch (RuntimeException e) {
            // Compares exact classes, so a subclass of the expected exception fails too; the
            // redirect is the failure message.
            assertEquals(redirect, expected, e.getClass());
        }
    }
}
