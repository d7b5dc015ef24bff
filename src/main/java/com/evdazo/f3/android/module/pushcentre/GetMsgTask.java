/*
 * Posts a received message's id, with the stored user id and the IMEI, to the module interface
 * server. It puts the reply's content node into the Response tag, then writes content and status
 * into the t_msg row given by rowId. The status starts as failed and changes only when the reply's
 * result is true, so an exception or a false result leaves the row failed. onPostExecute
 * broadcasts on the UI thread whatever the outcome.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;

import org.w3c.dom.Document;

/**
 * Downloads a received message's content into its t_msg row, then broadcasts
 * BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE.
 */
public class GetMsgTask extends AsyncTask<TTMessage, Object, Object>
{
    private Context context;
    
    public GetMsgTask( Context context )
    {
        this.context = context.getApplicationContext();
    }
    
    /**
     * Sets the row's status: done (80), done with empty content (70), or failed (60).
     */
    @Override
    protected Object doInBackground( TTMessage... messages )
    {
        // Only the first TTMessage is handled; any others passed to execute are ignored.
        TTMessage message = messages[0];
        ContentValues params = new ContentValues();
        params.put( "ecid", "602937" );
        params.put( "msisdn", new PreferencesManager( context ).getUserId( "" ) );
        params.put( "imei", Constants.imei );
        params.put( "msgid", message.getMsgId() );
        ContentValues values = new ContentValues();
        values.put( "status", Constants.MSG_STATUS_DOWNLOAD_FAIL );
        try
        {
            Response reply = new Response()
            {
                @Override
                public Response parseXML( Document doc )
                {
                    Response response = super.parseXML( doc );
                    // getNodeText returns "" when there is no content node, so the tag is never
                    // null once this has run.
                    response.setTag( getNodeText( doc, "content" ) );
                    return response;
                }
            }.execute( Constants.getModuleInterfaceServer( context ) + Constants.PUSHB_INTERFACE_RECEIVENMS, params );
            if ( reply.isResult() )
            {
                String content = reply.getTag().toString();
                values.put( "content", content );
                // Content "hello" gives the done status. A true result with no content node gives
                // "" and the done-with-empty-content status.
                values.put( "status", content.length() > 0 ? Constants.MSG_STATUS_DOWNLOAD_DONE : Constants.MSG_STATUS_DOWNLOAD_DONE_ERROR );
            }
        }
        catch ( Exception e )
        {
            LogManager.logEx( e );
        }
        DataBaseHelper helper = new DataBaseHelper( context );
        // Runs after the try block, so even a failed request moves the row off the downloading
        // status that TTMsgManager gave it.
        helper.getWritableDatabase().update( "t_msg", values, "_id = ?", new String[] { String.valueOf( message.getRowId() ) } );
        helper.close();
        return null;
    }
    
    @Override
    protected void onPostExecute( Object result )
    {
        // Sent whatever status was written, so listeners hear of failed downloads too.
        context.sendBroadcast( new Intent( Constants.BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE ) );
    }
}
