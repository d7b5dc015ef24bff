package com.evdazo.f3.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils
{
    /**
     * Decodes the file, sampled down by powers of two until it fits within maxWidth x maxHeight.
     */
    public static Bitmap decode( String path, int maxWidth, int maxHeight )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( path, options );
        int sample = 1;
        while ( options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight )
        {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile( path, options );
    }
}
