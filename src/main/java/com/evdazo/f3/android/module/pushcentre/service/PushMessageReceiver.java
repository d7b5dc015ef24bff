/*
 * Registers the device with the Baidu push service and handles what that service and the app
 * broadcast. An open-client or user-sync broadcast with stored credentials calls regBaiduApi. It
 * fetches an encrypted API key from the app server, decrypts it, starts push work and sets a tag.
 * The bind result returns as a RECEIVE broadcast: on success its appid, channel id and user id go
 * to SyncPushNotification, which reports them to the server and, on a positive reply, stores them
 * in preferences; a JSONException or errorCode 30607 retries registration instead. MESSAGE
 * broadcasts carry Base64 JSON that becomes a TTMessageNotify handed to TTMsgManager.
 */
package com.evdazo.f3.android.module.pushcentre.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.evdazo.f3.android.corea.manager.App;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.PushbPreferences;
import com.evdazo.f3.android.module.pushcentre.GetMsgNotifyThread;
import com.evdazo.f3.android.module.pushcentre.InboxIconUI;
import com.evdazo.f3.android.module.pushcentre.TTMessageNotify;
import com.evdazo.f3.android.module.pushcentre.TTMsgManager;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.SecurityUtil;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.base.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Push消息处理receiver：处理百度推送的透传消息、绑定结果、通知点击，
 * 以及打开客户端、用户同步成功等广播。
 * 
 * 绑定返回值中的errorCode：0 - Success，30607 - Channel Token Timeout（需重新绑定）
 */
public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	/**
	 * Rebuilt from the incoming Context on every onReceive; regBaiduApi and SyncPushNotification
	 * read the user id from it and store push ids in it, so they rely on onReceive having set it
	 * first.
	 */
	private PreferencesManager appPreferenceManager;

	/**
	 * Context of the latest broadcast; the HTTP callback in regBaiduApi reads it later, so it has
	 * to still be set when the response arrives.
	 */
	private Context context;

	/**
	 * Holds the sound and vibration settings that showNotification reads.
	 */
	private PushbPreferences manager;

	AlertDialog.Builder builder;
	App mApp = null;
	
    /**
     * Counts re-bind attempts on this receiver instance; because the guard is reRegCount <= 5, a
     * retry happens at counts 0 through 5, so at 5 it retries and becomes 6, after which no more
     * retries run.
     */
    private int reRegCount = 0; //重新绑定的次数
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// All branches share one try so any failure, for example a null action making
		// getAction().equals throw, is logged instead of escaping the receiver.
		try {
			this.context = context;
			appPreferenceManager = new PreferencesManager(context);
			manager = new PushbPreferences(context);
			mApp = (App) context.getApplicationContext();
			
			if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
				String message = intent.getExtras().getString(
						"message_string");
				LogManager.logSysInfo("message--" + message);
				TTMessageNotify msg = new TTMessageNotify();

				try {
					// 解码并解析推送消息
					String msgbody = new String(Base64
							.decode(message));
					JSONObject o = new JSONObject(msgbody);

					String fromuser = o.getString("fromuser");
					String msgcontent = o.getString("message");

					msg.setFromUserId(fromuser);
					msg.setMsgContent(msgcontent);

					LogManager.logSysInfo("msg--" + msg);
						
					TTMsgManager.receiveMessage(context, msg);
				} catch (JSONException e) {
					Log.d(TAG, "PushB 收到内容非法" + message);
					LogManager.logSysInfo("JSONException" + message);
				}
			} else if (intent.getAction()
					.equals("com.baidu.android.pushservice.action.RECEIVE")) {
				// 处理绑定等方法的返回数据
				String method = intent
						.getStringExtra("method");
				
				LogManager.logSysInfo("处理绑定等方法的返回数据" + method);

					if ("method_bind".equals(method)) {
						// A missing error_msg extra reads as 0 and is therefore treated as a
						// successful bind.
						int errorCode = intent.getIntExtra(
								"error_msg", 0);
						// If the content extra is missing, new String(null) throws a
						// NullPointerException, which skips the rest of the bind handling and is
						// logged by the outer catch.
						String content = new String(intent
								.getByteArrayExtra("content"));
						LogManager.logSysInfo("绑定成功-返回内容"+content);
						
						if (errorCode == 0) {
							try {
								//绑定服务并成功
								JSONObject resultJson = new JSONObject(content);
								// Expects
								// {"response_params":{"appid":..,"channel_id":..,"user_id":..}};
								// any missing key throws JSONException and triggers a capped
								// re-bind.
								JSONObject jsonObject = resultJson.getJSONObject("response_params");

								String mAppid = jsonObject.getString("appid");
								String mChannelid = jsonObject.getString("channel_id");
								String mUserid = jsonObject.getString("user_id");

								SyncPushNotification(mAppid,mChannelid,mUserid);
							} catch (JSONException e) {//异常情况需要重新注册
								LogManager.logSysInfo("JSONException 绑定失败，重新绑定");
								if(reRegCount <= 5){         //限制重新绑定的次数
								    reRegCount = reRegCount+1;
								    regBaiduApi();
								}
							}
						}else if(errorCode == 30607){
							// Error 30607 re-registers under the same retry cap; any other
							// non-zero code is only logged.
							LogManager.logSysInfo("pushb 绑定失败，重新绑定");
							if( reRegCount <= 5){//重新绑定
								reRegCount = reRegCount+1;
								regBaiduApi();
							}
						}
						LogManager.logSysInfo("baidu Bind  errorCode=" + errorCode + " " + content);
					} 

			} else if (intent
					.getAction()
					.equals(Constants.BROADCAST_OPEN_CLIENT)||Constants.BROADCAST_ASYNC_USER_SUCCESS.equalsIgnoreCase(intent.getAction())) {//打开客户端或用户同步成功
				
				LogManager.logSysInfo("收到广播------："+intent.getAction());
				
				// Registration is skipped only when both the user id and the password are empty;
				// if either one is stored, regBaiduApi runs.
				if("".equals(appPreferenceManager.getUserId(""))
						&& "".equals(appPreferenceManager.getUserPassword(""))){
					LogManager.logSysInfo("收到广播--用户信息为空，无法注册PushB----");
				}else{

					// This check only logs; regBaiduApi is called whether or not
					// SyncPushNotification already stored channel and user ids.
					if("".equals(appPreferenceManager.getString("baidu_push_channelid" )) 
							&& "".equals(appPreferenceManager.getString("baidu_push_userid" ))){
						LogManager.logSysInfo("需要注册PushB信息-------");
					}
					this.regBaiduApi();
				}
			} else if (intent.getAction().equals(
					"com.baidu.android.pushservice.action.notification.CLICK")) {
				Log.d(TAG, "intent=" + intent.toUri(0));
				LogManager.logSysInfo("通知用户点击事件处理=" + intent.toUri(0));
				
			}else if(intent.getAction().equals(Constants.BROADCAST_OPEN_PUSHB)){
				
				new GetMsgNotifyThread(context, "0", false, false).start();
			}
		} catch (Exception e) {
			LogManager.logSysInfo("pushb" + e.toString());
		}
	}

	/**
	 * 从服务器获取百度推送的API Key，并注册百度推送服务
	 */
	private void regBaiduApi() {

		// Request body for the key lookup: a fixed ecid, the stored user id as msisdn, and the
		// device IMEI.
		final ContentValues methodParams = new ContentValues();
		methodParams.put("ecid", "602937");
		methodParams.put("msisdn", appPreferenceManager.getUserId(""));
		methodParams.put("imei", Constants.imei);
		
		final String interfaceUrl = Constants.getModuleInterfaceServer(context) + Constants.PUSHB_INTERFACE_GetECParams;//获取
		
		// The response arrives asynchronously, so key storage, startWork and tagging happen after
		// regBaiduApi has returned.
		ResponseJsonClient.post(interfaceUrl, methodParams,
				false, new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							LogManager.d("onSuccess:"+jsonObject.toString());

							// getString throws if baiduapikey is absent; the catch below logs it
							// and startWork is never reached. The key is saved to preferences in
							// its received, still encrypted form.
							String baiduapikey = jsonObject.getString("baiduapikey");

								// 保存key
							appPreferenceManager.savePreference("baidu_push_apikey", baiduapikey);

							LogManager.logSysInfo(interfaceUrl + " baiduapikey=========" + 602937);
							// Only the decrypted value is passed to startWork; an empty key skips
							// both registration and tagging.
							if (!"".equals(baiduapikey)) {
								baiduapikey = SecurityUtil.desDecrypt(baiduapikey,"DES_KEY_PLACEHOLDER"); // 解密

								// 百度pushb 注册服务
								PushManager.startWork(PushMessageReceiver.this.context,
										0,
										baiduapikey);

								// 设置百度pushb 标签
								List<String> tags = new ArrayList<String>();
								// The device gets exactly one tag, the same fixed value sent as
								// ecid.
								tags.add("602937");
								PushManager.setTags(PushMessageReceiver.this.context, tags);
							}

						} catch (Exception e) {
							LogManager.logEx(e);
							LogManager.logSysInfo("Exception=="+e.toString());
						}

						// super.onSuccess runs whether or not parsing succeeded, because the
						// try/catch closes before it.
						super.onSuccess(jsonObject);
					}

					@Override
					public void onCache(String jsonObject) {
													
						super.onCache(jsonObject);
					}

				});

	}

	/**
	 * 通知消息 到状态栏
	 * 
	 * @param icon
	 * @param notifyTxt
	 */
	private void showNotification(int icon, String notifyTxt) {
		// Builds one status-bar notification that opens InboxIconUI on the inbox tab; the fixed id
		// 0 means each call replaces the previous notification.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = "新消息";

		final Intent notificationIntent = new Intent(context,
				InboxIconUI.class);
		// 跳转到收件箱
		Bundle mBundle = new Bundle();
		mBundle.putString("showtab", "inbox");
		notificationIntent.putExtras(mBundle);
		// FLAG_ACTIVITY_CLEAR_TOP closes activities above an already running InboxIconUI instead
		// of stacking another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = notifyTxt;
		// Sound plays only while App's notify state is 0 and the sound setting is on; vibration is
		// checked only inside this branch, so with sound off nothing vibrates even when vibrate is
		// enabled.
		if (mApp.getNotify_State() == 0 && manager.getSettingSoundAlert()) {
			notification.defaults = Notification.DEFAULT_SOUND;
			if(manager.getSettingVibrateAlert()){
				Vibrator mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrator pattern: wait 10 ms, vibrate 100 ms, pause 20 ms, vibrate 200 ms;
				// repeat index -1 plays it once.
				long[] pattern = {10, 100, 20, 200};           
				mVibrator.vibrate(pattern, -1);
			}
		}
		notification.setLatestEventInfo(context, title, notifyTxt, contentIntent);
		nm.notify(0, notification);
		// Setting the notify state to 1 keeps later calls silent until that state is set back to
		// 0.
		mApp.setNotify_State(1);
	}


	/**
	 * Reports the bound channel and user ids to the server together with the IMSI and the
	 * logged-in user id.
	 */
	private void SyncPushNotification(String mAppid,final String mChannelid,
			String mUserid) {
		String url = Constants.getModuleInterfaceServer(context) + Constants.PUSHB_INTERFACE_SyncPushNotification;
		ContentValues params = new ContentValues();
		params.put("platform", "a");
		params.put("Imsi", Engine.getMe(context).getImsi());
		params.put("ECECCID", "602937");
		params.put("LoginMsisdn", appPreferenceManager.getUserId(""));

		params.put("baidu_channelid", mChannelid);
		params.put("baidu_userid", mUserid);
		
		// The anonymous Response reads the ids from its own tag (this), not from the localResponse
		// it builds, so setTag has to run before execute.
		Response res = new Response() {
			@Override
			public Response parseXML(Document doc) {
				final Response localResponse = new Response();
				try {

					getDefaultNode(doc, localResponse);
					if (localResponse.isResult()) {
						if (this.getTag() != null
								&& !"".equals(this.getTag().toString())){
							// The tag joins channel id, user id and appid with commas, e.g.
							// "c1,u2,a3" saves channelid c1, userid u2, appid a3; the ids must
							// contain no commas or the indices shift.
							String[] paramList = this.getTag().toString().split(",");
							appPreferenceManager.savePreference("baidu_push_channelid", paramList[0]);
							appPreferenceManager.savePreference("baidu_push_userid", paramList[1]);
							appPreferenceManager.savePreference("baidu_push_appid", paramList[2]);
						}
					}
				} catch (Exception e) {
					LogManager.logEx(e);
					LogManager.logSysInfo("Exception==="+e.toString());
					LogManager.e(getClass(), e.toString());
				}
				// Returns localResponse as filled by getDefaultNode, even when saving the ids
				// failed.
				return localResponse;
			}
		};

        try {
        	res.setTag(mChannelid + "," + mUserid + "," +  mAppid);
			res.execute(url, params);
		} catch (Exception e) {
			LogManager.logEx(e);
			LogManager.logSysInfo("Exception==="+e.toString());
			LogManager.e(getClass(), e.toString());
		}
	}

}
