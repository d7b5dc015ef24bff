package com.evdazo.f3.android.module.pushcentre;

/**
 * A push notify: who sent a message, and the id under which the server keeps its content.
 */
public class TTMessageNotify
{
    private String fromUserId;
    
    private String msgContent;
    
    public String getFromUserId()
    {
        return fromUserId;
    }
    
    public void setFromUserId( String fromUserId )
    {
        this.fromUserId = fromUserId;
    }
    
    public String getMsgContent()
    {
        return msgContent;
    }
    
    public void setMsgContent( String msgContent )
    {
        this.msgContent = msgContent;
    }
    
    @Override
    public String toString()
    {
        return "TTMessageNotify[from=" + fromUserId + ", content=" + msgContent + "]";
    }
}
