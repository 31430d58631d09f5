package app.http;

import app.device.Logger2;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Logs the protocol and cipher suite of each TLS handshake of a sender's requests.
 */
class HandshakeListener implements HandshakeCompletedListener {
    final HttpRequestSender sender;

    HandshakeListener(HttpRequestSender sender) {
        this.sender = sender;
    }

    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        Logger2.i(HttpRequestSender.logTag, "TLS handshake done: ", event.getSession().getProtocol(), " ",
                event.getCipherSuite(), sender.logUrl && sender.request != null ? " url=" + sender.request.getURI() : "");
    }
}
