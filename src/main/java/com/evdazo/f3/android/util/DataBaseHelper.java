package com.evdazo.f3.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The client's database. Its own table is t_msg, the push centre's messages; the customer-service
 * tables are made by CsaDatabase when a chat screen opens.
 */
public class DataBaseHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "f3_ec602937.db";
    
    private static final int DB_VERSION = 1;
    
    public DataBaseHelper( Context context )
    {
        super( context, DB_NAME, null, DB_VERSION );
    }
    
    @Override
    public void onCreate( SQLiteDatabase db )
    {
        // status 取 Constants.MSG_STATUS_*，is_received 为 1 表示收到的消息
        db.execSQL( "create table if not exists t_msg (_id integer primary key autoincrement, msg_id text, from_user text,"
            + " content text, status integer, is_received integer, add_time text)" );
    }
    
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
    }
    
    /**
     * 按 _id 删除一行.
     */
    public void delete( String table, int id )
    {
        getWritableDatabase().delete( table, "_id = ?", new String[] { String.valueOf( id ) } );
    }
    
    public Cursor selectByConditions( String table, String where, String[] args )
    {
        return getReadableDatabase().query( table, null, where, args, null, null, "_id" );
    }
}
