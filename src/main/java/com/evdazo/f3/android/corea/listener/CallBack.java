package com.evdazo.f3.android.corea.listener;

/**
 * A task's result, handed back on the UI thread.
 */
public interface CallBack
{
    void doCallBack( Object result );
}
