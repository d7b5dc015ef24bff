package com.evdazo.f3.android.util.async_http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The reply of a request as text: onSuccess(String) or onFailure(Throwable, String).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler
{
    /**
     * loopj's own Handler holds this object only weakly, so a reply could be dropped once nothing
     * else refers to the handler; posting each message from here keeps it until it is handled.
     */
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
}
