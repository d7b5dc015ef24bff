/*
 * Sends the chat module's JSON requests over one shared AsyncHttpClient whose timeout is set in a
 * static initializer. Each request method builds a JsonRequestParams with a fixed ECID, the device
 * IMEI from Constants and its own fields, and resolves the endpoint with Constants.GetCsaUrl. Each
 * then goes through post, which adds the client and ecid keys, logs the URL and parameters, and
 * posts asynchronously. Results arrive only through the supplied handler.
 */
package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.async_http.RequestParams;

@SuppressWarnings("deprecation")
public class NetController
{
    private static AsyncHttpClient client = new AsyncHttpClient();
    
    static
    {
        client.getHttpClient();
        // The timeout of 10000 applies to every request sent through the shared client.
        client.setTimeout( 10000 );
    }
    
    /**
     * ConID and MsgType are always "0" and Description is empty; the caller's guid is sent
     * unchanged alongside the message text.
     */
    public static void sendMsgToServer( String msisdn, String csid, String msg, String guid, String server, AsyncHttpResponseHandler responseHandler )
    {
        JsonRequestParams params = new JsonRequestParams();
        params.put( "ECID", "602937" );
        params.put( "Msisdn", msisdn );
        params.put( "CSID", csid );
        params.put( "IMEI", Constants.imei );
        params.put( "ConID", "0" );
        params.put( "Message", msg );
        params.put( "MsgType", "0" );
        params.put( "guid", guid );
        params.put( "Description", "" );
        String url = Constants.GetCsaUrl( Constants.CSA_SEND_MESSAGE, server );
        post( url, params, responseHandler );
    }
    
    /**
     * The key here is lowercase "csid", unlike "CSID" in sendMsgToServer, and SinceID passes the
     * caller's value through.
     */
    public static void getOffLineMessageFromServer( String csid, String msisdn, String sinceid, String server, AsyncHttpResponseHandler responseHandler )
    {
        JsonRequestParams params = new JsonRequestParams();
        params.put( "ECID", "602937" );
        params.put( "IMEI", Constants.imei );
        params.put( "Msisdn", msisdn );
        params.put( "csid", csid );
        params.put( "SinceID", sinceid );
        LogManager.d( "GG", "请求离线数据：" + params.toString() );
        String url = Constants.GetCsaUrl( Constants.CSA_GET_LEAVE_MESSAGE, server );
        post( url, params, responseHandler );
    }
    
    /**
     * Identifies only the device and phone number; no customer-service id is sent.
     */
    public static void getCustomerServiceFromServer( String msisdn, String server, AsyncHttpResponseHandler responseHandler )
    {
        JsonRequestParams params = new JsonRequestParams();
        params.put( "ECID", "602937" );
        params.put( "IMEI", Constants.imei );
        params.put( "Msisdn", msisdn );
        LogManager.d( "GG", "请求离线数据：" + params.toString() );
        String url = Constants.GetCsaUrl( Constants.CSA_GET_CUSTOM_SERVICE, server );
        post( url, params, responseHandler );
    }
    
    /**
     * Adds "client" and "ecid" to every request, so bodies built above carry both the ECID and
     * ecid keys.
     */
    public static void post( String url, RequestParams params, AsyncHttpResponseHandler responseHandler )
    {
        params.put( "client", "android" );
        params.put( "ecid", "602937" );
        LogManager.d( NetController.class, "post:" + url );
        LogManager.d( NetController.class, params + "" );
        LogManager.d( url + "&" + params );
        
        // Returns at once; the response or failure is delivered later to responseHandler.
        client.post( url, params, responseHandler );
    }
}
