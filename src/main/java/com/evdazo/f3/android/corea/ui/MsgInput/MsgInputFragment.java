package com.evdazo.f3.android.corea.ui.MsgInput;

import android.app.Fragment;

/**
 * The message input of a chat screen.
 */
public class MsgInputFragment extends Fragment
{
    /**
     * The screen that sends what was written.
     */
    public interface OnMsgListener
    {
        void onSend( String content );
        
        void onSend( String content, String[] files );
    }
}
