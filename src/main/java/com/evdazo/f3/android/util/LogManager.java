/*
 * Wraps android.util.Log. Plain messages and exceptions use the tag F3, class-based calls use the
 * class's simple name, and system and push information go under F3-sys and F3-push.
 */
package com.evdazo.f3.android.util;

import android.util.Log;

/**
 * The project's log calls, written to android.util.Log.
 */
public class LogManager
{
    private static final String TAG = "F3";
    
    public static void d( String msg )
    {
        Log.d( TAG, msg );
    }
    
    public static void d( String tag, String msg )
    {
        Log.d( tag, msg );
    }
    
    public static void d( Class<?> cls, String msg )
    {
        Log.d( cls.getSimpleName(), msg );
    }
    
    public static void e( Class<?> cls, String msg )
    {
        Log.e( cls.getSimpleName(), msg );
    }
    
    public static void logEx( Exception e )
    {
        // The exception is passed as the throwable, so its stack trace is logged with it.
        Log.e( TAG, "exception", e );
    }
    
    /** 系统信息日志 */
    public static void logSysInfo( String msg )
    {
        Log.i( TAG + "-sys", msg );
    }
    
    /** 推送日志 */
    public static void logPushForGeiTui( String msg )
    {
        Log.i( TAG + "-push", msg );
    }
}
