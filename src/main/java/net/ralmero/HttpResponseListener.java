package net.ralmero;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the outcome of one HTTP request. It is a Handler of the thread that creates it (the
 * main thread when that thread has no looper), so the answer arrives on that thread: the request
 * sender sends it a Message whose obj is the HttpResponse2, and a successful response goes to
 * onSuccess, any other to onError. Being a Handler, a listener can also postDelayed a retry.
 */
public abstract class HttpResponseListener extends Handler {

    public HttpResponseListener() {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public abstract void onSuccess(HttpResponse2 response);

    public abstract void onError(HttpResponse2 response);

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof HttpResponse2)) {
            return;
        }
        HttpResponse2 response = (HttpResponse2) msg.obj;
        if (response.isSuccess()) {
            onSuccess(response);
        } else {
            onError(response);
        }
    }
}
