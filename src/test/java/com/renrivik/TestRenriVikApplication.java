package com.renrivik;

import com.renrivik.events.Event;
import com.renrivik.events.StickyEvent;

import com.renrivik.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import de.greenrobot.event.EventBus;

/**
 * The application as Robolectric makes it for every test (it picks this class by its name): the
 * real one, on a bus of its own. Robolectric keeps static fields from one test class to the next,
 * so without this each test's application would still hear the events of the ones before it.
 * Before the first one, the stand-in's certificate is made trusted as a phone's system trusts the
 * real service's: the default trust store and TLS context hold it before the app makes a client.
 * Hosts with certificate checks off (most tests) do not look at it; the cloud sign-in does.
 */
public class TestRenriVikApplication extends RenriVikApplication {

    private static boolean standInTrusted;

    @Override
    public void onCreate() {
        try {
            if (!standInTrusted) {
                trustStandIn();
                standInTrusted = true;
            }
            Field unsticker = StickyEvent.class.getDeclaredField("eventUnsticker");
            unsticker.setAccessible(true);
            Object rules = unsticker.get(null);
            Event.eventBus = new EventBus();
            Event.eventBus.register(rules);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    private static void trustStandIn() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", StubServer.certificate());
        File file = File.createTempFile("trusted", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(tls);
    }
}
