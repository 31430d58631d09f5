package app.http;

import app.device.Logger2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS set-up of a sender's Apache client: any server certificate is accepted (captive portals
 * and hotspot servers use their own), the given TLS protocols are enabled and each handshake is
 * reported to a listener. Host names are checked unless allowAllHostname was called.
 */
class SslHelper {
    private HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    void allowAllHostname() {
        hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }

    /**
     * Registers the "https" scheme (port 443) of the client. Null or empty protocols leave the
     * platform's defaults.
     */
    void httpClientAllowAllSSL(DefaultHttpClient client, String[] tlsProtocols, HandshakeCompletedListener listener) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } }, new SecureRandom());
            client.getConnectionManager().getSchemeRegistry()
                    .register(new Scheme("https", 443, new TlsSocketFactory(context.getSocketFactory(), tlsProtocols, listener)));
        } catch (Exception e) {
            Logger2.e(HttpRequestSender.logTag, "SSL set-up failed: " + e.getMessage());
        }
    }

    private class TlsSocketFactory implements SchemeLayeredSocketFactory {
        private final javax.net.ssl.SSLSocketFactory delegate;
        private final String[] protocols;
        private final HandshakeCompletedListener listener;

        TlsSocketFactory(javax.net.ssl.SSLSocketFactory delegate, String[] protocols, HandshakeCompletedListener listener) {
            this.delegate = delegate;
            this.protocols = protocols;
            this.listener = listener;
        }

        private SSLSocket prepare(Socket socket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            if (protocols != null && protocols.length > 0) {
                sslSocket.setEnabledProtocols(protocols);
            }
            if (listener != null) {
                sslSocket.addHandshakeCompletedListener(listener);
            }
            return sslSocket;
        }

        private void verify(SSLSocket socket, String host) throws IOException {
            socket.startHandshake();
            if (!hostnameVerifier.verify(host, socket.getSession())) {
                socket.close();
                throw new SSLPeerUnverifiedException("host name " + host + " not verified");
            }
        }

        @Override
        public Socket createSocket(HttpParams params) throws IOException {
            return prepare(delegate.createSocket());
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
                throws IOException {
            SSLSocket sslSocket = socket != null ? (SSLSocket) socket : (SSLSocket) createSocket(params);
            if (local != null) {
                sslSocket.bind(local);
            }
            try {
                sslSocket.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException("Connect to " + remote + " timed out");
            }
            sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            verify(sslSocket, remote.getHostName());
            return sslSocket;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            SSLSocket sslSocket = prepare(delegate.createSocket(socket, target, port, true));
            verify(sslSocket, target);
            return sslSocket;
        }

        @Override
        public boolean isSecure(Socket socket) {
            if (!(socket instanceof SSLSocket)) {
                throw new IllegalArgumentException("Socket not created by this factory");
            }
            return true;
        }
    }
}
