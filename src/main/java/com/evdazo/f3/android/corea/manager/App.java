package com.evdazo.f3.android.corea.manager;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The client's start: loads the stored settings into Constants and readies the image loader.
 */
public class App extends Application
{
    /** 0: the next notification may ring; 1: one was shown and has not been seen */
    private int notify_State = 0;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        Constants.InitValue( this );
        ImageLoader.getInstance().init( ImageLoaderConfiguration.createDefault( this ) );
    }
    
    public int getNotify_State()
    {
        return notify_State;
    }
    
    public void setNotify_State( int notify_State )
    {
        this.notify_State = notify_State;
    }
}
