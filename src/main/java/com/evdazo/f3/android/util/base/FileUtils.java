/*
 * Reads or writes a whole file as text in a given charset. The write creates any missing parent
 * folders and replaces an old file. The read returns the bytes the stream gives, up to the file's
 * length.
 */
package com.evdazo.f3.android.util.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
    /**
     * Writes the text to the file, making its folders first; an old file is replaced.
     */
    public static void writeFile( String content, String path, String charset ) throws IOException
    {
        File file = new File( path );
        // A bare file name has no parent, so mkdirs is skipped rather than called on null.
        if ( file.getParentFile() != null )
        {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream( file );
        try
        {
            out.write( content.getBytes( charset ) );
        }
        finally
        {
            // Closing in finally releases the stream even when getBytes throws for an unknown
            // charset or the write fails.
            out.close();
        }
    }
    
    public static String readFile( String path, String charset ) throws IOException
    {
        File file = new File( path );
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream( file );
        try
        {
            int read = 0;
            // A single read may return fewer bytes than asked for, so the loop continues until the
            // buffer is full or the stream ends. If the stream ends early, only the bytes read are
            // decoded.
            while ( read < data.length )
            {
                int n = in.read( data, read, data.length - read );
                if ( n < 0 )
                {
                    break;
                }
                read += n;
            }
            return new String( data, 0, read, charset );
        }
        finally
        {
            in.close();
        }
    }
}
