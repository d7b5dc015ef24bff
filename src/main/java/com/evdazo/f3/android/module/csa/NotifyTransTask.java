package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;

import org.json.JSONObject;

/**
 * Sends a command to the customer-service server: execute(callback, json, moduleType). The
 * callback gets the JSON reply, or null when the request failed.
 */
public class NotifyTransTask extends BaseTask<JSONObject>
{
    @Override
    public JSONObject doWork( Object... params ) throws Exception
    {
        String url = Constants.GetCsaUrl( Constants.CSA_NOTIFY_TRANS, params[2] );
        return new Response().execute( url, params[1].toString().getBytes( "UTF-8" ) );
    }
}
