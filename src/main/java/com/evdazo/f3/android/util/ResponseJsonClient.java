package com.evdazo.f3.android.util;

import android.content.ContentValues;

import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.RequestParams;

import java.util.Map;

/**
 * Posts a form to an interface that answers in JSON, and hands the reply to the handler.
 */
public class ResponseJsonClient
{
    private static AsyncHttpClient client = new AsyncHttpClient();
    
    /**
     * @param useCache whether a cached reply is handed to onCache first; the caches are not kept
     *            here, so callers pass false
     */
    public static void post( String url, ContentValues params, boolean useCache, JsonHttpResponseHandler handler )
    {
        RequestParams requestParams = new RequestParams();
        for ( Map.Entry<String, Object> entry : params.valueSet() )
        {
            requestParams.put( entry.getKey(), String.valueOf( entry.getValue() ) );
        }
        client.post( url, requestParams, handler );
    }
}
