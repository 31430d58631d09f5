package com.bramevel.util;

/**
 * The location service's log. Lines go to the ILSLogger given to LSCore.initialize, or to
 * android.util.Log until one is set.
 */
public final class Log
{
    private static volatile ILSLogger logger;

    private Log()
    {
    }

    public static void setLogger( ILSLogger lsLogger )
    {
        logger = lsLogger;
    }

    public static void d( String tag, String msg )
    {
        ILSLogger l = logger;
        if ( l != null )
        {
            l.d( tag, msg );
        } else
        {
            android.util.Log.d( tag, msg );
        }
    }

    public static void e( String tag, String msg )
    {
        ILSLogger l = logger;
        if ( l != null )
        {
            l.e( tag, msg );
        } else
        {
            android.util.Log.e( tag, msg );
        }
    }

    public static void i( String tag, String msg )
    {
        ILSLogger l = logger;
        if ( l != null )
        {
            l.i( tag, msg );
        } else
        {
            android.util.Log.i( tag, msg );
        }
    }
}
