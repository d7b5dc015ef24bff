/*
 * Runs a customer-service chat screen: it loads the agent list (first from a cached JSON file,
 * then from the server), shows one tab per agent, and shows the selected agent's conversation from
 * a local database. Incoming messages come from a background polling loop in LongConnectionTask,
 * which posts each non-empty reply to the UI-thread handler; the handler parses the reply, stores
 * it and appends the rows for the current agent. Outgoing messages are saved under a generated
 * guid, shown at once, then posted; the server's reply replaces the guid with its msgid and sets
 * the status. Tabs, parsers and the polling loop share curCsId, layoutList and customerServices,
 * so the tab list must exist before messages are parsed or shown.
 */
package com.evdazo.f3.android.module.csa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.BaseFragmentActivity;
import com.evdazo.f3.android.corea.ui.MsgInput.MsgInputFragment;
import com.evdazo.f3.android.module.csa.bean.SendMsgResultBean;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.GuidCreator;
import com.evdazo.f3.android.util.ImageUtils;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602937.android.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CsMainUI extends BaseFragmentActivity implements MsgInputFragment.OnMsgListener {

	private EditText mEditTextContent;
	private ListView listView;
	private ChatMsgViewAdapter mAdapter;
	
	/**
	 * Set in initUIData; hideInputMethod uses it to close the soft keyboard.
	 */
	InputMethodManager imm;
	
	/**
	 * Static, so every instance of this activity shares this flag. A polling loop sets it true
	 * when it starts, and onDestroy sets it false, which ends a loop at its next check.
	 */
	private static boolean isRunning = false;

	/**
	 * Path of the cached agent-list JSON, built in initUIData from the image cache folder and an
	 * MD5 of the service URL plus moduleType, so each module type has its own file.
	 */
	private String sell_service_cache_path = "";
	/**
	 * In-memory copy of the cache file, filled on the first getLocalSellService call that finds
	 * the file; it stays empty if the file is missing.
	 */
	private String sell_service_local = "";

	private String contString;

	/**
	 * Last parsed server reply; several callbacks write to this one field, each overwriting the
	 * value before.
	 */
	protected JSONObject jsonResult;

	private Button curButton;
	/**
	 * One button per agent, in the same order as customerServices, with each button's id set to
	 * the agent's csid; index i in both lists refers to the same agent.
	 */
	private List<Button> layoutList;
	private LinearLayout linearLayout;
	private HorizontalScrollView scrollView;

	private ImageView ivBannerBg;

	private PreferencesManager manager;

	/**
	 * position is the selected tab's index in layoutList and customerServices, set by setTab;
	 * startX and toX are window x positions for the indicator slide.
	 */
	private int startX, toX, position;
	/**
	 * csid of the selected agent, 0 until the first setTab; the polling thread reads it on every
	 * round.
	 */
	private int curCsId;
	private int moduleType;

	private int buttonWidth;

	/**
	 * Written by the polling thread with the last reply body.
	 */
	public String line;

	/**
	 * Button chosen by the previous changeTab, from which the indicator slides.
	 */
	private Button lastButton;

	/**
	 * 长连接任务
	 */
	private LongConnectionTask longTask = null;
	/**
	 * Saved by onCreateContextMenu and read by onContextItemSelected to find the pressed row.
	 */
	AdapterView.AdapterContextMenuInfo info;

	/**
	 * Rows on screen; each adapter built here is given this same list, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<ChatMsgItem> mDataArrays = new ArrayList<ChatMsgItem>();
	private List<CustomerService> customerServices = null;

	/**
	 * The handler acts only on MAKE_LONG_CONNECTION_SUCCESS; messages with other what codes fall
	 * through its switch.
	 */
	private final static int MAKE_LONG_CONNECTION_SUCCESS = 6;
	private final static int MAKE_LONG_CONNECTION_FAIL = 9;
	private final static int MESSAGE_SIZE_PICK = 10;

	/**
	 * Load-more row, added as a non-selectable list header; it takes position 0, so message rows
	 * start at position 1.
	 */
	View headerView;
	private View headerLayout;

	private ProgressBar loadProgressBar;
	private final static int REQUEST_PICK_PICTURE = 101;
	/**
	 * File key stored by the upload thread after a picture upload.
	 */
	private String imgUrl;

	/**
	 * A Handler built with no looper binds to the thread that builds the activity, the UI thread,
	 * so parsing, saving and list updates below run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MAKE_LONG_CONNECTION_SUCCESS:
				// Every parsed message is stored in the module's table, but only those whose csid
				// matches the selected tab are shown; the others stay in the database until their
				// tab is opened.
				List<ChatMsgItem> listMsg = parseComeMessage((String) msg.obj);
				MessageManager.saveMessageToDB(CsMainUI.this, listMsg, moduleType);
				addMessageToChatList(listMsg);
				LogManager.d("GG", "服务器返回长连接结果：" + msg.obj);
				break;
			}
		}
	};

	/**
	 * Inflates the layout, reads module_type from the intent (0 when absent), wires the send,
	 * picture and load-more views to onClick, and runs initUIData before the base class setup.
	 */
	@Override
	public void initUIResource() {
		setContentView(R.layout.module_csa_csalist);

		moduleType = getIntent().getIntExtra("module_type", 0);

		sendBtn = (Button) findViewById(R.id.csa_send);
		sendBtn.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.csa_editmsg);
		listView = (ListView) findViewById(R.id.csa_listview);
		headerView = LayoutInflater.from(this).inflate(R.layout.module_csa_list_footer, null);
		// The header is added here, before initUIData calls setAdapter; older Android versions
		// reject addHeaderView after an adapter is set.
		listView.addHeaderView(headerView, null, false);
		headerLayout = headerView.findViewById(R.id.list_footer_content);
		loadProgressBar = (ProgressBar) headerView.findViewById(R.id.list_loading);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalview);

		headerLayout.setOnClickListener(this);

		ivBannerBg = (ImageView) findViewById(R.id.imageView_banner_bg);
		sendPicBtn = (Button) findViewById(R.id.csa_send_pic_btn);
		sendPicBtn.setOnClickListener(this);

		// initUIData needs the list, header, scroll view and banner views found above.
		initUIData();

		super.initUIResource();
	}

	/**
	 * Creates the module's message table, builds the cache path, attaches an adapter over the
	 * empty list, and builds tabs from the cached agent list if one exists. It then requests the
	 * list from the server, which rebuilds the tabs only if its reply differs from the cached
	 * text.
	 */
	public void initUIData() {

		try {
			DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Each moduleType gets its own message table.
			CsaDatabase.createNewsTable(moduleType, db);
			dbHelper.close();

			manager = new PreferencesManager(this);
			sell_service_cache_path = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(Constants.CSA_GET_CUSTOM_SERVICE + moduleType);
			mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
			listView.setAdapter(mAdapter);
			// The second getLocalSellService call returns the in-memory copy without reading the
			// file again.
			if (!StringUtil.isNullOrEmpty(getLocalSellService())) {
				initCustomerService(new JSONObject(getLocalSellService()));
			} else {
				// This listener hides the keyboard on each scroll state change; it is set only in
				// this branch, so it is not installed when a cached list exists.
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						hideInputMethod();
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					}
				});
			}
			// Runs whether or not a cache was found; its reply is compared with the cached text.
			getCustomerServiceFromServer();
			registerForContextMenu(listView);

		} catch (Exception e) {
			LogManager.logEx(e);
		}

	}

	/**
	 * An empty agent list only shows a toast and leaves the tabs as they were; otherwise it builds
	 * the tabs, requests offline messages and selects the first tab.
	 */
	private void initCustomerService(JSONObject jsonResult) {
		customerServices = getSellServiceKinds(jsonResult);
		if (customerServices.size() == 0) {
			showToast("暂无新信息");
		} else {
			prepareServiceKindsLayout(customerServices);
			// The request is built now, before setTab below, so it carries the csid held at this
			// moment (0 on first load); the reply is filtered against curCsId when it arrives.
			getOffLineMessageFromServer();
			// setTab needs layoutList, which prepareServiceKindsLayout has just filled.
			this.setTab(layoutList.get(0));
			// Started after setTab so curCsId already holds the first service's csid. setTab
			// starts no task while longTask is still null. A list shown before (the cached one)
			// already started a task: it is cancelled, so one loop polls.
			if (longTask != null) {
				longTask.cancel(true);
			}
			makeLongConnection();
		}
	}

	/**
	 * Appends only the messages for the selected agent and scrolls to the bottom. getCount
	 * includes the header row, so count minus 1 is the last message.
	 */
	protected void addMessageToChatList(List<ChatMsgItem> listMsg) {
		for (int i = 0; i < listMsg.size(); i++) {
			if (listMsg.get(i).getCsId() == curCsId) {
				mDataArrays.add(listMsg.get(i));
			}
		}
		mAdapter.notifyDataSetInvalidated();
		mAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * 从数据库中取出消息添加到显示列表中
	 */
	protected void addMessageToChatList() {
		// Reloads the selected agent's newest rows from the database into a new adapter. It needs
		// position from setTab to pick the agent icon.
		mDataArrays.clear();
		mDataArrays.addAll(getLocalMessageFromDB(curCsId));
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mAdapter.setIconUrl(customerServices.get(position).getIconUrl());
		listView.setAdapter(mAdapter);
		 listView.setSelection(listView.getCount()-1);
	}

	/**
	 * Requests messages left while the user was away, stores them all, and appends to the screen
	 * those for the selected agent that are not already shown.
	 */
	protected void getOffLineMessageFromServer() {
		NetController.getOffLineMessageFromServer(Integer.toString(curCsId), manager.getUserId("99999"), "0", Integer.toString(moduleType), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				try {
					jsonResult = new JSONObject(content);
					// If the reply has no "result" key, getBoolean throws; the catch below logs it
					// and no toast is shown.
					if (jsonResult != null && jsonResult.getBoolean("result")) {
						LogManager.d("GG", "离线消息结果" + content);
						List<ChatMsgItem> listMsg = parseLeaveMessage(jsonResult);
						// Everything is saved first; rows are added to the screen only if the save
						// reported success.
						boolean isSave = MessageManager.saveMessageToDB(CsMainUI.this, listMsg, moduleType);

						if (listMsg != null && listMsg.size() > 0) {
							if (isSave) {
								for (int i = 0; i < listMsg.size(); i++) {
									if (listMsg.get(i).getCsId() == curCsId) {
										// A message may already be on screen, for example after a
										// database reload, so it is added only if no shown row has
										// the same msgId.
										boolean isDuplicate = false;
										ChatMsgItem newMsg = listMsg.get(i);
										Iterator<ChatMsgItem> shown = mDataArrays.iterator();
										while (shown.hasNext()) {
											if (shown.next().getMsgId().equals(newMsg.getMsgId())) {
												isDuplicate = true;
												break;
											}
										}
										if (!isDuplicate) {
											mDataArrays.add(listMsg.get(i));
										}

									}
									// Called once per parsed message, including messages for other
									// agents.
									mAdapter.notifyDataSetChanged();
								}
								listView.setSelection(listView.getCount() - 1);
							}
						}
					} else {
						showToast("网络异常，请检查!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast("获取离线信息失败");
			}
		});

	}

	/**
	 * Fetches up to 10 rows for the agent, starting from the id MessageManager reports as the
	 * highest. A full page shows the load-more header, because older rows may exist; 7 rows hide
	 * it.
	 */
	protected List<ChatMsgItem> getLocalMessageFromDB(int csId) {
		String maxId = MessageManager.getMaxId(this, moduleType, csId);
		List<ChatMsgItem> dbListMsg = MessageManager.getMessageListFromDB(this, moduleType, csId, maxId, 10, false);
		if (dbListMsg.size() >= 10) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
		
		// Any spinner left on by loadMore is turned off here.
		loadProgressBar.setVisibility(View.GONE);
		return dbListMsg;
	}

	/**
	 * Fetches the agent list. When the reply's text differs from the cached text, ignoring case,
	 * it rebuilds the tabs and then writes the reply to the cache file.
	 */
	private void getCustomerServiceFromServer() {
		try {
			NetController.getCustomerServiceFromServer(manager.getUserId("99999"), Integer.toString(moduleType), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						jsonResult = new JSONObject(content);
						if (jsonResult != null && jsonResult.getBoolean("result")) {

							if (jsonResult.toString().equalsIgnoreCase(getLocalSellService())) {
								LogManager.d("本地与服务器一致，不需要更新");
							} else {
								LogManager.d("更新本地");
								initCustomerService(jsonResult);
								FileUtils.writeFile(jsonResult.toString(), sell_service_cache_path, "utf-8");
							}
						} else {
							showToast("网络异常，请检查!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showToast("获取客服人员失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the "info" array into CustomerService objects. csid, ecid, eccid, duty, name and
	 * ordernum are required, and a missing one throws; because the catch is outside the loop,
	 * entries before the failure are kept. For example, if the third entry lacks "name", two
	 * entries are returned. status and iconurl default to 0 and "". Returns an empty list, never
	 * null.
	 */
	protected List<CustomerService> getSellServiceKinds(JSONObject jsonResult) {
		List<CustomerService> list = new ArrayList<CustomerService>();
		JSONArray infoArr;
		try {
			infoArr = jsonResult.getJSONArray("info");
			if (infoArr.length() > 0) {
				for (int i = 0; i < infoArr.length(); i++) {
					JSONObject info = infoArr.getJSONObject(i);
					int csid = info.getInt("csid");
					String ecid = info.getString("ecid");
					String eccid = info.getString("eccid");
					String duty = info.getString("duty");
					String name = info.getString("name");
					int ordernum = info.getInt("ordernum");
					int status = info.optInt("status");
					String iconUrl = info.optString("iconurl");
					list.add(new CustomerService(csid, ecid, eccid, duty, name, ordernum, status, iconUrl));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the cache file at most once while its content is non-empty; read errors are logged,
	 * and the current in-memory value (possibly empty) is returned.
	 */
	private String getLocalSellService() {
		try {
			if (StringUtil.isNullOrEmpty(sell_service_local)) {
				if (new File(sell_service_cache_path).exists()) {
					sell_service_local = FileUtils.readFile(sell_service_cache_path, "utf-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sell_service_local;
	}

	/**
	 * Needs a focused view with a window token; without one the keyboard is left as it is.
	 */
	private void hideInputMethod() {
		View focusView = CsMainUI.this.getCurrentFocus();
		if (focusView != null && focusView.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * If menuInfo is not adapter menu info, the cast fails and no items are added. The item ids 0,
	 * 1 and 2 match the cases in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		menu.setHeaderTitle(getString(R.string.plz_select));
		menu.add(Menu.NONE, 0, 0, "删除消息");
		menu.add(Menu.NONE, 1, 0, "复制内容");
		menu.add(Menu.NONE, 2, 0, "重新发送");
	}

	/**
	 * The suppression covers android.text.ClipboardManager, the older clipboard class.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			ChatMsgItem message;
			// Subtracts the header row: the first message row is position 1, so index 0.
			int index = info.position - 1;
			switch (item.getItemId()) {
			case 0:
				// The row leaves the screen only after the database delete succeeds.
				message = mDataArrays.get(index);
				boolean result = MessageManager.deleteMsgFromDBById(this, message.getId(), moduleType);
				if (result) {
					mDataArrays.remove(index);
					mAdapter.notifyDataSetChanged();
					showToast("删除消息成功");
				} else {
					showToast("删除消息失败");
				}

				return true;
			case 1:
				message = mDataArrays.get(index);

				String content = message.getMsgStr();
				ClipboardManager clip = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(content); // 复制
				showToast("复制成功");
				return true;
			case 2:
				message = mDataArrays.get(index);
				resendMessageToServer(message);
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shows the row as pending (status 0), then sends it again using its current msgId as the
	 * guid, so the reply updates the same row through updateMsgIdInList.
	 */
	private void resendMessageToServer(ChatMsgItem message) {
		message.setStatus(0);
		mAdapter.notifyDataSetChanged();
		sendMsgToServer(message.getMsgStr(), message.getMsgId());
	}

	/**
	 * Matches by view id; each tab's id is its agent's csid.
	 */
	private boolean isClickTopBarView(View v) {
		if (layoutList != null && layoutList.size() > 0) {
			int index = 0;
			for (; index < layoutList.size(); index++) {
				if (layoutList.get(index).getId() == v.getId()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds the request body and starts a new polling task, storing it in longTask. The loop
	 * writes curCsId into CSID on each round, so the value put here is soon replaced.
	 */
	private void makeLongConnection() {
		try {
			JSONObject jsonPush = new JSONObject();
			jsonPush.put("conId", 0);
			jsonPush.put("ECID", "602937");
			jsonPush.put("IMEI", Constants.imei);
			jsonPush.put("Msisdn", manager.getUserId("9999"));
			jsonPush.put("CSID", curCsId);
			LogManager.d("GG", "长连接请求数据：" + jsonPush.toString());
			longTask = new LongConnectionTask();
			longTask.execute(jsonPush);
		} catch (Exception e) {

		}

	}

	/**
	 * 向服务器发送命令，cmd 为 confirm 时附带消息编号
	 */
	protected void notifyServer(List<ChatMsgItem> listMsg, String cmd) {
		// Sends cmd to the server; only for "confirm" with a non-empty list does it add "message",
		// the msgIds joined by commas. For ids a, b and c that is "a,b,c", and for one id just
		// "a".
		try {
			JSONObject json = new JSONObject();
			json.put("ECID", "602937");
			json.put("IMEI", Constants.imei);
			json.put("Msisdn", manager.getUserId("9999"));
			json.put("cmd", cmd);
			// A null cmd throws here; the outer catch logs it and nothing is sent.
			if (listMsg != null && listMsg.size() > 0 && cmd.equals("confirm")) {
				String message = "";
				if (listMsg.size() > 1) {
					for (int i = 0; i < listMsg.size() - 1; i++) {
						message = message + listMsg.get(i).getMsgId() + ",";
					}
					message = message + listMsg.get(listMsg.size() - 1).getMsgId();
				} else {
					message = message + listMsg.get(0).getMsgId();
				}
				json.put("message", message);
			}

			LogManager.d("GG", "接收消息确认：" + json.toString());

			NotifyTransTask notifyTask = new NotifyTransTask();
			notifyTask.execute(new CallBack() {

				@Override
				public void doCallBack(Object result) {
					try {
						// The callback's result is cast to JSONObject; a failed cast is caught and
						// logged.
						jsonResult = (JSONObject) result;
						if (jsonResult != null && jsonResult.getBoolean("result")) {
							LogManager.d("GG", "消息确认返回结果：" + result.toString());
							parseConfirmMessage(jsonResult);
						} else {
							showToast("确认消息失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, json, moduleType);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tab buttons are checked first, then send, load-more and picture.
	 */
	@Override
	public void onClick(View v) {
		if (isClickTopBarView(v)) {
			setTab((Button) v);
		} else if (v == sendBtn) {
			contString = mEditTextContent.getText().toString();
			hideInputMethod();
			createNewMsg(contString);
		} else if (headerLayout == v) {
			loadMore();
		} else if (sendPicBtn == v) {
			pickPic();
		}
	}

	private boolean isUploadImg;
	private Button sendBtn;
	private Button sendPicBtn;

	/**
	 * Opens a chooser for any image; the choice returns to onActivityResult under
	 * REQUEST_PICK_PICTURE.
	 */
	private void pickPic() {
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		// 使用Intent.ACTION_GET_CONTENT这个Action
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 取得相片后返回到本画面
		startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_PICTURE);

	}

	/**
	 * Finds the smallest numeric id among the shown rows and loads up to 10 rows from before it,
	 * putting them at the top. For shown ids 41, 42 and 45, strId is "41". With no rows, or with
	 * non-numeric ids, an exception is caught and the spinner stays visible.
	 */
	private void loadMore() {
		try {
			loadProgressBar.setVisibility(View.VISIBLE);
			String strId = mDataArrays.get(0).getId();
			for (int i = 1; i < mDataArrays.size(); i++) {
				if (Integer.parseInt(strId) > Integer.parseInt(mDataArrays.get(i).getId())) {
					strId = mDataArrays.get(i).getId();
				}
			}
			List<ChatMsgItem> listMsg = MessageManager.getMessageListFromDB(this, moduleType, curCsId, strId, 10, true);
			mDataArrays.addAll(0, listMsg);
			mAdapter.notifyDataSetChanged();

			// Fewer than 10 rows means the oldest row has been reached, so the header is hidden.
			if (listMsg.size() < 10) {
				headerLayout.setVisibility(View.GONE);
			} else {
				headerLayout.setVisibility(View.VISIBLE);
			}

			
			
			loadProgressBar.setVisibility(View.GONE);

			// Position 0 is the header, so with 10 rows loaded, position 10 is the last of them,
			// just above the rows that were shown before.
			listView.setSelection(listMsg.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据发送消息返回的guid，在数据库中修改响应消息的msgId和状态
	 * 
	 * @param msgId
	 * @param guid
	 * @param status
	 */
	private boolean updateMsgIdAndStatusByGuid(final String msgId, final String guid, int status) {
		// The database is updated first; the on-screen row is updated whatever the database
		// result.
		boolean isSuccess = MessageManager.updateMsgIdAndStatusByGuid(CsMainUI.this, moduleType, msgId, guid, status);
		updateMsgIdInList(msgId, guid, status);
		if (isSuccess) {
			LogManager.d("YY", "我更新了");
		} else {
			LogManager.d("YY", "我没更新");
			LogManager.d("YY", "更新数据库此msgId失败");
		}
		return isSuccess;
	}

	/**
	 * 当从服务器收到消息响应后，更新消息列表中的该消息msgId msgkey=guid
	 */
	private void updateMsgIdInList(String msgId, String guid, int status) {
		// Searches from the bottom, where new rows sit, and updates the first row whose msgId
		// equals the guid. Status 1 marks success and -1 failure, as sendMsgToServer passes them.
		for (int i = mDataArrays.size() - 1; i >= 0; i--) {
			if (mDataArrays.get(i).getMsgId().equals(guid)) {
				mDataArrays.get(i).setMsgId(msgId);
				mDataArrays.get(i).setStatus(status);
				LogManager.d("YY", guid + " 替换为 " + mDataArrays.get(i).getMsgId());
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 解析服务器返回的长连接消息
	 * 
	 * @param line
	 * @return
	 */
	protected List<ChatMsgItem> parseComeMessage(String line) {
		// Returns an empty list for null input, bad JSON, a false result or a missing "info". A
		// missing key partway through keeps the earlier items. Each agent's name is taken from the
		// tab whose id equals csid, at the same index in customerServices; with no match the name
		// is left unset.
		String addtime;
		String message;
		String msgid;
		List<ChatMsgItem> listMsg = new ArrayList<ChatMsgItem>();
		if (line != null) {
			try {
				JSONObject jsonResult = new JSONObject(line);
				if (jsonResult != null && jsonResult.getBoolean("result")) {
					JSONArray infoArr = jsonResult.getJSONArray("info");

					if (infoArr.length() > 0) {
						for (int i = 0; i < infoArr.length(); i++) {
							JSONObject info = infoArr.getJSONObject(i);
							int conid = info.getInt("conid");
							message = info.getString("message");
							int csid = info.getInt("csid");
							msgid = info.getString("msgid");
							addtime = info.getString("addtime");
							ChatMsgItem chatMsgItem = new ChatMsgItem();
							chatMsgItem.setComMeg(true);
							chatMsgItem.setConId(conid);
							chatMsgItem.setCsId(csid);
							chatMsgItem.setMsgId(msgid);
							chatMsgItem.setMsgStr(message);
							chatMsgItem.setMsgType(0);
							chatMsgItem.setAddTime(addtime);

							int index = 0;
							for (; index < layoutList.size(); index++) {
								if (layoutList.get(index).getId() == csid) {
									chatMsgItem.setName(customerServices.get(index).getName());
									break;
								}
							}

							listMsg.add(chatMsgItem);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return listMsg;
	}

	/**
	 * Shows the server's "notice" text; if it is missing, the exception is caught and logged.
	 */
	protected void parseConfirmMessage(JSONObject jsonResult) {
		try {
			showToast(jsonResult.getString("notice"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads time as milliseconds since the epoch and formats it in the default time zone; for
	 * example, "0" gives 1970-01-01 00:00 under UTC.
	 */
	private String getDate(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(new Date(Long.parseLong(time)));
	}

	/**
	 * Like parseComeMessage, but a missing "info" gives an empty list through optJSONArray, conId
	 * is 0, and msgType is left unset.
	 */
	protected List<ChatMsgItem> parseLeaveMessage(JSONObject jsonResult) {

		List<ChatMsgItem> listMsg = null;
		try {
			JSONArray infoArr = jsonResult.optJSONArray("info");
			listMsg = new ArrayList<ChatMsgItem>();
			if (infoArr != null && infoArr.length() > 0) {
				for (int i = 0; i < infoArr.length(); i++) {
					JSONObject info = infoArr.getJSONObject(i);
					String message = info.getString("message");
					int csid = info.getInt("csid");
					String addtime = info.getString("addtime");
					String msgId = info.getString("msgid");

					ChatMsgItem chatMsgItem = new ChatMsgItem();
					chatMsgItem.setComMeg(true);
					chatMsgItem.setConId(0);
					chatMsgItem.setCsId(csid);
					chatMsgItem.setMsgId(msgId);
					chatMsgItem.setMsgStr(message);

					chatMsgItem.setAddTime(addtime);

					int index = 0;
					for (; index < layoutList.size(); index++) {
						if (layoutList.get(index).getId() == csid) {
							chatMsgItem.setName(customerServices.get(index).getName());
							LogManager.d("RR", "j== " + index);
							LogManager.d("RR", customerServices.get(index).getName());
							LogManager.d("GG", "服务人员名字：" + chatMsgItem.getName());
							break;
						}
					}

					listMsg.add(chatMsgItem);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listMsg;
	}

	/**
	 * Rebuilds the tab strip. The scroll view and banner show only when there is more than one
	 * agent. get(0) needs a non-empty list, which initCustomerService ensures.
	 */
	protected void prepareServiceKindsLayout(List<CustomerService> customerServices) {
		if (customerServices != null && customerServices.size() > 1) {
			scrollView.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.GONE);
		}
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);
		linearLayout = (LinearLayout) findViewById(R.id.service_kind_bg);
		linearLayout.removeAllViews();

		layoutList = new ArrayList<Button>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 45));
		params.gravity = Gravity.CENTER_VERTICAL;
		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		int maxDutyLength = customerServices.get(0).getDuty().length();
		if (customerServices.size() > 1) {
			ivBannerBg.setVisibility(View.VISIBLE);
		}

		for (int i = 1; i < customerServices.size(); i++) {
			if (customerServices.get(i).getDuty().length() > maxDutyLength) {
				maxDutyLength = customerServices.get(i).getDuty().length();
			}
		}

		int textsize = ScreenUtils.dip2px(this, 20);

		// Example, with 20dip at 40px: 3 agents whose longest duty has 4 characters give
		// (4+1)*3*40 = 600. On a 1080px screen that fits, so each tab is 1080/3 = 360px; 8 agents
		// give 1600, so each tab is 5*40 = 200px and the strip scrolls.
		int defaultButtonwidth = (maxDutyLength + 1) * customerServices.size() * textsize;
		for (int i = 0; i < customerServices.size(); i++) {
			Button bt = new Button(this);
			// The button id is the agent's csid; tab clicks, setTab and both parsers rely on this.
			bt.setId(customerServices.get(i).getCsId());
			bt.setTextColor(getResources().getColor(R.color.global_dark_gray));
			bt.setTextSize(14);
			bt.setSingleLine(true);
			bt.setLayoutParams(centerParams);
			bt.setText(customerServices.get(i).getDuty());
			bt.setLayoutParams(params);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bt.setBackground(null);
			} else {
				bt.setBackgroundDrawable(null);
			}

			bt.setOnClickListener(this);

			if (defaultButtonwidth < screenWidth) {
				buttonWidth = screenWidth / customerServices.size();
			} else {
				buttonWidth = (maxDutyLength + 1) * textsize;
			}
			// The indicator is one tab wide.
			setDownLineWidth(buttonWidth);
			bt.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, screenHeight - 10));
			linearLayout.addView(bt);

			layoutList.add(bt);
		}
		linearLayout.invalidate();

	}

	/**
	 * Writes the list to this module's table through MessageManager and returns its result.
	 */
	protected boolean saveMessageToDB(List<ChatMsgItem> listMsg) {
		return MessageManager.saveMessageToDB(CsMainUI.this, listMsg, moduleType);
	}

	/**
	 * Sets the indicator image's width in pixels.
	 */
	private void setDownLineWidth(int width) {
		ViewGroup.LayoutParams lp = ivBannerBg.getLayoutParams();
		lp.width = width;
		ivBannerBg.setLayoutParams(lp);
	}

	/**
	 * Empty input shows a prompt and nothing else. Otherwise the message is saved, shown as
	 * pending (status 0) and posted, keyed by the new guid.
	 */
	private void createNewMsg(String msg) {

		GuidCreator creator = new GuidCreator();
		String strGuid = creator.createNewGuid(2);// 消息guid，用于消息确认，应为全局唯一标示

		if (msg.length() > 0) {
			try {

				ChatMsgItem chatMsgItem = new ChatMsgItem();
				chatMsgItem.setCsId(curCsId);
				chatMsgItem.setMsgType(0);
				chatMsgItem.setMsgStr(msg);
				chatMsgItem.setName("我");
				chatMsgItem.setComMeg(false);
				chatMsgItem.setAddTime(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
				chatMsgItem.setMsgId(strGuid);
				chatMsgItem.setConId(0);
				chatMsgItem.setStatus(0);
				mEditTextContent.setText("");

				List<ChatMsgItem> listMsg = new ArrayList<ChatMsgItem>();
				listMsg.add(chatMsgItem);

				// Saved before sending, so the reply handler can find the database row by its
				// guid.
				saveMessageToDB(listMsg);
				addMessageToChatList(listMsg);

				sendMsgToServer(msg, strGuid);

			} catch (Exception e) {
				e.printStackTrace();
				showToast("发送消息失败, 请稍后重试");
			}
		} else {
			showToast("请输入您的问题");
		}
	}

	/**
	 * On a true result the row takes the server msgid with status 1. On a false result or an
	 * unreadable reply it keeps the guid as its msgId, with status -1, which lets a resend reuse
	 * it.
	 */
	private void sendMsgToServer(String msg, final String strGuid) {

		LogManager.d("GG", "send msg to server:" + msg);
		NetController.sendMsgToServer(manager.getUserId("99999"), Integer.toString(curCsId), msg, strGuid, Integer.toString(moduleType), new com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LogManager.d("SendMsgToServer", "result: " + result);
				try {
					// If fastjson returns null, reading bean.result throws, and the catch marks
					// the message failed.
					SendMsgResultBean bean = JSON.parseObject(result, SendMsgResultBean.class);
					if (bean.result) {
						updateMsgIdAndStatusByGuid(bean.msgid, strGuid, 1);
					} else {
						updateMsgIdAndStatusByGuid(strGuid, strGuid, -1);
					}
				} catch (Exception e) {
					updateMsgIdAndStatusByGuid(strGuid, strGuid, -1);
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Does nothing for the tab already selected. On the first call longTask is null, so no task
	 * starts here; initCustomerService starts it.
	 */
	private void setTab(Button button) {
		if (curButton != null && curButton.getId() == button.getId()) {
			return;
		}
		curButton = button;

		if (curCsId != button.getId()) {
			// cancel(true) interrupts the old loop, which exits when its sleep is interrupted; a
			// new task starts only if the cancel succeeded.
			if ((longTask != null) && (longTask.cancel(true))) {
				LogManager.d("cacel old task success, start new ");
				makeLongConnection();
			} else {
				LogManager.d("cacel old task fail");
			}
		}

		curCsId = button.getId();

		position = 0;
		for (int i = 0; i < layoutList.size(); i++) {
			if (layoutList.get(i) == button) {
				layoutList.get(i).setBackgroundDrawable(null);
				layoutList.get(i).setTextColor(getResources().getColor(R.color.global_black));
				position = i;
			} else {
				layoutList.get(i).setBackgroundDrawable(null);
				layoutList.get(i).setTextColor(getResources().getColor(R.color.global_dark_gray));
			}
		}
		int locations[] = new int[2];
		button.getLocationOnScreen(locations);
		int x = locations[0];

		int locations2[] = new int[2];
		scrollView.getLocationOnScreen(locations2);
		int y = locations2[1];

		// Brings a clipped tab into view. Example: on a 1080px screen, a 200px tab at x=1000 ends
		// at 1200, so the view scrolls right by 120; a tab starting left of 10px scrolls left by
		// one tab width.
		if ((button.getWidth() + x) > screenWidth) {
			scrollView.scrollTo(scrollView.getScrollX() - (screenWidth - button.getWidth() - x), y);
		} else if (x < 10) {
			scrollView.scrollTo(scrollView.getScrollX() - button.getWidth(), y);
		}
		// changeTab moves the indicator; the no-argument addMessageToChatList then loads the new
		// agent's rows.
		changeTab(curCsId);
		addMessageToChatList();
	}

	/**
	 * Slides the indicator from the last selected button to the one with this csid. Adding the
	 * scroll offset turns window x positions into positions within the strip. The first time, it
	 * slides from 0.
	 */
	private void changeTab(int curTabFlag) {

		try {
			curCsId = curTabFlag;
			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				Button currentButton = (Button) linearLayout.getChildAt(i);
				if (currentButton.getId() == curTabFlag) {
					int[] location = new int[2];
					if (lastButton != null) {
						currentButton.getLocationInWindow(location);
						toX = location[0];
						int[] location2 = new int[2];
						lastButton.getLocationInWindow(location2);
						startX = location2[0];
						Log.d("touch", "startX:" + startX + "   toX:" + toX);
						MoveBg.moveBackBg(ivBannerBg, startX + scrollView.getScrollX(), toX + scrollView.getScrollX(), 0, 0);
					} else {
						currentButton.getLocationInWindow(location);
						toX = location[0];
						MoveBg.moveBackBg(ivBannerBg, 0, toX, 0, 0);

					}
					lastButton = currentButton;
					scrollView.invalidate();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Polling loop. Each round builds a client with 60-second connect and read timeouts, adds an
	 * Md5Verify query parameter computed from the body, posts the body, reads the whole reply,
	 * hands it to the handler, shuts the client down and waits one second. An exception in one
	 * round is dropped, and the loop goes on until isRunning is false or its sleep is interrupted.
	 */
	private class LongConnectionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {

			JSONObject jsonPush = (JSONObject) params[0];
			isRunning = true;
			while (isRunning) {
				try {

					// Reading curCsId on each round makes a tab change apply to the next request.
					jsonPush.put("CSID", curCsId);
					BasicHttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 60000; // 连接超时
					int timeoutSocket = 60000; // 读取响应超时
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
					String verifyParam = "Md5Verify=" + Response.getVerify(jsonPush);
					String url = Constants.GetCsaUrl(Constants.CSA_PUSH_MESSAGE, moduleType);
					if (url.contains("?")) {
						url += "&" + verifyParam;
					} else {
						url += "?" + verifyParam;
					}
					// sendPost returns null on any failure; that round then only waits and tries
					// again.
					HttpResponse response = sendPost(httpclient, url, jsonPush.toString());
					if (response != null) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						try {
							BufferedReader reader = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String readLine;
							while ((readLine = reader.readLine()) != null) {
								// Lines are joined with no separator, so the reply is handled as
								// one string.
								sb.append(readLine);
							}
							// The reply travels in the Message, so a later reply cannot replace it
							// before the handler runs on the UI thread.
							line = sb.toString();
							if (!line.equals("")) {
								handler.obtainMessage(MAKE_LONG_CONNECTION_SUCCESS, line).sendToTarget();
							} else {
								handler.sendEmptyMessage(MAKE_LONG_CONNECTION_FAIL);
							}

						} catch (IOException e) {
						} finally {
							is.close();
						}
					}
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
				}
				try {
					// The one-second pause spaces the rounds, and it is where an interrupt from
					// cancel(true) ends the loop.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
			return null;
		}
	}

	/**
	 * Cancels the polling task and clears the shared flag so the loop stops.
	 */
	@Override
	protected void onDestroy() {
		if (longTask != null) {
			longTask.cancel(true);
		}

		isRunning = false;
		super.onDestroy();
	}

	/**
	 * For a picked image, reads its file path from the DATA column, decodes it with bounds 720 by
	 * 720, compresses it to JPEG at quality 80 and uploads it on a new thread. An empty cursor
	 * makes getString throw, which shows the reload toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_PICTURE:
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(mImageCaptureUri, proj, // Which
																				// columns
																				// to
																				// return
								null, // WHERE clause; which rows to return (all
										// rows)
								null, // WHERE clause selection arguments (none)
								null);
						int col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String sImage = cursor.getString(col);
						Bitmap mBitmap = ImageUtils.decode(sImage, 720, 720);

						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
						byte[] fileData = bs.toByteArray();

						UploadImgTask task = new UploadImgTask(fileData);
						task.start();
					} catch (OutOfMemoryError e) {
						showToast("图片太大，请选择小图片");
						e.printStackTrace();
					} catch (Exception e) {
						showToast("载入图片失败，请重新选择");
						e.printStackTrace();
					}
				}
				break;
			default:
				LogManager.d(CsMainUI.class, "onActivity result: un handler request code " + requestCode);
			}
		}
	}

	/**
	 * Text sent from MsgInputFragment follows the same path as the send button.
	 */
	@Override
	public void onSend(String content) {
		this.contString = content;
		createNewMsg(content);

	}

	@Override
	public void onSend(String content, String[] files) {

	}

	/**
	 * Posts postData as UTF-8 text and returns the response, or null if any exception occurs.
	 */
	private static HttpResponse sendPost(DefaultHttpClient httpclient, String url, String postData) {
		HttpResponse response = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "charset=UTF-8");
			httpPost.setEntity(new StringEntity(postData, "UTF-8"));
			response = httpclient.execute(httpPost);

		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * Uploads one compressed image on its own thread.
	 */
	private class UploadImgTask extends Thread {
		byte[] data;

		UploadImgTask(byte[] data) {
			this.data = data;
		}

		protected void onPreExecute() {
			isUploadImg = true;
		}

		/**
		 * onPostExecute is called at the end of run, so it also runs on this upload thread; a
		 * failed request passes null, which leaves imgUrl unchanged.
		 */
		@Override
		public void run() {
			Object result = null;
			try {
				String url = "http://upload.example/csa/ClientUploadImages.ashx?" + "pictype=jpg";
				Response response = new Response();
				result = response.execute(url, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			onPostExecute(result);
		}

		protected void onPostExecute(Object result) {
			if (result != null) {
				// The upload result is cast to JSONObject, and its "FileKey" becomes imgUrl.
				JSONObject content = (JSONObject) result;
				try {
					imgUrl = content.getString("FileKey");
					LogManager.d(CsMainUI.class, "upload pic finish, Img url= " + imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
