package com.fendaTro.OpenMobile;

/**
 * The application of the tests: Robolectric takes Test + the manifest's application (App) when
 * the test classpath has it. Each test starts App as a new process does (FreshApp), since
 * Robolectric keeps the app's singletons from one test to the next.
 */
public class TestApp extends FreshApp {
}
