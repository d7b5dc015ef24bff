/*
 * Holds one service's fields, all set once by the constructor. Only csId, duty, name and iconUrl
 * can be read back; ecid, eccid, ordernum and status are stored with no getter.
 */
package com.evdazo.f3.android.module.csa;

/**
 * A customer service of a module, shown as one tab of the chat screen.
 */
public class CustomerService
{
    private int csId;
    
    private String ecid;
    
    private String eccid;
    
    private String duty;
    
    private String name;
    
    private int ordernum;
    
    private int status;
    
    private String iconUrl;
    
    /**
     * Stores each argument as given, with no null checks, so a null name or iconUrl comes back
     * unchanged from its getter.
     */
    public CustomerService( int csId, String ecid, String eccid, String duty, String name, int ordernum, int status, String iconUrl )
    {
        this.csId = csId;
        this.ecid = ecid;
        this.eccid = eccid;
        this.duty = duty;
        this.name = name;
        this.ordernum = ordernum;
        this.status = status;
        this.iconUrl = iconUrl;
    }
    
    public int getCsId()
    {
        return csId;
    }
    
    public String getDuty()
    {
        return duty;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getIconUrl()
    {
        return iconUrl;
    }
}
