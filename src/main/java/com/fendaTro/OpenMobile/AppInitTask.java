package com.fendaTro.OpenMobile;

import app.device.EncryptionUtil;

/**
 * Runs off the main thread at start: makes the key pair that browser activation exchanges.
 */
class AppInitTask implements Runnable {

    final App app;

    AppInitTask(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        EncryptionUtil.init();
    }
}
