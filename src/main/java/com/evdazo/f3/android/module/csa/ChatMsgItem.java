package com.evdazo.f3.android.module.csa;

/**
 * One chat message, as the list shows it and MessageManager stores it.
 */
public class ChatMsgItem
{
    /** the row's _id in the message table */
    private String id;
    
    /** the guid while sending, then the server's msgid */
    private String msgId;
    
    private String msgStr;
    
    private String name;
    
    private String addTime;
    
    private int csId;
    
    private int conId;
    
    private int msgType;
    
    /** 0 sending, 1 sent, -1 failed */
    private int status;
    
    /** true for a message from the service, false for one the user sent */
    private boolean comMeg;
    
    public String getId()
    {
        return id;
    }
    
    public void setId( String id )
    {
        this.id = id;
    }
    
    public String getMsgId()
    {
        return msgId;
    }
    
    public void setMsgId( String msgId )
    {
        this.msgId = msgId;
    }
    
    public String getMsgStr()
    {
        return msgStr;
    }
    
    public void setMsgStr( String msgStr )
    {
        this.msgStr = msgStr;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName( String name )
    {
        this.name = name;
    }
    
    public String getAddTime()
    {
        return addTime;
    }
    
    public void setAddTime( String addTime )
    {
        this.addTime = addTime;
    }
    
    public int getCsId()
    {
        return csId;
    }
    
    public void setCsId( int csId )
    {
        this.csId = csId;
    }
    
    public int getConId()
    {
        return conId;
    }
    
    public void setConId( int conId )
    {
        this.conId = conId;
    }
    
    public int getMsgType()
    {
        return msgType;
    }
    
    public void setMsgType( int msgType )
    {
        this.msgType = msgType;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus( int status )
    {
        this.status = status;
    }
    
    public boolean isComMeg()
    {
        return comMeg;
    }
    
    public void setComMeg( boolean comMeg )
    {
        this.comMeg = comMeg;
    }
}
