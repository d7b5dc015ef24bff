/*
 * Sends one form POST to the module interface server with the stored user id, the IMEI and
 * sinceId, then reads the XML reply. Each notify element gives a msgid, kept as the
 * TTMessageNotify's content, and a fromuser. If the msgid is already in t_msg it is skipped.
 * Otherwise it goes to TTMsgManager.receiveMessage, which inserts the row. So when one msgid
 * appears twice in a reply, the second copy finds that row and is skipped. A failed request or
 * parse is only logged.
 */
package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the server once for the user's notifies after sinceId, and hands each one not yet in t_msg
 * to TTMsgManager.
 */
public class GetMsgNotifyThread extends Thread
{
    private Context context;
    
    private String sinceId;
    
    /**
     * The two flags are the callers' options beside a single check; the only caller passes false
     * for both, a single check, which is what this thread does.
     */
    public GetMsgNotifyThread( Context context, String sinceId, boolean option1, boolean option2 )
    {
        // Keeps the application context, because the thread can outlive the caller's screen while
        // it opens databases and sends broadcasts.
        this.context = context.getApplicationContext();
        this.sinceId = sinceId;
    }
    
    @Override
    public void run()
    {
        ContentValues params = new ContentValues();
        params.put( "ecid", "602937" );
        // When no login is stored, an empty msisdn is sent.
        params.put( "msisdn", new PreferencesManager( context ).getUserId( "" ) );
        params.put( "imei", Constants.imei );
        params.put( "sinceid", sinceId );
        try
        {
            new Response()
            {
                @Override
                public Response parseXML( Document doc )
                {
                    // getElementsByTagName searches the whole document, so notify elements are
                    // found at any depth.
                    NodeList notifies = doc.getElementsByTagName( "notify" );
                    for ( int i = 0; i < notifies.getLength(); i++ )
                    {
                        Element node = (Element) notifies.item( i );
                        TTMessageNotify notify = new TTMessageNotify();
                        // Each notify must have msgid and fromuser children. If one is missing,
                        // item(0) is null and the NullPointerException leaves parseXML and is
                        // caught below, so the later notifies in that reply are not handled.
                        notify.setMsgContent( node.getElementsByTagName( "msgid" ).item( 0 ).getTextContent() );
                        notify.setFromUserId( node.getElementsByTagName( "fromuser" ).item( 0 ).getTextContent() );
                        if ( isNew( notify.getMsgContent() ) )
                        {
                            TTMsgManager.receiveMessage( context, notify );
                        }
                    }
                    // Parses the common result node through the base class; run ignores the
                    // Response it returns.
                    return super.parseXML( doc );
                }
            }.execute( Constants.getModuleInterfaceServer( context ) + Constants.PUSHB_INTERFACE_GETMSGNOTIFY, params );
        }
        catch ( Exception e )
        {
            LogManager.logEx( e );
        }
    }
    
    private boolean isNew( String msgId )
    {
        DataBaseHelper helper = new DataBaseHelper( context );
        // Matches any row with this msg_id, whatever its status or is_received.
        Cursor cursor = helper.selectByConditions( "t_msg", "msg_id = ?", new String[] { msgId } );
        boolean isNew = cursor.getCount() == 0;
        cursor.close();
        helper.close();
        return isNew;
    }
}
