/*
 * Builds OkHttp client builders that all derive from one shared base client and swap in a custom
 * TLS socket factory, optionally routing connections through a given SocketFactory such as a
 * transport network's. A lazily created singleton holds the base OkHttpClient, and each builder
 * method starts from it through newBuilder. TlsSocketFactory wraps an SSLContext's factory and, on
 * every SSL socket it hands out, sets the enabled protocols and attaches a handshake listener.
 * createTlsBuilder pairs it with OkHttpTrustManager and OkHttpHostnameVerifier, while
 * createDefaultTlsBuilder pairs it with the platform's default X509 trust manager.
 */
package net.ralmero;

import android.annotation.SuppressLint;

import app.device.DeviceUtils;
import app.device.Logger2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

@SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
class OkHttpUtil {

    // Created on the first getInstance call; nothing shown here resets it.
    private static OkHttpUtil instance;
    // Builders made from it with newBuilder share its connection pool and dispatcher, so derived
    // clients reuse connections.
    private final OkHttpClient client;
    private OkHttpUtil(){
        client = new OkHttpClient.Builder().build();
    }

    public static OkHttpUtil getInstance(){
        if(instance == null){
            instance = new OkHttpUtil();
        }
        return instance;
    }


    /**
     * @param network null or transport network
     * @return Okhttp builder with trust manager
     */
    OkHttpClient.Builder createTlsBuilder(String host, SocketFactory network, String[] tlsVersions){
        OkHttpClient.Builder builder = client.newBuilder();
        // With a null network, OkHttp's default socket factory stays in place.
        if(network != null){
            builder.socketFactory(network);
        }

        try {
            // A one-element array, so the same object goes to SSLContext.init and, cast, to
            // OkHttp, which needs the trust manager that matches the socket factory.
            final TrustManager[] trustAllCerts = new TrustManager[]{new OkHttpTrustManager(this)};
            TlsSocketFactory tlsSocketFactory = null;

            try {
                // A failure here is only logged; the builder then keeps OkHttp's default SSL
                // settings.
                tlsSocketFactory = new TlsSocketFactory(host, trustAllCerts, tlsVersions);
            } catch (Exception ignore) {
                Logger2.e("SMC.OkHttpUtil", "Cannot create TLSSocketFactory : ", ignore.getMessage());
            }

            if (tlsSocketFactory != null) {
                builder.sslSocketFactory(tlsSocketFactory, (X509TrustManager) trustAllCerts[0]);
            }

            // Set whether or not the socket factory above was created.
            builder.hostnameVerifier(new OkHttpHostnameVerifier(this));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return builder;
    }

    OkHttpClient.Builder createDefaultTlsBuilder(SocketFactory network) {
        OkHttpClient.Builder builder = client.newBuilder();
        if(network != null){
            builder.socketFactory(network);
        }
        try {
            // Throws unless there is exactly one X509TrustManager, so the length check below holds
            // whenever it is reached.
            final TrustManager[] defaultManagers = defaultTrustManagers();
            // Null host and protocols: on SDK 17 and later this enables TLSv1, TLSv1.1 and
            // TLSv1.2.
            TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(null, defaultManagers, null);
            if (defaultManagers.length > 0) {
                builder.sslSocketFactory(tlsSocketFactory, (X509TrustManager) defaultManagers[0]);
            }
        } catch (Exception e) {
            Logger2.e("SMC.OkHttpUtil", e.getMessage());
        }

        return builder;
    }

    private TrustManager[] defaultTrustManagers() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = factory.getTrustManagers();
        // OkHttp's sslSocketFactory(factory, trustManager) needs an X509TrustManager, hence the
        // single-X509 requirement.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }
        return trustManagers;
    }

    static class TlsSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory delegate;
        /**
         * Below SDK 17 the constructor leaves this at TLSv1 only and ignores the requested
         * protocols.
         */
        private String[] protocols = new String[] { "TLSv1" };
        /**
         * Kept for TlsHandshakeListener, which receives this factory.
         */
        final String host;

        TlsSocketFactory(String host, TrustManager[] trustAllCerts, String[] protocols) throws Exception {
            this.host = host;
            SSLContext ctx = null;

            try {
                ctx = SSLContext.getInstance("TLS");
                // No key managers, so no client certificate is offered.
                ctx.init(null, trustAllCerts, new SecureRandom());
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                Logger2.e("SMC.OkHttpUtil", "Cannot create SSLContext", e.getMessage());
            }

            // ctx stays null when no TLS SSLContext is available; the exception lets
            // createTlsBuilder fall back to defaults.
            if (ctx == null) {
                throw new Exception("Cannot create socketFactory");
            }
            delegate = ctx.getSocketFactory();

            if (DeviceUtils.getAndroidSdkVersion() >= 17) {
                // no protocols given: enable TLSv1, TLSv1.1 and TLSv1.2
                if (protocols == null || protocols.length == 0) {
                    protocols = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
                }
                // Names are passed unchecked to setEnabledProtocols, which throws
                // IllegalArgumentException for a protocol the socket does not support.
                this.protocols = protocols;
            }
        }

        /**
         * Null and non-SSL sockets pass through unchanged; each SSL socket gets its own listener
         * instance.
         */
        private Socket configureSocket(final Socket ret){
            if(ret != null && ret instanceof SSLSocket){
                SSLSocket sslSocket = (SSLSocket) ret;
                sslSocket.setEnabledProtocols(protocols);
                HandshakeCompletedListener listener = new TlsHandshakeListener(this);
                sslSocket.addHandshakeCompletedListener(listener);
            }
            return ret;
        }

        @Override
        public Socket createSocket() throws IOException {
            Socket ret = delegate.createSocket();
            return configureSocket(ret);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket ret = delegate.createSocket(host, port);
            return configureSocket(ret);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            Socket ret = delegate.createSocket(host, port, localHost, localPort);
            return configureSocket(ret);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket ret = delegate.createSocket(host, port);
            return configureSocket(ret);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket ret = delegate.createSocket(address, port, localAddress, localPort);
            return configureSocket(ret);

        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // OkHttp layers TLS over an already connected plain socket through this overload, so
            // this is the path that configures its connections.
            Socket ret = delegate.createSocket(s, host, port, autoClose);
            return configureSocket(ret);

        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suites are left as the delegate's; only protocols are customised.
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
    }
}
