package com.evdazo.f3.android.module.csa;

import android.database.sqlite.SQLiteDatabase;

/**
 * The customer-service message tables, one per module type.
 */
public class CsaDatabase
{
    /**
     * Creates csa1_message_table_&lt;tableID&gt; unless it exists. csa_iscome_message is 0 for a
     * message from the service and 1 for one the user sent.
     */
    public static void createNewsTable( int tableID, SQLiteDatabase db )
    {
        db.execSQL( "create table if not exists csa1_message_table_" + tableID + " (_id integer primary key autoincrement,"
            + " csa_msg_id text, csa_add_time text, csa_cs_id integer, csa_con_id integer, csa_msg_content text,"
            + " csa_msg_type integer, csa_iscome_message integer, csa_send_name text, csa_send_status integer)" );
    }
}
