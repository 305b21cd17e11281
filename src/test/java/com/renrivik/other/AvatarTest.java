/*
 * Drives the avatar upload screen against a StandInSession: the screen opens a content picker, and
 * the test answers it with a PNG file it has just written. It then waits for the screen to finish
 * and checks the returned result and the photo the session now holds. The session is opened before
 * each test and closed after it.
 */
package com.renrivik.other;

import static com.renrivik.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.renrivik.StandInSession;
import com.renrivik.activities.AvatarUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** A picture picked on the avatar screen goes to the stand-in as the user's photo and comes back as the result. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    private StandInSession account;

    @Before
    public void signIn() throws Exception {
        account = new StandInSession();
        // Write access to external storage is granted before the screen is built.
        shadowOf(account.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        account.close();
    }

    @Test(timeout = 60000)
    public void pickedPictureBecomesTheUsersPhoto() throws Exception {
        Activity screen = Robolectric.buildActivity(AvatarUploadActivity.class,
                AvatarUploadActivity.createIntent(account.app)).setup().get();
        // On setup the screen has already started a GET_CONTENT picker for a result; that request
        // is answered below.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // A real 640×480 PNG is written to the cache folder so the screen gets a file it can
        // decode and upload.
        File picture = new File(account.app.getCacheDir(), "holiday.png");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The upload is asynchronous; the screen finishing is the signal that it has completed.
        waitFor("the upload", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent().getData());
        assertNotNull(account.ada.photo);
        // The stored photo is a Base64 string, and it must decode to at least one byte.
        assertTrue(Base64.decode(account.ada.photo, Base64.DEFAULT).length > 0);
    }
}
