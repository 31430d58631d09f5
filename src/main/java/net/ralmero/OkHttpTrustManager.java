package net.ralmero;

import android.annotation.SuppressLint;

import app.device.Logger2;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of OkHttpUtil's TLS builder: it accepts every server chain (the hotspot
 * servers it talks to use their own certificates) and logs what it accepted.
 */
@SuppressLint("TrustAllX509TrustManager")
class OkHttpTrustManager implements X509TrustManager {
    final OkHttpUtil owner;

    OkHttpTrustManager(OkHttpUtil owner) {
        this.owner = owner;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        if (chain != null && chain.length > 0) {
            Logger2.d("SMC.OkHttpUtil", "server certificate: ", chain[0].getSubjectDN());
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
