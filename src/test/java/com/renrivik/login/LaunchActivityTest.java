/*
 * Checks where the app goes on launch and what the first sign-in steps accept. The launcher
 * activity finishes at once and hands off through the intent it starts: to the signed-out screen
 * on a new install, or to the signing-in screen when a host and refresh token are stored. The
 * launch helper reads that hand-off intent, and the next-step helper follows it through the
 * signed-out screen. Each test drives real activities under Robolectric and inspects the next
 * started intent, never a live screen switch.
 */
package com.renrivik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.SignedOutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** From the launcher through the signed-out screen to the cloud e-mail and server-domain steps. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * The launcher shows nothing itself: it must already be finishing after setup, and its only
     * output is the intent it started, returned for the caller to check or build from.
     */
    private static Intent launch() {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Follows the launcher to the signed-out screen, picks cloud or server there and taps Next. */
    private static Activity nextStepFor(boolean cloud) {
        Intent signedOut = launch();
        assertEquals(SignedOutActivity.class.getName(), signedOut.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(SignedOutActivity.class, signedOut).setup().get();
        // A new install starts on cloud; the server is picked with its button.
        assertTrue(((RadioButton) chooser.findViewById(R.id.radio_cloud)).isChecked());
        if (!cloud) {
            chooser.findViewById(R.id.radio_server).performClick();
        }
        chooser.findViewById(R.id.right_button).performClick();
        // Tapping Next only records a started intent under Robolectric, so the step activity is
        // built here from that intent to carry over its extras.
        Intent next = shadowOf(chooser).getNextStartedActivity();
        Class<? extends Activity> step = cloud ? EmailSAMLActivity.class : ServerDomainActivity.class;
        assertEquals(step.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(step, next).setup().get();
    }

    @Test
    public void newInstallLandsOnTheSignedOutScreen() {
        Intent next = launch();
        assertEquals(SignedOutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedSessionSignsInWithItsType() {
        RenriVikApplication app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        // A connect host plus a refresh token is what counts as a stored session here, and the
        // expected sign-in type for it is SERVER_OAUTH.
        app.prefs.connectHost().set("chat.example.test");
        app.prefs.refreshToken().set("stored-refresh-token");

        Intent next = launch();

        assertEquals(SigningInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SigningInActivity.SignInType.SERVER_OAUTH, next.getSerializableExtra(SigningInActivity.SIGN_IN_TYPE_EXTRA));
    }

    @Test
    public void emailStepRejectsAnEmptyAddress() {
        Activity emailStep = nextStepFor(true);
        EditText email = (EditText) emailStep.findViewById(R.id.emailEditText);

        // The Next button tracks the field's text: a non-empty address enables it and clearing the
        // field disables it again.
        email.setText("ann@example.test");
        assertTrue(emailStep.findViewById(R.id.right_button).isEnabled());
        email.setText("");
        assertFalse(emailStep.findViewById(R.id.right_button).isEnabled());
    }

    @Test
    public void serverDomainStepRejectsAMalformedDomain() {
        RenriVikApplication app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        // The API host is read before the step runs, so the test can prove a rejected domain
        // leaves it unchanged.
        String apiHost = app.prefs.apiHost().get();
        Activity domainStep = nextStepFor(false);

        ((EditText) domainStep.findViewById(R.id.server_domain)).setText("not a domain!");
        domainStep.findViewById(R.id.right_button).performClick();
        // Runs any work posted to the main looper so that a dialog shown after the click exists
        // before it is looked up.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(apiHost, app.prefs.apiHost().get());
        // A null here means the rejected domain started no further step.
        assertNull(shadowOf(domainStep).getNextStartedActivity());
    }
}
