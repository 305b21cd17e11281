/*
 * Checks SimpleCrypto's two key modes, plain and WithDeviceId, and SessionDataMapper: a password
 * and a refresh token stored in RenriVikPrefs hold no plaintext and decrypt back; blank input,
 * text that is not a ciphertext, and text encrypted with the other mode all decrypt to null; and a
 * session's blank OAuth token is stored and read as null.
 */
package com.renrivik.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.renrivik.hipstor.model.SessionData;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.pref.RenriVikPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stored password and a stored token, as the sign-in keeps them in the preferences: encrypted on
 * the way in, read back on the way out, and nothing for blank or foreign text.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleCryptoTest {

    /**
     * The Robolectric application context; each crypto() call builds SimpleCrypto over it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SimpleCrypto crypto() {
        // Each call builds a fresh SimpleCrypto, so the tests also show that text encrypted by one
        // instance decrypts in another.
        return SimpleCrypto_Factory.create(() -> context).get();
    }

    @Test
    public void passwordAndTokenAreStoredEncryptedAndReadBack() {
        RenriVikPrefs prefs = new RenriVikPrefs(context);
        prefs.pw().set(crypto().encrypt("s3cret pässword"));
        prefs.refreshToken().set(crypto().encryptWithDeviceId("refresh-token-1"));

        // A second RenriVikPrefs over the same context reads what the first one wrote.
        RenriVikPrefs later = new RenriVikPrefs(context);
        // The stored strings must not contain the plaintext, only its encrypted form.
        assertFalse(later.pw().get().contains("s3cret"));
        assertFalse(later.refreshToken().get().contains("refresh-token-1"));
        assertEquals("s3cret pässword", crypto().decrypt(later.pw().get()));
        assertEquals("refresh-token-1", crypto().decryptWithDeviceId(later.refreshToken().get()));
    }

    @Test
    public void blankOrForeignTextDecryptsToNull() {
        SimpleCrypto crypto = crypto();
        assertNull(crypto.decrypt(""));
        assertNull(crypto.decryptWithDeviceId("   "));
        assertNull(crypto.decrypt("not encrypted at all"));
        // This is valid Base64 that is not a ciphertext of the key, and it still yields null
        // rather than an exception.
        assertNull(crypto.decryptWithDeviceId("c29tZSBiYXNlNjQgdGhhdCBpcyBubyBjaXBoZXI="));
        // Each key reads only its own values.
        assertNull(crypto.decryptWithDeviceId(crypto.encrypt("pw")));
        assertNull(crypto.decrypt(crypto.encryptWithDeviceId("token")));
    }

    @Test
    public void sessionTokensAreStoredEncryptedAndBlankOnesAsNull() {
        SessionDataMapper mapper = new SessionDataMapper(crypto());
        RenriVikSession session = RenriVikSession.newBuilder()
                .user(RenriVikUser.newBuilder().jid("1_2@chat.example.test").name("Ann").build())
                .refreshToken("refresh-token-1")
                .oauth2Token("  ")
                .sessionType(RenriVikSession.SessionType.SERVER_OAUTH)
                .build();

        // Non-blank tokens are encrypted on the way to storage; the whitespace-only OAuth token is
        // stored as null.
        SessionData stored = mapper.toData(session);
        assertFalse(stored.refreshToken.contains("refresh-token-1"));
        assertNull(stored.oauthToken);

        // Reading back decrypts the refresh token and keeps the session type unchanged.
        RenriVikSession read = mapper.fromData(stored);
        assertEquals("refresh-token-1", read.refreshToken);
        assertNull(read.oauth2Token);
        assertEquals(RenriVikSession.SessionType.SERVER_OAUTH, read.sessionType);
    }
}
