package com.evdazo.f3.android.module.pushcentre;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.base.StringUtil;

/**
 * Takes in the push centre's notifies.
 */
public class TTMsgManager
{
    /**
     * Keeps the notify in t_msg as received and downloading, then asks for its content with a
     * BROADCAST_PUSHB_ACTION_RECEIVENMS broadcast carrying the TTMessage.
     */
    public static void receiveMessage( Context context, TTMessageNotify notify )
    {
        ContentValues values = new ContentValues();
        values.put( "msg_id", notify.getMsgContent() );
        values.put( "from_user", notify.getFromUserId() );
        values.put( "status", Constants.MSG_STATUS_DOWNLOADING );
        values.put( "is_received", 1 );
        values.put( "add_time", StringUtil.getCurrentTime( "yyyy-MM-dd HH:mm:ss" ) );
        DataBaseHelper helper = new DataBaseHelper( context );
        long rowId = helper.getWritableDatabase().insert( "t_msg", null, values );
        helper.close();
        
        Intent intent = new Intent( Constants.BROADCAST_PUSHB_ACTION_RECEIVENMS );
        intent.putExtra( "TTMessage", new TTMessage( rowId, notify.getMsgContent() ) );
        context.sendBroadcast( intent );
    }
}
