/*
 * Stores and reads chat messages in per-conversation SQLite tables named "csa1_message_table_"
 * plus a table id. getCV maps ChatMsgItem fields to csa_ columns, and getChatMsgItemByCursor maps
 * them back. Every public method holds the shared static dbLock while it opens a fresh
 * DataBaseHelper, does its query or write, and closes the helper, so calls through this class from
 * different threads run one at a time. saveMessageToDB writes the new row ids back into the items.
 * getMaxId and getMinId return bounds for one csid, getMessageListFromDB pages backwards by _id,
 * and updateMsgIdAndStatusByGuid rewrites a message's msg id and send status.
 */
package com.evdazo.f3.android.module.csa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageManager
{
    // 一个对象锁
    private static Object dbLock = "dblock";
    
    /**
     * Returns null for a null cursor. If reading a column throws, the partly filled item is still
     * returned.
     */
    private static ChatMsgItem getChatMsgItemByCursor( Cursor cursor )
    {
        ChatMsgItem item = null;
        if ( cursor != null )
        {
            try
            {
                item = new ChatMsgItem();
                // A stored 0 means incoming, which mirrors the encoding in getCV.
                if ( cursor.getInt( cursor.getColumnIndex( "csa_iscome_message" ) ) == 0 )
                {
                    item.setComMeg( true );
                }
                else
                {
                    item.setComMeg( false );
                }
                item.setConId( cursor.getInt( cursor.getColumnIndex( "csa_con_id" ) ) );
                item.setCsId( cursor.getInt( cursor.getColumnIndex( "csa_cs_id" ) ) );
                item.setMsgId( cursor.getString( cursor.getColumnIndex( "csa_msg_id" ) ) );
                item.setMsgStr( cursor.getString( cursor.getColumnIndex( "csa_msg_content" ) ) );
                item.setMsgType( cursor.getInt( cursor.getColumnIndex( "csa_msg_type" ) ) );
                item.setName( cursor.getString( cursor.getColumnIndex( "csa_send_name" ) ) );
                item.setAddTime( cursor.getString( cursor.getColumnIndex( "csa_add_time" ) ) );
                item.setStatus( cursor.getInt( cursor.getColumnIndex( "csa_send_status" ) ) );
                item.setId( cursor.getString( cursor.getColumnIndex( "_id" ) ) );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return item;
    }
    
    /**
     * Fields whose value equals the empty string are left out, so the insert uses the column
     * defaults for them. csa_iscome_message and csa_send_status are always written. _id is never
     * put, so each insert gets a new row id.
     */
    private static ContentValues getCV( ChatMsgItem item )
    {
        ContentValues cv = new ContentValues();
        if ( !"".equals( item.getMsgId() ) )
        {
            cv.put( "csa_msg_id", item.getMsgId() );
        }
        if ( !"".equals( item.getAddTime() ) )
        {
            cv.put( "csa_add_time", item.getAddTime() );
        }
        if ( !"".equals( item.getCsId() ) )
        {
            cv.put( "csa_cs_id", item.getCsId() );
        }
        if ( !"".equals( item.getConId() ) )
        {
            cv.put( "csa_con_id", item.getConId() );
        }
        if ( !"".equals( item.getMsgStr() ) )
        {
            cv.put( "csa_msg_content", item.getMsgStr() );
        }
        if ( !"".equals( item.getMsgType() ) )
        {
            cv.put( "csa_msg_type", item.getMsgType() );
        }
        if ( item.isComMeg() )
        {
            // The flag is stored inverted: 0 for incoming and 1 for the user's own message.
            cv.put( "csa_iscome_message", 0 );
        }
        else
        {
            cv.put( "csa_iscome_message", 1 );
        }
        if ( !"".equals( item.getName() ) )
        {
            cv.put( "csa_send_name", item.getName() );
        }
        cv.put( "csa_send_status", item.getStatus() );
        
        return cv;
    }
    
    /**
     * 
     * 方法：保存消息到本地.
     * 
     * @param context context
     * @param msgList msgList
     * @param tableID tableID
     * @return true
     */
    public static boolean saveMessageToDB( Context context, List<ChatMsgItem> msgList, int tableID )
    {
        // A null or empty list counts as success, and no database is opened.
        if ( msgList == null || msgList.size() == 0 )
        {
            return true;
        }
        SQLiteDatabase db = null;
        DataBaseHelper dBaseHelper = null;
        synchronized ( dbLock )
        {
            try
            {
                
                dBaseHelper = new DataBaseHelper( context );
                db = dBaseHelper.getWritableDatabase();
                
                // All inserts commit together. SQLiteDatabase.insert returns -1 on a failed row
                // rather than throwing, so one bad row does not roll back the rest. Each item
                // keeps the row id that its insert returns, so delete and loadMore can use it.
                db.beginTransaction();
                
                for ( ChatMsgItem item : msgList )
                {
                    // The row id is kept as text, to match how _id is read back with getString
                    // elsewhere.
                    item.setId( String.valueOf( db.insert( "csa1_message_table_" + tableID, null, getCV( item ) ) ) );
                }
                db.setTransactionSuccessful();
                return true;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                // Returning here skips setTransactionSuccessful, so the endTransaction in finally
                // rolls back every insert already made in this call.
                return false;
            }
            finally
            {
                if ( db != null )
                {
                    // endTransaction must come before close; it commits only if
                    // setTransactionSuccessful was reached.
                    db.endTransaction();
                    db.close();
                }
                if ( null != dBaseHelper )
                {
                    dBaseHelper.close();
                }
            }
        }
    }
    
    /**
     * Returns the highest _id among rows for this csid by sorting descending and reading only the
     * first row. It returns "0" when there are none or on error.
     */
    public static String getMaxId( Context context, int tableID, int csid )
    {
        Cursor cursor = null;
        synchronized ( dbLock )
        {
            DataBaseHelper dBaseHelper = null;
            String id = "0";
            try
            {
                dBaseHelper = new DataBaseHelper( context );
                SQLiteDatabase db = dBaseHelper.getWritableDatabase();
                cursor = db.rawQuery( "select * from " + "csa1_message_table_" + tableID + " where " + "csa_cs_id" + "=? order by " + "_id" + " desc", new String[] { String.valueOf( csid ) } );
                if ( cursor.moveToFirst() )
                {
                    id = cursor.getString( cursor.getColumnIndex( "_id" ) );
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                id = "0";
            }
            finally
            {
                if ( cursor != null )
                {
                    cursor.close();
                }
                if ( null != dBaseHelper )
                {
                    dBaseHelper.close();
                }
            }
            return id;
        }
    }
    
    /**
     * Returns the csa_msg_id that sorts first for this csid. It returns "" when there is none or
     * on error, unlike getMaxId's "0".
     */
    public static String getMinId( Context context, int tableID, int csid )
    {
        Cursor cursor = null;
        synchronized ( dbLock )
        {
            DataBaseHelper dBaseHelper = null;
            String id = "";
            try
            {
                dBaseHelper = new DataBaseHelper( context );
                SQLiteDatabase db = dBaseHelper.getWritableDatabase();
                cursor = db.rawQuery( "select * from " + "csa1_message_table_" + tableID + " where " + "csa_cs_id" + "=? order by " + "csa_msg_id" + " asc", new String[] { String.valueOf( csid ) } );
                if ( cursor.moveToFirst() )
                {
                    id = cursor.getString( cursor.getColumnIndex( "csa_msg_id" ) );
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            finally
            {
                if ( cursor != null )
                {
                    cursor.close();
                }
                if ( null != dBaseHelper )
                {
                    dBaseHelper.close();
                }
            }
            return id;
        }
    }
    
    /**
     * 
     * 方法：根据类型从本地读取消息.
     * 
     * @param context context
     * @param tableID tableID
     * @param csid csid
     * @param sqlstr sqlstr
     * @param limit limit
     * @param defaultCache defaultCache
     * @return List<ChatMsgItem>
     */
    public static List<ChatMsgItem> getMessageListFromDB( Context context, int tableID, int csid, String sqlstr, int limit, boolean defaultCache )
    {
        Cursor cursor = null;
        List<ChatMsgItem> newList = new ArrayList<ChatMsgItem>();
        synchronized ( dbLock )
        {
            DataBaseHelper dBaseHelper = null;
            try
            {
                String sql;
                dBaseHelper = new DataBaseHelper( context );
                SQLiteDatabase db = dBaseHelper.getWritableDatabase();
                // csid is concatenated as an int, while the paging bound sqlstr is passed as a
                // bound parameter.
                sql = "select * from " + "csa1_message_table_" + tableID + " where " + "csa_cs_id" + " = " + csid + "";
                // With defaultCache true the bound row itself is excluded; with false it is
                // included. For example, with sqlstr "50", limit 20 and contiguous ids, true
                // yields 30 through 49 and false yields 31 through 50, both listed in ascending
                // order.
                if ( defaultCache )
                {
                    sql += " and _id < ?";
                }
                else
                {
                    sql += " and _id <= ?";
                }
                sql += " Order by _id desc  Limit " + limit + " Offset 0";
                cursor = db.rawQuery( sql, new String[] { sqlstr } );
                LogManager.d( "GG", "本地存储条数：" + cursor.getCount() );
                if ( cursor.moveToLast() )
                {
                    // 从尾到前取数据，保存后正序显示
                    while ( !cursor.isBeforeFirst() )
                    {
                        newList.add( getChatMsgItemByCursor( cursor ) );
                        cursor.moveToPrevious();
                    }
                }
            }
            catch ( Exception e )
            {
                // On an error the list holds whatever rows were read before it, possibly none.
                e.printStackTrace();
            }
            finally
            {
                if ( cursor != null )
                {
                    cursor.close();
                }
                if ( null != dBaseHelper )
                {
                    dBaseHelper.close();
                }
            }
            return newList;
        }
        
    }
    
    /**
     * 删除消息.
     * 
     * @param context context
     * @param id id
     * @param tableID tableID
     * @return true
     */
    public static boolean deleteMsgFromDBById( Context context, String id, int tableID )
    {
        synchronized ( dbLock )
        {
            DataBaseHelper dBaseHelper = null;
            try
            {
                dBaseHelper = new DataBaseHelper( context );
                // The id text is converted with StringUtil.convertToInt, passing 0 as its default,
                // and then handed to the helper's delete for this table.
                dBaseHelper.delete( "csa1_message_table_" + tableID, StringUtil.convertToInt( id, 0 ) );
                return true;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                if ( null != dBaseHelper )
                {
                    dBaseHelper.close();
                }
            }
        }
    }
    
    /**
     * 更新消息状态.
     * 
     * @param context context
     * @param tableID tableID
     * @param newmsgid newmsgid
     * @param guid guid
     * @param status status
     * @return boolean
     */
    public static boolean updateMsgIdAndStatusByGuid( Context context, int tableID, String newmsgid, String guid, int status )
    {
        DataBaseHelper dBaseHelper = null;
        synchronized ( dbLock )
        {
            try
            {
                dBaseHelper = new DataBaseHelper( context );
                SQLiteDatabase db = dBaseHelper.getWritableDatabase();
                
                // Matches rows on csa_msg_id equal to guid, so every such row in the table gets
                // the new msg id and status. If no row matches, the method still returns true.
                String sql = "update " + "csa1_message_table_" + tableID + " set " + "csa_msg_id" + " = ?," + "csa_send_status" + " = ? where " + "csa_msg_id" + " = ?";
                db.execSQL( sql, new Object[] { newmsgid, status, guid } );
                return true;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                if ( null != dBaseHelper )
                {
                    dBaseHelper.close();
                }
            }
        }
    }
    
}
