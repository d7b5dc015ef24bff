/*
 * Reads and writes one private SharedPreferences file. The login getters take a default from the
 * caller, while every other getter goes through getString and gives "" for an unset key.
 * savePreference commits synchronously, so the value is written when it returns and a later read
 * from any instance sees it.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdazo.f3.android.util.base.StringUtil;

/**
 * The client's stored settings: the login, the servers it was given, and any value saved by key.
 */
public class PreferencesManager
{
    private static final String NAME = "f3_ec602937";
    
    private SharedPreferences preferences;
    
    public PreferencesManager( Context context )
    {
        // Every instance opens the same file by name, and within a process the platform shares one
        // in-memory copy per name, so instances stay in step.
        preferences = context.getSharedPreferences( NAME, Context.MODE_PRIVATE );
    }
    
    public String getUserId( String def )
    {
        // The caller picks the default here; GetMsgNotifyThread and GetMsgTask pass "", so a user
        // with no stored login sends an empty msisdn.
        return preferences.getString( "user_id", def );
    }
    
    public String getUserPassword( String def )
    {
        return preferences.getString( "user_password", def );
    }
    
    /**
     * @return the stored value, or "" when the key is unset
     */
    public String getString( String key )
    {
        return preferences.getString( key, "" );
    }
    
    public void savePreference( String key, String value )
    {
        // commit blocks until the write is done and returns a success flag, which is dropped here;
        // on the UI thread the call waits on storage.
        preferences.edit().putString( key, value ).commit();
    }
    
    public String getCentralServer()
    {
        return getString( "central_server" );
    }
    
    public String getHttpMainServer()
    {
        return getString( "http_main_server" );
    }
    
    public String getUDPMainServer()
    {
        return getString( "udp_main_server" );
    }
    
    public int getUDPMainServerPort()
    {
        // The port is stored as text; 0 is the default handed to convertToInt along with that
        // text, such as the "" of an unset key.
        return StringUtil.convertToInt( getString( "udp_main_server_port" ), 0 );
    }
    
    public String getRegToicpCMCC()
    {
        return getString( "reg_toicp_cmcc" );
    }
    
    public String getRegToicpUNICOM()
    {
        return getString( "reg_toicp_unicom" );
    }
    
    public String getRegToicpTELECOM()
    {
        return getString( "reg_toicp_telecom" );
    }
    
    public String getUserNewId()
    {
        return getString( "user_new_id" );
    }
    
    public String getUserHeadPhotourl( String id )
    {
        // Keys are per id: id "42" reads user_head_photourl_42, and a null id reads
        // user_head_photourl_null.
        return getString( "user_head_photourl_" + id );
    }
}
