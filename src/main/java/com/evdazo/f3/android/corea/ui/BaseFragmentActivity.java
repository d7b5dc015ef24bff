package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * The client's screens: onCreate calls initUIResource, where a screen sets its content and
 * listeners. screenWidth and screenHeight are for the screen to measure when it lays out.
 */
public abstract class BaseFragmentActivity extends Activity implements View.OnClickListener
{
    protected int screenWidth;
    
    protected int screenHeight;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        initUIResource();
    }
    
    public void initUIResource()
    {
    }
    
    public void showToast( String text )
    {
        Toast.makeText( this, text, Toast.LENGTH_SHORT ).show();
    }
}
