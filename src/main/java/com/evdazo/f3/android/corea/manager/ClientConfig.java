package com.evdazo.f3.android.corea.manager;

/**
 * The servers built into the client, used until others are stored.
 */
public class ClientConfig
{
    /** 模块接口服务器 */
    public static String ModuleServer = "http://module.portal.example";
    
    /** 中心接口服务器 */
    public static String Global_ServerDomain = "http://central.portal.example";
}
