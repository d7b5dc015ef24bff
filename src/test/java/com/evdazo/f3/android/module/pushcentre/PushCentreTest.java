package com.evdazo.f3.android.module.pushcentre;

import static com.evdazo.f3.android.StandIn.USER;
import static com.evdazo.f3.android.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;

import com.evdazo.f3.android.StandIn;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.module.pushcentre.service.PushMessageReceiver;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushCentreTest
{
    private static final String RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    
    private final Application app = RuntimeEnvironment.getApplication();
    
    private final PreferencesManager preferences = new PreferencesManager( app );
    
    private StandInServer server;
    
    @Before
    public void setUp() throws Exception
    {
        server = StandIn.start();
    }
    
    @After
    public void tearDown()
    {
        server.stop();
    }
    
    /** the t_msg column of the message, or null when it is not stored */
    private String stored( String msgId, String column )
    {
        Cursor cursor = new DataBaseHelper( app ).selectByConditions( "t_msg", "msg_id = ?", new String[] { msgId } );
        String value = cursor.moveToFirst() ? cursor.getString( cursor.getColumnIndex( column ) ) : null;
        cursor.close();
        return value;
    }
    
    private int rows()
    {
        Cursor cursor = new DataBaseHelper( app ).selectByConditions( "t_msg", null, null );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
    private int asked( String path )
    {
        int count = 0;
        for ( String request : server.requests() )
        {
            count += request.startsWith( path + " " ) ? 1 : 0;
        }
        return count;
    }
    
    private Intent broadcast( String action )
    {
        for ( Intent intent : shadowOf( app ).getBroadcastIntents() )
        {
            if ( action.equals( intent.getAction() ) )
            {
                return intent;
            }
        }
        return null;
    }
    
    private static void settle() throws Exception
    {
        for ( int i = 0; i < 10; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 50 );
        }
    }
    
    private static Intent bindAnswer( int error, String content )
    {
        return new Intent( RECEIVE ).putExtra( "method", "method_bind" ).putExtra( "error_msg", error ).putExtra( "content", content.getBytes() );
    }
    
    @Test
    public void pushedMessageIsStoredAndDownloaded() throws Exception
    {
        String id = server.createPushMessage( USER, "客服中心", "新品上市" );
        String payload = Base64.encodeToString( ( "{\"fromuser\":\"客服中心\",\"message\":\"" + id + "\"}" ).getBytes( "UTF-8" ), Base64.DEFAULT );
        app.sendBroadcast( new Intent( "com.baidu.android.pushservice.action.MESSAGE" ).putExtra( "message_string", payload ) );
        waitFor( () -> broadcast( Constants.BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE ) != null );
        assertEquals( "80", stored( id, "status" ) );
        assertEquals( "新品上市", stored( id, "content" ) );
        assertEquals( "客服中心", stored( id, "from_user" ) );
        
        String notJson = Base64.encodeToString( "not json".getBytes(), Base64.DEFAULT );
        app.sendBroadcast( new Intent( "com.baidu.android.pushservice.action.MESSAGE" ).putExtra( "message_string", notJson ) );
        settle();
        assertEquals( 1, rows() );
    }
    
    @Test
    public void openingTheClientRegistersWithTheDecryptedKey() throws Exception
    {
        app.sendBroadcast( new Intent( Constants.BROADCAST_OPEN_CLIENT ) );
        waitFor( () -> !preferences.getString( "baidu_push_appid" ).isEmpty() );
        // the push service stand-in answers with the key it was started with as the appid
        assertEquals( "standin-push-apikey-602937", preferences.getString( "baidu_push_appid" ) );
        assertTrue( preferences.getString( "baidu_push_apikey" ).length() > 0 );
        assertEquals( preferences.getString( "baidu_push_channelid" ) + "," + preferences.getString( "baidu_push_userid" ), server.bindings().get( USER ) );
        Intent tags = null;
        for ( Intent intent : shadowOf( app ).getBroadcastIntents() )
        {
            tags = "method_set_tags".equals( intent.getStringExtra( "method" ) ) ? intent : tags;
        }
        assertTrue( new String( tags.getByteArrayExtra( "content" ) ).contains( "\"tag\":\"602937\"" ) );
        
        // with no stored user nothing is requested
        preferences.savePreference( "user_id", "" );
        app.sendBroadcast( new Intent( Constants.BROADCAST_ASYNC_USER_SUCCESS ) );
        settle();
        assertEquals( 1, asked( "/PushB/GetECParams" ) );
    }
    
    @Test
    public void bindAnswerIsSyncedAndTimeoutRegistersAgain() throws Exception
    {
        app.sendBroadcast( bindAnswer( 0, "{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c1\",\"user_id\":\"u1\"}}" ) );
        waitFor( () -> "a1".equals( preferences.getString( "baidu_push_appid" ) ) );
        assertEquals( "c1", preferences.getString( "baidu_push_channelid" ) );
        assertEquals( "u1", preferences.getString( "baidu_push_userid" ) );
        assertEquals( "c1,u1", server.bindings().get( USER ) );
        
        app.sendBroadcast( bindAnswer( 30607, "{}" ) );
        waitFor( () -> asked( "/PushB/GetECParams" ) == 1 );
    }
    
    @Test
    public void reRegisteringStopsAfterSixTries() throws Exception
    {
        PushMessageReceiver receiver = new PushMessageReceiver();
        for ( int i = 0; i < 8; i++ )
        {
            receiver.onReceive( app, bindAnswer( 30607, "{}" ) );
        }
        waitFor( () -> asked( "/PushB/GetECParams" ) == 6 );
        settle();
        assertEquals( 6, asked( "/PushB/GetECParams" ) );
    }
    
    @Test
    public void openingPushbFetchesNewNotifies() throws Exception
    {
        String first = server.createPushMessage( USER, "a", "一" );
        String second = server.createPushMessage( USER, "b", "二" );
        server.createPushMessage( "13900000000", "c", "别人的" );
        app.sendBroadcast( new Intent( Constants.BROADCAST_OPEN_PUSHB ) );
        waitFor( () -> "80".equals( stored( first, "status" ) ) && "80".equals( stored( second, "status" ) ) );
        assertEquals( "二", stored( second, "content" ) );
        assertEquals( 2, rows() );
        
        // asked again, the notifies already stored are not taken twice
        app.sendBroadcast( new Intent( Constants.BROADCAST_OPEN_PUSHB ) );
        waitFor( () -> asked( "/PushB/SearchNMSPushs" ) == 2 );
        settle();
        assertEquals( 2, rows() );
    }
    
    @Test
    public void downloadStatusTellsFailedAndEmptyContent() throws Exception
    {
        String empty = server.createPushMessage( USER, "a", "" );
        for ( String id : new String[] { empty, "404" } )
        {
            TTMessageNotify notify = new TTMessageNotify();
            notify.setFromUserId( "a" );
            notify.setMsgContent( id );
            TTMsgManager.receiveMessage( app, notify );
        }
        waitFor( () -> "70".equals( stored( empty, "status" ) ) && "60".equals( stored( "404", "status" ) ) );
    }
    
    @Test
    public void ttReceiverDownloadsAndShowsSendResults() throws Exception
    {
        String id = server.createPushMessage( USER, "a", "内容" );
        ContentValues values = new ContentValues();
        values.put( "msg_id", id );
        values.put( "status", Constants.MSG_STATUS_DOWNLOADING );
        values.put( "is_received", 1 );
        long rowId = new DataBaseHelper( app ).getWritableDatabase().insert( "t_msg", null, values );
        app.sendBroadcast( new Intent( Constants.BROADCAST_PUSHB_ACTION_RECEIVENMS ).putExtra( "TTMessage", new TTMessage( rowId, id ) ) );
        waitFor( () -> "80".equals( stored( id, "status" ) ) );
        
        app.sendBroadcast( new Intent( Constants.TT_BROADCAST_ACTION_SEND_MSG_FAIL ).putExtra( "errercode", "E42" ) );
        settle();
        assertEquals( "E42", ShadowToast.getTextOfLatestToast() );
        app.sendBroadcast( new Intent( Constants.TT_BROADCAST_ACTION_SEND_MSG_DONE ) );
        settle();
        assertEquals( "发送成功", ShadowToast.getTextOfLatestToast() );
        
        app.sendBroadcast( new Intent( Constants.BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE ) );
        settle();
        for ( ShadowLog.LogItem log : ShadowLog.getLogsForTag( "F3" ) )
        {
            assertEquals( null, log.throwable );
        }
    }
    
    @Test
    public void notificationClickIsOnlyLogged() throws Exception
    {
        app.sendBroadcast( new Intent( "com.baidu.android.pushservice.action.notification.CLICK" ) );
        settle();
        assertTrue( ShadowLog.getLogsForTag( PushMessageReceiver.TAG ).get( 0 ).msg.startsWith( "intent=" ) );
        assertEquals( 0, server.requests().size() );
        assertEquals( 0, rows() );
        assertEquals( "", preferences.getString( "baidu_push_channelid" ) );
    }
}
