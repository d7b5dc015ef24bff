package com.evdazo.f3.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evdazo.f3.android.util.base.StringUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from a URL on a background thread and hands it to the callback on the UI thread.
 */
public class AsyncImageLoader
{
    private final Handler handler = new Handler( Looper.getMainLooper() );
    
    public interface ImageCallback
    {
        /** @param bitmap the picture, or null when it could not be loaded */
        void imageLoaded( Bitmap bitmap );
    }
    
    /**
     * @param useCache whether a picture loaded before may be handed back; no pictures are kept
     *            here, so callers pass false
     */
    public void loadDrawable( final String url, final boolean useCache, final ImageCallback callback )
    {
        if ( StringUtil.isNullOrEmpty( url ) )
        {
            callback.imageLoaded( null );
            return;
        }
        new Thread()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                try
                {
                    InputStream in = new URL( url ).openStream();
                    bitmap = BitmapFactory.decodeStream( in );
                    in.close();
                }
                catch ( Exception e )
                {
                    LogManager.d( AsyncImageLoader.class, "load failed: " + url );
                }
                final Bitmap result = bitmap;
                handler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.imageLoaded( result );
                    }
                } );
            }
        }.start();
    }
}
