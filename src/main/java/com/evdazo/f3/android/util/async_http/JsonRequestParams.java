package com.evdazo.f3.android.util.async_http;

import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The same keys as RequestParams, sent as one JSON object in the body.
 */
public class JsonRequestParams extends RequestParams
{
    @Override
    public HttpEntity getEntity( ResponseHandlerInterface progressHandler )
    {
        StringEntity entity = new StringEntity( new JSONObject( urlParams ).toString(), "UTF-8" );
        entity.setContentType( "application/json; charset=UTF-8" );
        return entity;
    }
}
