package com.evdazo.f3.android.module.pushcentre;

import java.io.Serializable;

/**
 * A received message on its way to download: its t_msg row and its id on the server.
 */
public class TTMessage implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private final long rowId;
    
    private final String msgId;
    
    public TTMessage( long rowId, String msgId )
    {
        this.rowId = rowId;
        this.msgId = msgId;
    }
    
    public long getRowId()
    {
        return rowId;
    }
    
    public String getMsgId()
    {
        return msgId;
    }
}
