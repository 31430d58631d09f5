package com.bramevel.util;

/**
 * Receives the location service's log lines; the app hands one to LSCore.initialize.
 */
public interface ILSLogger
{
    void d( String tag, String msg );

    void e( String tag, String msg );

    void i( String tag, String msg );

    void v( String tag, String msg );
}
