package net.ralmero;

import app.device.Logger2;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Logs the protocol and cipher suite of each TLS handshake made through a TlsSocketFactory.
 */
class TlsHandshakeListener implements HandshakeCompletedListener {
    final OkHttpUtil.TlsSocketFactory factory;

    TlsHandshakeListener(OkHttpUtil.TlsSocketFactory factory) {
        this.factory = factory;
    }

    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        Logger2.i("SMC.OkHttpUtil", "TLS handshake with ", factory.host, ": ",
                event.getSession().getProtocol(), " ", event.getCipherSuite());
    }
}
