/*
 * Robolectric tests of the CsMainUI chat screen against a local StandInServer. They cover the tab
 * strip built from the service list and its file cache, offline and long-polled agent replies, and
 * sending with pending, sent and failed states. They also cover tab switching, paging older
 * messages, the long-press menu and picture upload. Each test starts the server in setUp and opens
 * activities through open so tearDown can destroy them. It uses waitFor to idle the main looper
 * while HTTP replies arrive. Messages are checked on screen through rows and in module type 0's
 * database table through stored.
 */
package com.evdazo.f3.android.module.csa;

import static com.evdazo.f3.android.StandIn.USER;
import static com.evdazo.f3.android.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdazo.f3.android.StandIn;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602937.android.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CsMainUITest
{
    /**
     * Started anew for each test; StandIn.start also points the app's server settings at it.
     */
    private StandInServer server;
    
    /**
     * Every activity built here is collected so tearDown can destroy each one before stopping the
     * server.
     */
    private List<ActivityController<CsMainUI>> opened = new ArrayList<ActivityController<CsMainUI>>();
    
    @Before
    public void setUp() throws Exception
    {
        server = StandIn.start();
    }
    
    @After
    public void tearDown()
    {
        for ( ActivityController<CsMainUI> controller : opened )
        {
            controller.destroy();
        }
        server.stop();
    }
    
    private CsMainUI open( int moduleType )
    {
        // The module_type extra picks the module; type 0 is the one whose message table store and
        // stored use.
        Intent intent = new Intent( RuntimeEnvironment.getApplication(), CsMainUI.class ).putExtra( "module_type", moduleType );
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views can be queried at once.
        ActivityController<CsMainUI> controller = Robolectric.buildActivity( CsMainUI.class, intent ).setup();
        opened.add( controller );
        return controller.get();
    }
    
    private static List<ChatMsgItem> rows( CsMainUI activity )
    {
        // The list view wraps its adapter because it has a header view. Unwrapping reaches the
        // chat rows, so index 0 is the first message, not the header.
        ListAdapter adapter = ( (HeaderViewListAdapter) ( (ListView) activity.findViewById( R.id.csa_listview ) ).getAdapter() ).getWrappedAdapter();
        List<ChatMsgItem> rows = new ArrayList<ChatMsgItem>();
        for ( int i = 0; i < adapter.getCount(); i++ )
        {
            rows.add( (ChatMsgItem) adapter.getItem( i ) );
        }
        return rows;
    }
    
    private CsMainUI openWithTabs( int moduleType, int tabCount ) throws Exception
    {
        CsMainUI activity = open( moduleType );
        LinearLayout tabs = (LinearLayout) activity.findViewById( R.id.service_kind_bg );
        // Tab buttons appear only after the service list arrives, so this waits for the expected
        // count instead of checking at once.
        waitFor( () -> tabs.getChildCount() == tabCount );
        return activity;
    }
    
    /**
     * comMeg true marks a message from the agent and false one from the user; the name is chosen
     * to match that side.
     */
    private static ChatMsgItem item( int csId, String text, boolean comMeg, String msgId, int status )
    {
        ChatMsgItem item = new ChatMsgItem();
        item.setCsId( csId );
        item.setMsgStr( text );
        item.setComMeg( comMeg );
        item.setMsgId( msgId );
        item.setStatus( status );
        item.setName( comMeg ? "小美" : "我" );
        item.setAddTime( "2026-12-01 10:00:00" );
        return item;
    }
    
    /** Stores messages in module type 0's table, as earlier sessions of the screen left them. */
    static void store( ChatMsgItem... items )
    {
        // The table is created first, as an earlier visit to the screen would leave it, so saving
        // succeeds before any activity is open.
        CsaDatabase.createNewsTable( 0, new DataBaseHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase() );
        MessageManager.saveMessageToDB( RuntimeEnvironment.getApplication(), Arrays.asList( items ), 0 );
    }
    
    private static List<String> texts( List<ChatMsgItem> items )
    {
        List<String> texts = new ArrayList<String>();
        for ( ChatMsgItem item : items )
        {
            texts.add( item.getMsgStr() );
        }
        return texts;
    }
    
    private static List<ChatMsgItem> stored( int csId )
    {
        // Reads one service's saved messages, at most 100, from module type 0's table, in the
        // order they were saved, as the sending test relies on.
        return MessageManager.getMessageListFromDB( RuntimeEnvironment.getApplication(), 0, csId, "999999", 100, false );
    }
    
    private void contextMenu( CsMainUI activity, int row, int itemId )
    {
        ListView list = (ListView) activity.findViewById( R.id.csa_listview );
        // A dynamic proxy gives onCreateContextMenu a ContextMenu whose every method returns null;
        // the item picked is then given by id through RoboMenuItem.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[] { ContextMenu.class }, ( proxy, method, args ) -> null );
        // the list's header takes adapter position 0
        activity.onCreateContextMenu( menu, list, new AdapterView.AdapterContextMenuInfo( list, row + 1, 0 ) );
        // The item id selects the action; the tests use 0 to delete, 1 to copy and 2 to resend.
        activity.onContextItemSelected( new RoboMenuItem( itemId ) );
    }
    
    private void send( CsMainUI activity, String text )
    {
        ( (EditText) activity.findViewById( R.id.csa_editmsg ) ).setText( text );
        // The click goes through the button's listener, which reads the text set just before, as a
        // user's tap would.
        activity.findViewById( R.id.csa_send ).performClick();
    }
    
    @Test
    public void opensWithItsViews() throws Exception
    {
        CsMainUI activity = open( 0 );
        assertNotNull( (Button) activity.findViewById( R.id.csa_send ) );
        assertNotNull( (EditText) activity.findViewById( R.id.csa_editmsg ) );
        assertNotNull( (ListView) activity.findViewById( R.id.csa_listview ) );
    }
    
    @Test
    public void servicesBecomeTabsAndAreCached() throws Exception
    {
        // one service: no strip
        assertEquals( View.GONE, openWithTabs( 1, 1 ).findViewById( R.id.horizontalview ).getVisibility() );
        
        // The cache path is the image cache folder plus the MD5 of "getcustomerservice0". Deleting
        // it first means the tabs below come from the server, not an older file.
        String cache = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5( "getcustomerservice0" );
        new File( cache ).delete();
        CsMainUI activity = openWithTabs( 0, 2 );
        LinearLayout tabs = (LinearLayout) activity.findViewById( R.id.service_kind_bg );
        assertEquals( "售前咨询", ( (Button) tabs.getChildAt( 0 ) ).getText().toString() );
        // Each tab button takes its service's csid as its view id, 101 for the first.
        assertEquals( 101, tabs.getChildAt( 0 ).getId() );
        assertEquals( View.VISIBLE, activity.findViewById( R.id.horizontalview ).getVisibility() );
        assertEquals( activity.getResources().getColor( R.color.global_black ), ( (Button) tabs.getChildAt( 0 ) ).getCurrentTextColor() );
        // the tall tab is centred on the strip, so its title shows inside it
        shadowOf( activity.getMainLooper() ).idle();
        int[] tab = new int[2], strip = new int[2];
        tabs.getChildAt( 0 ).getLocationInWindow( tab );
        View stripView = activity.findViewById( R.id.horizontalview );
        stripView.getLocationInWindow( strip );
        // The tab's vertical midpoint must fall strictly between the strip's top and bottom edges
        // in window coordinates.
        int centre = tab[1] + tabs.getChildAt( 0 ).getHeight() / 2;
        assertTrue( centre + " in " + strip[1] + ".." + ( strip[1] + stripView.getHeight() ), centre > strip[1] && centre < strip[1] + stripView.getHeight() );
        
        // a cached list that the server's replaces: the poll started for the cached tabs is cancelled
        FileUtils.writeFile( "{\"result\":true,\"info\":[{\"csid\":101,\"ecid\":\"602937\",\"eccid\":\"1\",\"duty\":\"售前咨询\","
            + "\"name\":\"小美\",\"ordernum\":1}]}", cache, "utf-8" );
        // The written file lists one service, so the tabs are first built from it and a poll
        // starts for them. The server's two-service reply then rebuilds the tabs. Only create runs
        // here, so longTask can be read while it is still the poll for the cached tabs.
        ActivityController<CsMainUI> created = Robolectric.buildActivity( CsMainUI.class ).create();
        opened.add( created );
        CsMainUI replaced = created.get();
        AsyncTask<?, ?, ?> cachedPoll = ReflectionHelpers.getField( replaced, "longTask" );
        waitFor( () -> ( (LinearLayout) replaced.findViewById( R.id.service_kind_bg ) ).getChildCount() == 2 );
        // Once the tabs are rebuilt from the server's list, the poll started for the cached ones
        // reports cancelled.
        assertTrue( cachedPoll.isCancelled() );
        
        // next open: the server is gone, the tabs come from the cache
        server.stop();
        // With the server stopped, two tabs show. So the cache file, which held one service when
        // written above, must by now hold the server's two-service list.
        CsMainUI again = open( 0 );
        assertEquals( 2, ( (LinearLayout) again.findViewById( R.id.service_kind_bg ) ).getChildCount() );
    }
    
    @Test
    public void offlineMessagesAreSavedAndShownForTheOpenService() throws Exception
    {
        // Replies posted before the screen opens are offline messages, fetched when it opens.
        server.postAgentReply( USER, 101, "售前留言" );
        server.postAgentReply( USER, 102, "售后留言" );
        CsMainUI activity = openWithTabs( 0, 2 );
        // Offline messages for both services are saved, including those for 102, whose tab is not
        // the open one.
        waitFor( () -> stored( 102 ).size() == 1 );
        waitFor( () -> rows( activity ).size() == 1 );
        // Only the open tab's service, 101, appears in the list.
        assertEquals( "售前留言", rows( activity ).get( 0 ).getMsgStr() );
        assertEquals( "小美", rows( activity ).get( 0 ).getName() );
        assertEquals( "售后留言", stored( 102 ).get( 0 ).getMsgStr() );
        // Each saved message carries the name of the service it came from, so 102's differs from
        // 101's.
        assertEquals( "小李", stored( 102 ).get( 0 ).getName() );
    }
    
    @Test
    public void longPollDeliversAReply() throws Exception
    {
        CsMainUI activity = openWithTabs( 0, 2 );
        // Waiting for the first pushmessage request makes the reply arrive while a long poll is
        // open, not as an offline message.
        waitFor( () -> server.requests().toString().contains( "/Csa/pushmessage" ) );
        server.postAgentReply( USER, 101, "长连接回复" );
        waitFor( () -> rows( activity ).size() == 1 );
        assertEquals( "长连接回复", rows( activity ).get( 0 ).getMsgStr() );
        // isComMeg true marks it as coming from the agent's side.
        assertTrue( rows( activity ).get( 0 ).isComMeg() );
        assertEquals( "长连接回复", stored( 101 ).get( 0 ).getMsgStr() );
    }
    
    @Test
    public void sendGoesPendingThenSentOrFailed() throws Exception
    {
        CsMainUI activity = openWithTabs( 0, 2 );
        send( activity, "你好" );
        ChatMsgItem row = rows( activity ).get( 0 );
        // Status 0 is pending: the row shows at once, before the server answers.
        assertEquals( 0, row.getStatus() );
        assertFalse( row.isComMeg() );
        // The same row object changes to status 1 once the server accepts, so polling this
        // reference sees the update.
        waitFor( () -> row.getStatus() == 1 );
        // The server records each conversation line prefixed by who spoke.
        assertEquals( Arrays.asList( "user: 你好" ), server.conversation( USER, 101 ) );
        assertEquals( 1, stored( 101 ).get( 0 ).getStatus() );
        // The stored copy carries the same msgId the row on screen has.
        assertEquals( row.getMsgId(), stored( 101 ).get( 0 ).getMsgId() );
        
        // the server refuses a blank message
        send( activity, "  " );
        // A whitespace-only text passes the screen's own empty check, since a row is added. The
        // server's refusal then sets status -1 on screen and in the database.
        ChatMsgItem refused = rows( activity ).get( 1 );
        waitFor( () -> refused.getStatus() == -1 );
        assertEquals( -1, stored( 101 ).get( 1 ).getStatus() );
        
        // Counting requests before the empty send shows that it never reaches the server: only a
        // toast appears and no row is added.
        int requests = server.requests().size();
        send( activity, "" );
        assertEquals( "请输入您的问题", ShadowToast.getTextOfLatestToast() );
        assertEquals( 2, rows( activity ).size() );
        assertEquals( requests, server.requests().size() );
    }
    
    @Test
    public void switchingTabsShowsThatServiceAndPollsIt() throws Exception
    {
        // A stored message for 102 exists before opening, but the first tab is 101, so the list
        // starts empty.
        store( item( 102, "旧售后消息", true, "m1", 0 ) );
        CsMainUI activity = openWithTabs( 0, 2 );
        assertEquals( 0, rows( activity ).size() );
        ( (LinearLayout) activity.findViewById( R.id.service_kind_bg ) ).getChildAt( 1 ).performClick();
        // Clicking the second tab loads 102's history from the database at once, with no wait.
        assertEquals( Arrays.asList( "旧售后消息" ), texts( rows( activity ) ) );
        
        server.postAgentReply( USER, 102, "售后回复" );
        waitFor( () -> rows( activity ).size() == 2 );
        assertEquals( "售后回复", rows( activity ).get( 1 ).getMsgStr() );
        // A request body naming CSID 102 shows that polling moved to the newly opened service.
        assertTrue( server.requests().toString().contains( "\"CSID\":102" ) );
    }
    
    @Test
    public void loadMorePagesOlderMessagesInTens() throws Exception
    {
        ChatMsgItem[] items = new ChatMsgItem[25];
        for ( int i = 0; i < items.length; i++ )
        {
            // Even indexes come from the agent and odd ones from the user; all have status 1,
            // sent.
            items[i] = item( 101, "消息" + i, i % 2 == 0, "m" + i, 1 );
        }
        store( items );
        CsMainUI activity = openWithTabs( 0, 2 );
        View header = activity.findViewById( R.id.list_footer_content );
        // Opening shows the newest 10 of 25, indexes 15 to 24, so the top row is number 15.
        assertEquals( 10, rows( activity ).size() );
        assertEquals( "消息15", rows( activity ).get( 0 ).getMsgStr() );
        assertEquals( View.VISIBLE, header.getVisibility() );
        
        header.performClick();
        // Each click on the header adds ten older rows above: now 20 rows starting at number 5.
        assertEquals( 20, rows( activity ).size() );
        assertEquals( "消息5", rows( activity ).get( 0 ).getMsgStr() );
        assertEquals( View.VISIBLE, header.getVisibility() );
        
        header.performClick();
        // Only 5 older rows remained, so this page is short, and the header hides once nothing
        // older is left.
        assertEquals( 25, rows( activity ).size() );
        assertEquals( "消息0", rows( activity ).get( 0 ).getMsgStr() );
        assertEquals( View.GONE, header.getVisibility() );
    }
    
    @Test
    public void contextMenuDeletesCopiesAndResends() throws Exception
    {
        // A user message saved with status -1 is the one later resent from the menu.
        store( item( 101, "发送失败的消息", false, "guid-1", -1 ) );
        server.postAgentReply( USER, 101, "服务器消息" );
        CsMainUI activity = openWithTabs( 0, 2 );
        // The stored failed message and the offline reply make two rows, with the reply second.
        waitFor( () -> rows( activity ).size() == 2 );
        
        contextMenu( activity, 1, 1 );
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService( Context.CLIPBOARD_SERVICE );
        // Row 1 with item 1 copies the reply's text to the clipboard.
        assertEquals( "服务器消息", clipboard.getText().toString() );
        
        // a message that came from the server is deleted from the list and the database
        contextMenu( activity, 1, 0 );
        // Deleting removes the row from the list and its record from the table alike.
        assertEquals( Arrays.asList( "发送失败的消息" ), texts( rows( activity ) ) );
        assertEquals( Arrays.asList( "发送失败的消息" ), texts( stored( 101 ) ) );
        
        ChatMsgItem failed = rows( activity ).get( 0 );
        // Item 2 resends the failed row. It reaches the server after the agent's line and turns to
        // status 1 on screen and in the table.
        contextMenu( activity, 0, 2 );
        waitFor( () -> failed.getStatus() == 1 );
        assertEquals( Arrays.asList( "agent: 服务器消息", "user: 发送失败的消息" ), server.conversation( USER, 101 ) );
        assertEquals( 1, stored( 101 ).get( 0 ).getStatus() );
    }
    
    @Test
    public void repliesAreParsedWithTheirServiceNames() throws Exception
    {
        CsMainUI activity = openWithTabs( 0, 2 );
        // The second entry's csid 999 matches no tab, so it is still parsed but gets no service
        // name.
        List<ChatMsgItem> come = activity.parseComeMessage( "{\"result\":true,\"info\":[{\"conid\":3,\"message\":\"m1\",\"csid\":102,"
            + "\"msgid\":\"9\",\"addtime\":\"2026-12-01 10:00:00\"},{\"conid\":4,\"message\":\"m2\",\"csid\":999,\"msgid\":\"10\",\"addtime\":\"x\"}]}" );
        assertEquals( Arrays.asList( "m1", "m2" ), texts( come ) );
        assertEquals( "小李", come.get( 0 ).getName() );
        assertEquals( 3, come.get( 0 ).getConId() );
        assertTrue( come.get( 0 ).isComMeg() );
        assertEquals( null, come.get( 1 ).getName() );
        // A false result and text that is not JSON both give an empty list instead of throwing.
        assertEquals( 0, activity.parseComeMessage( "{\"result\":false}" ).size() );
        assertEquals( 0, activity.parseComeMessage( "not json" ).size() );
        
        // Left messages carry no conid; the name still comes from the csid, and msgid is kept as
        // given.
        List<ChatMsgItem> leave = activity.parseLeaveMessage( new JSONObject( "{\"result\":true,\"info\":[{\"message\":\"m3\",\"csid\":101,"
            + "\"msgid\":\"11\",\"addtime\":\"2026-12-01 10:00:00\"}]}" ) );
        assertEquals( "小美", leave.get( 0 ).getName() );
        assertEquals( "11", leave.get( 0 ).getMsgId() );
        // A true result without an info array yields an empty list.
        assertEquals( 0, activity.parseLeaveMessage( new JSONObject( "{\"result\":true}" ) ).size() );
    }
    
    /** Answers the picker's Uri with a DATA column, as the media provider does. */
    public static class Pictures extends ContentProvider
    {
        /**
         * Set by the test before the provider is registered; every query answers with this one
         * path.
         */
        static String path;
        
        @Override
        public boolean onCreate()
        {
            return true;
        }
        
        @Override
        public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order )
        {
            // A single row whose DATA column holds the path, whatever Uri, projection or selection
            // is asked for.
            MatrixCursor cursor = new MatrixCursor( new String[] { MediaStore.Images.Media.DATA } );
            cursor.addRow( new Object[] { path } );
            return cursor;
        }
        
        @Override
        public String getType( Uri uri )
        {
            return "image/jpeg";
        }
        
        @Override
        public Uri insert( Uri uri, ContentValues values )
        {
            return null;
        }
        
        @Override
        public int delete( Uri uri, String selection, String[] args )
        {
            return 0;
        }
        
        @Override
        public int update( Uri uri, ContentValues values, String selection, String[] args )
        {
            return 0;
        }
    }
    
    @Test
    public void pickedPictureIsUploaded() throws Exception
    {
        File jpeg = new File( RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg" );
        // A small blank JPEG on disk gives the upload a readable image file.
        ImageIO.write( new BufferedImage( 64, 48, BufferedImage.TYPE_INT_RGB ), "jpg", jpeg );
        Pictures.path = jpeg.getAbsolutePath();
        Robolectric.setupContentProvider( Pictures.class, "pictures" );
        // These properties point HTTP connections that honour them at the local server, so the
        // upload lands there. They are cleared in finally so later tests connect directly.
        System.setProperty( "http.proxyHost", "127.0.0.1" );
        System.setProperty( "http.proxyPort", String.valueOf( server.getPort() ) );
        try
        {
            CsMainUI activity = openWithTabs( 0, 2 );
            activity.findViewById( R.id.csa_send_pic_btn ).performClick();
            // The picture button starts a chooser for a result; the test answers it directly with
            // the provider's Uri.
            Intent picker = shadowOf( activity ).getNextStartedActivityForResult().intent;
            assertEquals( Intent.ACTION_CHOOSER, picker.getAction() );
            shadowOf( activity ).receiveResult( picker, Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://pictures/1" ) ) );
            // imgUrl is set once the upload's reply arrives, and must equal the key under which
            // the server recorded the upload.
            waitFor( () -> ReflectionHelpers.getField( activity, "imgUrl" ) != null );
            assertEquals( server.uploads().keySet().iterator().next(), ReflectionHelpers.getField( activity, "imgUrl" ) );
        }
        finally
        {
            System.clearProperty( "http.proxyHost" );
            System.clearProperty( "http.proxyPort" );
        }
    }
}
