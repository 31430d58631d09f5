/*
 * Runs the periodic hello on the thread that executes it; HelloCallReceiver starts it on a new
 * thread, so onReceive returns without doing the work.
 */
package com.sollevel.cnc;

import android.content.Context;

/*package*/ class HelloCallRunnable implements Runnable {
    final CncHelloScheduler.HelloCallReceiver receiver;
    final Context context;

    HelloCallRunnable(CncHelloScheduler.HelloCallReceiver r, Context c) {
        receiver = r;
        context = c;
    }

    @Override
    public void run() {
        ((CncMediator) CncMediator.getInstance(context)).periodicHello();
    }
}
