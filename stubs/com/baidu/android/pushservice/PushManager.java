/*
 * Stand-in for the Baidu push service's client library (com.baidu.android.pushservice), which has
 * no served package. It does not reach a push server: it answers as the service does, with a
 * com.baidu.android.pushservice.action.RECEIVE broadcast to the application for each call.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager
{
    /** this installation's channel, made on the first bind */
    private static String channelId;
    
    /**
     * Binds the application to the push service. The stand-in registers one application per API
     * key, so the appid it answers is the key itself.
     */
    public static void startWork( Context context, int loginType, String apiKey )
    {
        try
        {
            if ( channelId == null )
            {
                channelId = Long.toString( UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE );
            }
            JSONObject params = new JSONObject();
            params.put( "appid", apiKey );
            params.put( "channel_id", channelId );
            params.put( "user_id", Long.toString( ( apiKey + channelId ).hashCode() & 0xffffffffL ) );
            answer( context, "method_bind", new JSONObject().put( "response_params", params ) );
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }
    
    /**
     * Sets the tags of this installation; every tag is accepted.
     */
    public static void setTags( Context context, List<String> tags )
    {
        try
        {
            JSONArray details = new JSONArray();
            for ( String tag : tags )
            {
                details.put( new JSONObject().put( "tag", tag ).put( "result", 0 ) );
            }
            answer( context, "method_set_tags", new JSONObject().put( "response_params", new JSONObject().put( "details", details ) ) );
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }
    
    private static void answer( Context context, String method, JSONObject content )
    {
        Intent intent = new Intent( "com.baidu.android.pushservice.action.RECEIVE" );
        intent.setPackage( context.getPackageName() );
        intent.putExtra( "method", method );
        intent.putExtra( "error_msg", 0 );
        intent.putExtra( "content", content.toString().getBytes() );
        context.sendBroadcast( intent );
    }
}
