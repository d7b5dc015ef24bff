/*
 * Reads the phone's IMEI and subscriber id through the TelephonyManager. A null value or any
 * thrown exception becomes "". getMe builds a new Engine on every call, so each getIMEI call
 * repeats the service lookup; nothing is cached.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's identities. Each is "" where the platform refuses it.
 */
public class Engine
{
    private final TelephonyManager telephony;
    
    private Engine( Context context )
    {
        // The service is looked up through the application context, and the cast relies on
        // TELEPHONY_SERVICE returning a TelephonyManager.
        telephony = (TelephonyManager) context.getApplicationContext().getSystemService( Context.TELEPHONY_SERVICE );
    }
    
    public static Engine getMe( Context context )
    {
        return new Engine( context );
    }
    
    @SuppressWarnings("deprecation")
    public static String getIMEI( Context context )
    {
        try
        {
            String imei = getMe( context ).telephony.getDeviceId();
            // A null id becomes "", so callers can send or concatenate it without checking for
            // null.
            return imei == null ? "" : imei;
        }
        catch ( Exception e )
        {
            return "";
        }
    }
    
    public String getImsi()
    {
        try
        {
            String imsi = telephony.getSubscriberId();
            // Same rule as getIMEI: null or a thrown exception gives "".
            return imsi == null ? "" : imsi;
        }
        catch ( Exception e )
        {
            return "";
        }
    }
}
