package com.evdazo.f3.android.module.csa.bean;

/**
 * The reply to sendmessage.
 */
public class SendMsgResultBean
{
    public boolean result;
    
    public String msgid;
}
