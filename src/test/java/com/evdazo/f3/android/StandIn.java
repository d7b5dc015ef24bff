/*
 * Starts a StandInServer for a test and points the app at it. It sets the domain URL constant,
 * stores the server's host, port and test user in preferences, and clears the cached module
 * server. It can also idle the main looper until a test's condition holds.
 */
package com.evdazo.f3.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.PreferencesManager;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in server for a test and points the client at it, as WORKING.md describes.
 */
public class StandIn
{
    public static final String USER = "13800000001";
    
    public static StandInServer start() throws Exception
    {
        // Port 0 is passed, and the port actually used is read back with getPort below.
        StandInServer server = new StandInServer( 0 );
        server.start();
        Constants.domainUrl = server.getUrl() + "/";
        PreferencesManager preferences = new PreferencesManager( RuntimeEnvironment.getApplication() );
        preferences.savePreference( "http_main_server", "127.0.0.1:" + server.getPort() );
        preferences.savePreference( "user_id", USER );
        // Emptying the cached module server makes the next lookup read the preference saved just
        // above.
        Constants.MODULE_INTERFACE_SERVER = "";
        return server;
    }
    
    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor( Callable<Boolean> condition ) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while ( true )
        {
            // Idling first runs the work queued on the main looper, such as replies posted there,
            // before the condition is checked.
            shadowOf( Looper.getMainLooper() ).idle();
            if ( condition.call() )
            {
                return;
            }
            // The assertion fails the test once 20 seconds pass without the condition holding; the
            // short sleep lets background threads progress between checks.
            assertTrue( "timed out", System.currentTimeMillis() < end );
            Thread.sleep( 20 );
        }
    }
}
