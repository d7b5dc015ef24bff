/*
 * Plays a 200 ms slide of the view from (fromX, fromY) to (toX, toY), measured from its laid-out
 * position.
 */
package com.evdazo.f3.android.module.csa;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Slides the tab indicator.
 */
public class MoveBg
{
    public static void moveBackBg( View view, int fromX, int toX, int fromY, int toY )
    {
        TranslateAnimation animation = new TranslateAnimation( fromX, toX, fromY, toY );
        animation.setDuration( 200 );
        // The view is still drawn at the end point after the slide, but its layout position does
        // not move.
        animation.setFillAfter( true );
        view.startAnimation( animation );
    }
}
