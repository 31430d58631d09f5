package com.fendaTro.OpenMobile;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the test's App again as a new process does, its singletons forgotten
 * first (FreshApp.forget). A test whose application is FreshApp needs no restart.
 */
public final class FreshStart {
    private FreshStart() {
    }

    public static App start() {
        FreshApp.forget();
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }
}
