/*
 * Builds trust material from one embedded PEM certificate and checks WebView certificates against
 * it. The constructor parses the certificate, stores it in an empty in-memory key store and sets
 * up a TrustManagerFactory from that store. getTrustManagerFactory hands that factory to callers
 * that set up TLS. checkWebviewCertficate parses a certificate taken from a WebView and accepts it
 * only if its signature bytes equal those of the embedded certificate.
 */
package com.valvinex.helper;

import android.net.http.SslCertificate;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;

/**
 * Certificate helper
 * 
 */
public class CertificateHelper {
	/**
	 * PEM text that the constructor parses; it becomes the only entry in the key store.
	 */
	private String key = "-----BEGIN CERTIFICATE-----\n" +
						"MIIDojCCAooCCQC9DcuS+Y1v0DANBgkqhkiG9w0BAQUFADCBkjELMAkGA1UEBhMC\n" +
						"Q04xEDAOBgNVBAgTB2JlaWppbmcxEDAOBgNVBAcTB2JlaWppbmcxEDAOBgNVBAoT\n" +
						"B3NlYXN0YXIxEDAOBgNVBAsTB3NlYXN0YXIxFDASBgNVBAMTCzEwLjEwLjEwLjIy\n" +
						"MSUwIwYJKoZIhvcNAQkBFhZzZWFzdGFyQHZyLnNlYXN0YXIuY29tMB4XDTE2MTIx\n" +
						"NTEwMzM1M1oXDTI2MTIxMzEwMzM1M1owgZIxCzAJBgNVBAYTAkNOMRAwDgYDVQQI\n" +
						"EwdiZWlqaW5nMRAwDgYDVQQHEwdiZWlqaW5nMRAwDgYDVQQKEwdzZWFzdGFyMRAw\n" +
						"DgYDVQQLEwdzZWFzdGFyMRQwEgYDVQQDEwsxMC4xMC4xMC4yMTElMCMGCSqGSIb3\n" +
						"DQEJARYWc2Vhc3RhckB2ci5zZWFzdGFyLmNvbTCCASIwDQYJKoZIhvcNAQEBBQAD\n" +
						"ggEPADCCAQoCggEBALCPjh6/n3EWg2eg0IIIuixWlzDEpbVjC66Rvtcpecw/E8wO\n" +
						"X5gzLD2WmOkRfKEjbUrFRyDOvspccAFHlcHXCDF0XCjdJQbHK5iz9m7hF0jhJdgs\n" +
						"5+TSUrZ1qlpyDQmCAt2IfNIgMq9Y+BjecPLzSmIV94/zKFlYiMusJxTGlDpSuVk1\n" +
						"9+55RpIpdOMEjXzHHf00bz+40M5o9zrAj8kP2S/L45aECUelVqGE63M/uRqG/Qgh\n" +
						"xgjLlv+BeMu7Afg1zAGsGrQnP42GM+PGWSNnN6VBLBnq8oJLf5pXU6rdkrPLGq9V\n" +
						"7UgVwYVGkmq3LrOLI4f/nqD+EYF62JIkD7To18sCAwEAATANBgkqhkiG9w0BAQUF\n" +
						"AAOCAQEAwqZUJoo2/XMiUYRkcWkp2OCPHFCK947Abegv0Y8pN01MqhHaDQ6OiVNz\n" +
						"2QBDaqpZ0SyqSZsAQ4thTrS5peOgmzOzUjxfFmRbcyZf43hG4VoQ2ZekJ7LoFsHO\n" +
						"0oze29pDinq4YFno/aL65UhtvSi+VtlBPRE55YKgbwHa43wPfbuR9gS30KlH1Cav\n" +
						"KoDGjIsdL6est8mQOrR1R0/DDNEkmBis3feO5jdRFESTkMr2ZVSp3KBTa8Yn/rrx\n" +
						"VqTKM+nv9wy1rjvUjdnRnaaVvvXjLA8OlxOG3g/6odCN4m9VoAcTlG+5sWM4zKlW\n" +
						"D1V4Qra3TOuHmEbfDVWD4yv+FXIwfg==\n" +
						"-----END CERTIFICATE-----";
	
	/**
	 * Set in the constructor and reused by checkWebviewCertficate to parse incoming certificate
	 * bytes.
	 */
	private CertificateFactory certificateFactory;
	
	private Certificate curCertificate = null;	
	private TrustManagerFactory trustManagerFactory = null;
	
	/**
	 * If any step throws, the trace is printed and the fields set before the failure keep their
	 * values, so trustManagerFactory can still be null.
	 */
	public CertificateHelper() {
    	try {
			certificateFactory = CertificateFactory.getInstance("X.509");
			// X.509 parsing reads bytes, so the PEM string is converted as UTF-8 first.
			InputStream inputStream = new ByteArrayInputStream(key.getBytes("UTF-8"));
			curCertificate = certificateFactory.generateCertificate(inputStream);
			inputStream.close();
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty store, which must happen before an entry can be
			// added.
			keyStore.load(null);
			// "key" is only the alias for this single entry.
			keyStore.setCertificateEntry("key", curCertificate);
			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The factory is based on this store alone, so its trust managers accept only chains
			// that lead to the embedded certificate.
			trustManagerFactory.init(keyStore);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Returns null when the constructor failed.
	 */
	public TrustManagerFactory getTrustManagerFactory()
	{
		return trustManagerFactory;
	}
	
	/**
	 * Returns true only if the WebView certificate parses and its signature bytes match the
	 * embedded certificate's signature in length and in every byte.
	 */
	public boolean checkWebviewCertficate(SslCertificate sslCertificate)
	{
		boolean ret = false;
		// saveState serialises the certificate into a Bundle, and the encoded X.509 bytes are read
		// back from it by key.
		Bundle bundle = SslCertificate.saveState(sslCertificate);
		byte[] byteCertificate = bundle.getByteArray("x509-certificate");
		// No encoded bytes means nothing to compare, so the result is false.
		if (byteCertificate == null) {
			ret = false;
		}
		else {
			try {
				// A null certificateFactory or curCertificate, or bytes that fail to parse, throws
				// here or below and lands in the catch, which gives false.
				Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(byteCertificate));
				if (certificate == null) {
					ret = false;
				}
				else {
					byte[] signature = ((X509Certificate)certificate).getSignature();
					byte[] curSignature = ((X509Certificate)curCertificate).getSignature();
					// Signatures of different lengths cannot match; for example, 256 bytes against
					// 128 bytes returns false.
					if (signature.length != curSignature.length) {
						ret = false;
					}
					else {
						// Stops at the first differing byte; two 256-byte signatures that differ
						// only in their last byte return false.
						for (int i = 0; i < signature.length; i++) {
							if (signature[i] != curSignature[i]) {
								return false;
							}
						}
						// Reached only after every byte has matched.
						ret = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}
}
