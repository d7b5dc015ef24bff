/*
 * Tests MessageManager's storage of chat messages in csa1_message_table_0 under Robolectric. Each
 * test saves ChatMsgItems with saveMessageToDB, which sets each item's row id. It then reads pages
 * back with getMessageListFromDB, keyed by module type, service id and a row id to count back
 * from. The tests cover paging, the stored direction flag, the guid update and deletion by row id.
 */
package com.evdazo.f3.android.module.csa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.evdazo.f3.android.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    
    @Before
    public void createTable()
    {
        // The table must exist before any save; the statement is "if not exists", so running it
        // before every test is harmless.
        CsaDatabase.createNewsTable( 0, new DataBaseHelper( context ).getWritableDatabase() );
    }
    
    /**
     * Status is left at the int default 0, the sending state, which
     * guidUpdateTouchesOnlyThatMessage relies on for the untouched row.
     */
    private static ChatMsgItem item( int csId, String msgId, boolean comMeg )
    {
        ChatMsgItem item = new ChatMsgItem();
        item.setCsId( csId );
        item.setMsgId( msgId );
        item.setMsgStr( "text " + msgId );
        item.setComMeg( comMeg );
        item.setAddTime( "2026-12-01 10:00" );
        return item;
    }
    
    private static List<String> msgIds( List<ChatMsgItem> items )
    {
        List<String> ids = new ArrayList<String>();
        for ( ChatMsgItem item : items )
        {
            ids.add( item.getMsgId() );
        }
        return ids;
    }
    
    @Test
    public void pagesBackwardsOldestFirstWithinOneService()
    {
        List<ChatMsgItem> items = new ArrayList<ChatMsgItem>();
        for ( int i = 1; i <= 15; i++ )
        {
            // The two services are interleaved, so a page must filter by csId rather than take
            // adjacent rows.
            items.add( item( 1, "a" + i, true ) );
            items.add( item( 2, "b" + i, true ) );
        }
        assertTrue( MessageManager.saveMessageToDB( context, items, 0 ) );
        // a_i lands at index 2(i-1), so a15 is at 2*14 = 28.
        assertEquals( "a" + 15, items.get( 28 ).getMsgId() );
        String maxId = MessageManager.getMaxId( context, 0, 1 );
        assertEquals( items.get( 28 ).getId(), maxId );
        
        // Counting back from the newest row with the flag false keeps that row, so the ten newest
        // come back oldest first: a6 to a15.
        List<ChatMsgItem> newest = MessageManager.getMessageListFromDB( context, 0, 1, maxId, 10, false );
        assertEquals( Arrays.asList( "a6", "a7", "a8", "a9", "a10", "a11", "a12", "a13", "a14", "a15" ), msgIds( newest ) );
        // the cursor row itself is left out when paging
        List<ChatMsgItem> older = MessageManager.getMessageListFromDB( context, 0, 1, newest.get( 0 ).getId(), 10, true );
        // Only five rows of service 1 lie below a6, so this page is short rather than empty.
        assertEquals( Arrays.asList( "a1", "a2", "a3", "a4", "a5" ), msgIds( older ) );
        
        // A service with no rows gives "0" as its max id, and reading from another service's id
        // finds nothing.
        assertEquals( "0", MessageManager.getMaxId( context, 0, 3 ) );
        assertEquals( 0, MessageManager.getMessageListFromDB( context, 0, 3, maxId, 10, false ).size() );
    }
    
    @Test
    public void storesIncomingAsZeroAndOutgoingAsOne()
    {
        ChatMsgItem incoming = item( 1, "in", true );
        ChatMsgItem outgoing = item( 1, "out", false );
        // comMeg true is stored as 0 and false as 1, the reverse of the boolean.
        MessageManager.saveMessageToDB( context, Arrays.asList( incoming, outgoing ), 0 );
        Cursor cursor = new DataBaseHelper( context ).selectByConditions( "csa1_message_table_0", null, null );
        cursor.moveToFirst();
        assertEquals( 0, cursor.getInt( cursor.getColumnIndex( "csa_iscome_message" ) ) );
        cursor.moveToNext();
        assertEquals( 1, cursor.getInt( cursor.getColumnIndex( "csa_iscome_message" ) ) );
        cursor.close();
        
        // Reading from the outgoing row's id includes both rows, oldest first, with the flag
        // turned back into comMeg.
        List<ChatMsgItem> read = MessageManager.getMessageListFromDB( context, 0, 1, outgoing.getId(), 10, false );
        assertTrue( read.get( 0 ).isComMeg() );
        assertFalse( read.get( 1 ).isComMeg() );
    }
    
    @Test
    public void guidUpdateTouchesOnlyThatMessage()
    {
        ChatMsgItem sent = item( 1, "guid-1", false );
        ChatMsgItem other = item( 1, "guid-2", false );
        MessageManager.saveMessageToDB( context, Arrays.asList( sent, other ), 0 );
        // The row whose msgId is guid-1 gets msgid 501 and status 1, while guid-2 keeps its guid
        // and status 0.
        assertTrue( MessageManager.updateMsgIdAndStatusByGuid( context, 0, "501", "guid-1", 1 ) );
        
        List<ChatMsgItem> read = MessageManager.getMessageListFromDB( context, 0, 1, other.getId(), 10, false );
        assertEquals( Arrays.asList( "501", "guid-2" ), msgIds( read ) );
        assertEquals( 1, read.get( 0 ).getStatus() );
        assertEquals( 0, read.get( 1 ).getStatus() );
    }
    
    @Test
    public void deletesByRowId()
    {
        ChatMsgItem kept = item( 1, "k", true );
        ChatMsgItem deleted = item( 1, "d", true );
        MessageManager.saveMessageToDB( context, Arrays.asList( kept, deleted ), 0 );
        assertTrue( MessageManager.deleteMsgFromDBById( context, deleted.getId(), 0 ) );
        // The deleted row's id still works as the point to read back from, and only k is found.
        assertEquals( Arrays.asList( "k" ), msgIds( MessageManager.getMessageListFromDB( context, 0, 1, deleted.getId(), 10, false ) ) );
    }
}
