/*
 * Checks that CertificateHelper pins a single certificate. Its trust manager factory accepts
 * exactly one issuer, signed with SHA1withRSA. checkWebviewCertficate accepts a WebView
 * certificate built from that issuer and refuses one built from the first issuer of the platform's
 * default trust store.
 */
package com.valvinex.helper;

import android.net.http.SslCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CertificateHelperTest {

    /**
     * Takes the accepted issuers of the factory's first trust manager, cast to X509TrustManager.
     */
    private static X509Certificate[] issuers(TrustManagerFactory factory) {
        return ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers();
    }

    @Test
    public void onlyThePinnedCertificatePassesAndIsTheOneTrustedIssuer() throws Exception {
        CertificateHelper helper = new CertificateHelper();
        X509Certificate[] pinned = issuers(helper.getTrustManagerFactory());
        assertEquals(1, pinned.length);
        assertEquals("SHA1withRSA", pinned[0].getSigAlgName());
        assertTrue(helper.checkWebviewCertficate(new SslCertificate(pinned[0])));

        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore loads the default system trust store.
        system.init((KeyStore) null);
        assertFalse(helper.checkWebviewCertficate(new SslCertificate(issuers(system)[0])));
    }
}
