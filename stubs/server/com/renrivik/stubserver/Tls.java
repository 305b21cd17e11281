package com.renrivik.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the chat service's certificate: a self-signed key pair for 127.0.0.1 and
 * localhost, made once per run by the JDK's keytool in a PKCS12 keystore under the temp folder.
 * The app reaches it with certificate checks off (requireCertValidation false on a custom host),
 * or, on the cloud steps, with checks on once the certificate is trusted (TestRenriVikApplication).
 */
final class Tls {

    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext context;
    private static Certificate certificate;

    private Tls() {
    }

    static synchronized SSLContext context() throws IOException, GeneralSecurityException {
        if (context == null) {
            File keystore = File.createTempFile("stand-in", ".p12");
            keystore.delete();
            keystore.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed with " + process.exitValue());
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                store.load(in, PASSWORD);
            }
            certificate = store.getCertificate("stand-in");
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            // the first provider's TLS, as the app's side gets it (under Robolectric, Conscrypt)
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            context = tls;
        }
        return context;
    }

    static Certificate certificate() throws IOException, GeneralSecurityException {
        context();
        return certificate;
    }
}
