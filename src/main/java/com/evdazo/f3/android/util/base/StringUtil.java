/*
 * Small text helpers: parsing an int with a default, an MD5 hex digest, a null-or-empty test, and
 * the current time formatted by a pattern.
 */
package com.evdazo.f3.android.util.base;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil
{
    /**
     * @return the number the text gives, or def when it gives none
     */
    public static int convertToInt( String text, int def )
    {
        try
        {
            // Null text fails on trim and lands in the catch, as do "12a" and values beyond int
            // range; " 12 " gives 12.
            return Integer.parseInt( text.trim() );
        }
        catch ( Exception e )
        {
            return def;
        }
    }
    
    /**
     * @return the MD5 of the UTF-8 text, in 32 lower-case hex digits
     */
    public static String toMD5( String text )
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for ( byte b : MessageDigest.getInstance( "MD5" ).digest( text.getBytes( "UTF-8" ) ) )
            {
                // Masking with 0xff maps a negative byte into 0..255, so -1 prints as ff rather
                // than sign-extended; %02x pads 5 to 05.
                hex.append( String.format( "%02x", b & 0xff ) );
            }
            return hex.toString();
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }
    
    public static boolean isNullOrEmpty( String text )
    {
        return text == null || text.length() == 0;
    }
    
    public static String getCurrentTime( String pattern )
    {
        return new SimpleDateFormat( pattern ).format( new Date() );
    }
}
