package compat.support.app;

import android.app.Application;

/**
 * The base of the app's Application: an Android Application with nothing added; App builds its
 * start on onCreate.
 */
public class BaseApplication extends Application {
}
