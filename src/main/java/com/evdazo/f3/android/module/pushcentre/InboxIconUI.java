package com.evdazo.f3.android.module.pushcentre;

import android.app.Activity;

/**
 * The push centre's inbox, which the receivers' notifications open.
 */
public class InboxIconUI extends Activity
{
}
