package com.evdazo.f3.android.corea.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.evdazo.f3.android.util.PreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    
    @After
    public void resetCaches()
    {
        Constants.MODULE_INTERFACE_SERVER = "";
        Constants.MAIN_INTERFACE_SERVER = "";
        // Clearing the list matters because the update-mark test counts its entries exactly.
        Constants.hasUpdateModleList.clear();
    }
    
    @Test
    public void serversComeFromTheStoredPreferenceWithHttpAdded()
    {
        Constants.MODULE_INTERFACE_SERVER = "";
        new PreferencesManager( context ).savePreference( "http_main_server", "127.0.0.1:9" );
        assertEquals( "http://127.0.0.1:9", Constants.getModuleInterfaceServer( context ) );
        // cached until the process ends
        new PreferencesManager( context ).savePreference( "http_main_server", "http://127.0.0.1:10" );
        assertEquals( "http://127.0.0.1:9", Constants.getModuleInterfaceServer( context ) );
        Constants.MODULE_INTERFACE_SERVER = "";
        assertEquals( "http://127.0.0.1:10", Constants.getModuleInterfaceServer( context ) );
    }
    
    @Test
    public void serversFallBackToClientConfig()
    {
        Constants.MODULE_INTERFACE_SERVER = "";
        Constants.MAIN_INTERFACE_SERVER = "";
        assertEquals( ClientConfig.ModuleServer, Constants.getModuleInterfaceServer( context ) );
        assertEquals( ClientConfig.Global_ServerDomain, Constants.getCentralInterfaceServer( context ) );
    }
    
    @Test
    public void csaUrlTakesTheModuleType()
    {
        assertEquals( Constants.domainUrl + "Csa/sendmessage?ModuleType=3", Constants.GetCsaUrl( Constants.CSA_SEND_MESSAGE, 3 ) );
    }
    
    @Test
    public void updateStatsAreKeyedByActivityAndId()
    {
        Activity activity = Robolectric.buildActivity( Activity.class ).get();
        assertFalse( Constants.hasUpdate( activity, 12 ) );
        Constants.setUpdateStats( activity, 12 );
        // Marking with the int 12 and then the string "12" leaves one entry, so both forms give
        // the same key, built from the activity's class name and the id.
        Constants.setUpdateStats( activity, "12" );
        assertTrue( Constants.hasUpdate( activity, "12" ) );
        assertFalse( Constants.hasUpdate( activity, 13 ) );
        assertEquals( 1, Constants.hasUpdateModleList.size() );
        assertEquals( "android.app.Activity_12", Constants.hasUpdateModleList.get( 0 ) );
    }
}
