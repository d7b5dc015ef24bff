package com.evdazo.f3.android.util;

import com.evdazo.f3.android.util.base.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The DES that the interface servers use for the values they send encrypted.
 */
public class SecurityUtil
{
    /**
     * @param data Base64 of the DES/ECB/PKCS5Padding cipher text
     * @param key the shared key; DES takes its first eight bytes
     * @return the UTF-8 plain text
     */
    public static String desDecrypt( String data, String key ) throws Exception
    {
        Cipher cipher = Cipher.getInstance( "DES/ECB/PKCS5Padding" );
        cipher.init( Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance( "DES" ).generateSecret( new DESKeySpec( key.getBytes( "UTF-8" ) ) ) );
        return new String( cipher.doFinal( Base64.decode( data ) ), "UTF-8" );
    }
}
