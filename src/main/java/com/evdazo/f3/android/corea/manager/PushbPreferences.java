package com.evdazo.f3.android.corea.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push centre's settings; the alerts are on until the user turns them off.
 */
public class PushbPreferences
{
    private SharedPreferences preferences;
    
    public PushbPreferences( Context context )
    {
        preferences = context.getSharedPreferences( "pushb_setting", Context.MODE_PRIVATE );
    }
    
    public boolean getSettingSoundAlert()
    {
        return preferences.getBoolean( "sound_alert", true );
    }
    
    public boolean getSettingVibrateAlert()
    {
        return preferences.getBoolean( "vibrate_alert", true );
    }
}
