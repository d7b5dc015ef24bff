package com.evdazo.f3.android.util.async_http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The reply of a request as JSON, with onCache for a reply that was kept from before.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler
{
    /** as in AsyncHttpResponseHandler: keeps this object until each message is handled */
    private final Handler looperHandler = Looper.myLooper() == null ? null : new Handler();
    
    @Override
    protected void sendMessage( final Message msg )
    {
        if ( looperHandler == null )
        {
            super.sendMessage( msg );
            return;
        }
        looperHandler.post( new Runnable()
        {
            @Override
            public void run()
            {
                handleMessage( msg );
            }
        } );
    }
    
    /**
     * Called with a kept reply before the server's own arrives; nothing is kept by default.
     */
    public void onCache( String json )
    {
    }
}
