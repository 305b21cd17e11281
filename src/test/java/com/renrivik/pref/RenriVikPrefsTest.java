/*
 * Checks RenriVikPrefs on the test application's context. One test writes values through one
 * instance and reads them through a new instance, so the values must be stored rather than held
 * per instance. The other checks the default read for an unset key, how isSet reports a key, that
 * delete brings back the default, and that clear removes what was set.
 */
package com.renrivik.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences kept through one RenriVikPrefs and read back through another. */
@RunWith(RobolectricTestRunner.class)
public class RenriVikPrefsTest {

    /**
     * Robolectric gives each test a fresh application, so no stored preference carries over from
     * one test to the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesSetThroughOneInstanceAreReadByAnother() {
        RenriVikPrefs writer = new RenriVikPrefs(context);
        writer.email().set("ann@example.test");
        writer.stayConnected().set(true);
        // Between them, these four calls write a string, a boolean, an int and a long. The long
        // value is beyond the int range, so truncation to int would show up on the read.
        writer.connectPort().set(5222);
        writer.oauth2TokenExpirationTime().set(1400000000123L);

        RenriVikPrefs reader = new RenriVikPrefs(context);
        assertEquals("ann@example.test", reader.email().get());
        assertTrue(reader.stayConnected().get());
        assertEquals(5222, reader.connectPort().get());
        assertEquals(1400000000123L, reader.oauth2TokenExpirationTime().get());
    }

    @Test
    public void unsetKeysReadTheirDefaultsUntilSetAndAfterDelete() {
        RenriVikPrefs prefs = new RenriVikPrefs(context);
        assertEquals("", prefs.pw().get());
        assertTrue(prefs.playSounds().get());
        assertEquals(RenriVikPrefs.CHAT_HOST_DEFAULT, prefs.chatHost().get());
        assertFalse(prefs.lastSelectedTabIndex().isSet());

        // Setting the index to 0 counts as set, so isSet depends on whether a value was stored,
        // not on whether it is nonzero.
        prefs.lastSelectedTabIndex().set(0);
        prefs.chatHost().set("chat.example.test");
        assertTrue(prefs.lastSelectedTabIndex().isSet());
        assertEquals("chat.example.test", prefs.chatHost().get());

        // After delete, the key reads as CHAT_HOST_DEFAULT again rather than the value set above.
        prefs.chatHost().delete();
        assertEquals(RenriVikPrefs.CHAT_HOST_DEFAULT, prefs.chatHost().get());

        // clear also removes the tab index, so isSet goes back to false.
        prefs.clear();
        assertFalse(prefs.lastSelectedTabIndex().isSet());
    }
}
