/*
 * Handles message-centre broadcasts by action: a received-message broadcast passes its serialized
 * TTMessage to GetMsgTask, send-failed and send-done broadcasts show a toast, and a new-message
 * broadcast runs a query over the local t_msg table. Each action is compared with equalsIgnoreCase
 * on the constant, so a null action matches no branch.
 */
package com.evdazo.f3.android.module.pushcentre.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.android.module.pushcentre.GetMsgTask;
import com.evdazo.f3.android.module.pushcentre.InboxIconUI;
import com.evdazo.f3.android.module.pushcentre.TTMessage;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;

public class TTBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Context of the last broadcast; showNotification reads it, so onReceive has to run first.
	 */
	private Context context;

	/**
	 * Sound and vibration settings for showNotification, rebuilt on each broadcast.
	 */
	private PushbPreferences appPreferenceManager;

	App mApp = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		LogManager.d("action:" + action);
		LogManager.logPushForGeiTui("receiver download message command");
		appPreferenceManager = new PushbPreferences(context);
		mApp = (App) context.getApplicationContext();

		if (Constants.BROADCAST_PUSHB_ACTION_RECEIVENMS
				.equalsIgnoreCase(action)) {

			Bundle b = intent.getExtras();

			// 处理接收到的消息
			if (b != null) {
				TTMessage m = (TTMessage) b.getSerializable("TTMessage");

				new GetMsgTask(context).execute(m);
			}
			
		} else if (Constants.TT_BROADCAST_ACTION_SEND_MSG_FAIL
				.equalsIgnoreCase(action)) {

			Bundle b = intent.getExtras();
			// A null bundle or a non-String errercode throws here and is only logged, so no toast
			// appears.
			try {
				String ercode = (String) b.get("errercode");
				Toast.makeText(context, ercode, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				LogManager.logEx(e);
			}

		} else if (Constants.TT_BROADCAST_ACTION_SEND_MSG_DONE
				.equalsIgnoreCase(action)) {
			try {
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				LogManager.logEx(e);
			}

		} else if (Constants.BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE
				.equalsIgnoreCase(action)) {// 收到新消息广播
			Cursor cw = null;
			DataBaseHelper mHelp = null;
			// 从本地查
			try {
				mHelp = new DataBaseHelper(context);
				// Selects received rows (is_received = 1) whose status is one of three download
				// outcomes: done, done with error, or failed.
				cw = mHelp.selectByConditions(
						"t_msg",
						"is_received= ? and (status = ?  or status = ?  or status= ? )",
						new String[] { String.valueOf(1),
								String.valueOf(Constants.MSG_STATUS_DOWNLOAD_DONE),
								String.valueOf(Constants.MSG_STATUS_DOWNLOAD_DONE_ERROR),
								String.valueOf(Constants.MSG_STATUS_DOWNLOAD_FAIL) });
				cw.getCount();
			} catch (Exception e) {
				LogManager.logEx(e);
			} finally {
				// Cursor and helper are closed in finally; any exception there, such as a null
				// cursor after a failed query, is logged.
				try {
					cw.close();
					mHelp.close();
				} catch (Exception e) {
					LogManager.logEx(e);
				}
			}
		}

	}

	/**
	 * 通知消息 到状态栏
	 * 
	 * @param icon
	 * @param notifyTxt
	 */
	private void showNotification(int icon, String notifyTxt) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = "新消息";

		final Intent notificationIntent = new Intent(context,
				InboxIconUI.class);
		// 跳转到收件箱
		Bundle mBundle = new Bundle();
		mBundle.putString("showtab", "inbox");
		notificationIntent.putExtras(mBundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = notifyTxt;

		boolean vibrate = appPreferenceManager.getSettingVibrateAlert();

		// Sound and vibrate together set both defaults, either one alone sets just that default,
		// and with neither the defaults stay unset and the notification is silent.
		if (appPreferenceManager.getSettingSoundAlert() && vibrate) {
			notification.defaults = Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_SOUND;
		} else if (appPreferenceManager.getSettingSoundAlert()) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (vibrate) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		// FLAG_ONLY_ALERT_ONCE stops sound and vibration from replaying when a notification with
		// id 0 is already showing and gets replaced.
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;

		notification.setLatestEventInfo(context, title, notifyTxt, contentIntent);
		nm.notify(0, notification);
	}
}
