package com.evdazo.f3.android.util;

import java.util.UUID;

/**
 * 生成全局唯一标示.
 */
public class GuidCreator
{
    /**
     * @param style 2 gives the 32 hex digits alone; any other style keeps the dashes
     */
    public String createNewGuid( int style )
    {
        String guid = UUID.randomUUID().toString();
        return style == 2 ? guid.replace( "-", "" ) : guid;
    }
}
