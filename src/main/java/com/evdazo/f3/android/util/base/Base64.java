package com.evdazo.f3.android.util.base;

/**
 * Base64 as the push service and the interface servers send it.
 */
public class Base64
{
    public static byte[] decode( String text )
    {
        return android.util.Base64.decode( text, android.util.Base64.DEFAULT );
    }
}
