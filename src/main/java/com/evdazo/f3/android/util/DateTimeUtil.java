package com.evdazo.f3.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil
{
    /**
     * @return the date that the start of the text gives in that pattern, or null when it does not
     *         parse
     */
    public static Date stringToDate( String text, String pattern )
    {
        try
        {
            return new SimpleDateFormat( pattern ).parse( text );
        }
        catch ( Exception e )
        {
            return null;
        }
    }
    
    /**
     * The time as a chat shows it beside today: "HH:mm" today, "昨天 HH:mm" yesterday and the full
     * date before that.
     */
    public static String getCompareDateStr( long millis )
    {
        Calendar day = Calendar.getInstance();
        day.set( Calendar.HOUR_OF_DAY, 0 );
        day.set( Calendar.MINUTE, 0 );
        day.set( Calendar.SECOND, 0 );
        day.set( Calendar.MILLISECOND, 0 );
        Date date = new Date( millis );
        if ( millis >= day.getTimeInMillis() )
        {
            return new SimpleDateFormat( "HH:mm" ).format( date );
        }
        day.add( Calendar.DAY_OF_MONTH, -1 );
        if ( millis >= day.getTimeInMillis() )
        {
            return "昨天 " + new SimpleDateFormat( "HH:mm" ).format( date );
        }
        return new SimpleDateFormat( "yyyy-MM-dd HH:mm" ).format( date );
    }
}
