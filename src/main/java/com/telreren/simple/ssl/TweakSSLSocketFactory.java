/*
 * Builds a TLS socket factory once, in the constructor, and every createSocket and cipher-suite
 * call is delegated to it. The constructor parses the X.509 certificate and strips the PEM armour
 * from the key stream. It decodes the key as PKCS#8 and stores both in an in-memory keystore that
 * feeds a KeyManagerFactory. It then initialises a TLS SSLContext with those key managers and
 * either the accept-all trust manager or the platform defaults. Any parse or crypto failure
 * escapes as one of the declared checked exceptions, so no factory exists after a failed
 * construction.
 */
package com.telreren.simple.ssl;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSLSocketFactory that presents the given PEM certificate and PKCS#8 private key as the client's
 * key material. With trustAll the server's certificate is accepted whatever it is, otherwise the
 * system's trust store decides.
 */
public class TweakSSLSocketFactory extends SSLSocketFactory {

    /**
     * Set only by the constructor and never reassigned; all overridden methods forward to it.
     */
    private SSLSocketFactory factory;

    public TweakSSLSocketFactory(InputStream certificate, InputStream key, boolean trustAll)
            throws CertificateException, IOException, NoSuchAlgorithmException, InvalidKeySpecException,
            KeyStoreException, UnrecoverableKeyException, NoSuchProviderException, KeyManagementException {
        // CertificateFactory reads one certificate from the stream, in PEM or DER form.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certificate);

        // PEM body without the BEGIN/END lines
        StringBuilder pem = new StringBuilder();
        // Lines starting with five dashes are dropped and the remaining base64 lines are joined
        // without separators, so a multi-line key body becomes one string for Base64.decode.
        BufferedReader reader = new BufferedReader(new InputStreamReader(key));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.startsWith("-----")) {
                pem.append(line);
            }
        }
        // The key algorithm comes from the certificate's public key, for example RSA for an RSA
        // certificate, so the key must be of that algorithm. It must be PKCS#8 encoded; a key in
        // another encoding fails with InvalidKeySpecException.
        PrivateKey privateKey = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem.toString(), Base64.DEFAULT)));

        // One char array both protects the key entry and unlocks it in the KeyManagerFactory, so
        // the two must stay the same value.
        char[] password = "simplevpn".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store; setKeyEntry on a keystore that was
        // never loaded throws KeyStoreException.
        keyStore.load(null, null);
        // The chain is just this one certificate, which is what the key manager offers when the
        // server asks for a client certificate.
        keyStore.setKeyEntry("simplevpn", privateKey, password, new Certificate[]{cert});
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);

        // If this stays null, SSLContext.init falls back to the platform's default trust managers.
        TrustManager[] trustManagers = null;
        if (trustAll) {
            trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // No issuers are advertised to peers.
                    return new X509Certificate[0];
                }
            }};
        }

        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use its default source of randomness.
        context.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
        factory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over the already connected socket s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload wraps an existing connected socket, which is how SSLConnector uses the
        // factory. Host and port are not dialled but are used for SNI and session reuse.
        return factory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
