package com.evdazo.f3.android;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdazo.f3.android.module.csa.ChatMsgItem;
import com.evdazo.f3.android.module.csa.CsMainUI;
import com.evdazo.f3.ec602937.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The phone's part in a run of the chat screen, with Robolectric as the host: starts the stand-in
 * server and points the client at it with a stored user (StandIn, as the tests do), opens CsMainUI
 * from the manifest's launcher intent (module_type from -Dmodule_type, 0 by default), lets the
 * agent of the first service say hello, and prints what the screen shows. Not a test: run it with
 * mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dmodule_type=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void run() throws Exception
    {
        StandInServer server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
        launch.putExtra( "module_type", Integer.getInteger( "module_type", 0 ) );
        ActivityController<CsMainUI> controller = Robolectric.buildActivity( CsMainUI.class, launch ).setup();
        CsMainUI screen = controller.get();
        LinearLayout tabs = (LinearLayout) screen.findViewById( R.id.service_kind_bg );
        ListAdapter rows = ( (HeaderViewListAdapter) ( (ListView) screen.findViewById( R.id.csa_listview ) ).getAdapter() ).getWrappedAdapter();
        StandIn.waitFor( () -> tabs.getChildCount() > 0 );
        server.postAgentReply( StandIn.USER, tabs.getChildAt( 0 ).getId(), "您好，请问有什么可以帮您？" );
        StandIn.waitFor( () -> rows.getCount() > 0 );
        
        for ( int i = 0; i < tabs.getChildCount(); i++ )
        {
            System.out.println( "tab: " + ( (Button) tabs.getChildAt( i ) ).getText() );
        }
        for ( int i = 0; i < rows.getCount(); i++ )
        {
            ChatMsgItem row = (ChatMsgItem) rows.getItem( i );
            System.out.println( "row: " + ( row.isComMeg() ? row.getName() : "我" ) + " | " + row.getMsgStr() + " | status " + row.getStatus() );
        }
        controller.destroy();
        server.stop();
    }
}
