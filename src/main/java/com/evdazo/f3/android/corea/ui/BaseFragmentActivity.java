package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evdazo.f3.android.util.ScreenUtils;

/**
 * The client's screens: onCreate measures the screen and calls initUIResource, where a screen
 * sets its content and listeners.
 */
public abstract class BaseFragmentActivity extends Activity implements View.OnClickListener
{
    protected int screenWidth;
    
    protected int screenHeight;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        screenWidth = ScreenUtils.getScreenWidth( this );
        screenHeight = ScreenUtils.getScreenHeight( this );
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
