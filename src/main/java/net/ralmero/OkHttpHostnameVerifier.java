package net.ralmero;

import android.annotation.SuppressLint;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * The hostname verifier of OkHttpUtil's TLS builder: every host name is accepted, as with its
 * trust manager.
 */
@SuppressLint("BadHostnameVerifier")
class OkHttpHostnameVerifier implements HostnameVerifier {
    final OkHttpUtil owner;

    OkHttpHostnameVerifier(OkHttpUtil owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
