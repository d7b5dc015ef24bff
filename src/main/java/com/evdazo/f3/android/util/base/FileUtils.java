package com.evdazo.f3.android.util.base;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtils
{
    /**
     * Writes the text to the file, making its folders first; an old file is replaced.
     */
    public static void writeFile( String content, String path, String charset ) throws IOException
    {
        Path file = Paths.get( path );
        if ( file.getParent() != null )
        {
            Files.createDirectories( file.getParent() );
        }
        Files.write( file, content.getBytes( charset ) );
    }
    
    public static String readFile( String path, String charset ) throws IOException
    {
        return new String( Files.readAllBytes( Paths.get( path ) ), charset );
    }
}
