/*
 * Central holder for the client's shared values: status and type codes, broadcast action strings,
 * UDP command codes, folders on external storage and server endpoint URLs. It also keeps some
 * mutable static state that other code reads directly. The two server getters resolve a base URL
 * the first time they are called, from preferences or a ClientConfig default, and cache it in a
 * static field. InitValue loads login and UDP settings from preferences into the statics and fills
 * that cache. The update-flag methods keep an in-memory list of activity-and-id keys, so a screen
 * can be marked once and checked later by any caller.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//内容接口的地址
public class Constants {
	public static final int platform =5;
	/**
	 * The prefix and suffix are joined with no dot between them, so any receiver must register the
	 * joined string exactly as it is built here.
	 */
	public static final String BROADCAST_GET_MSGTYPE_SUCCESS="com.evdazo.tt.ec602937"
			+ "broadcast_get_msgtype_success";
	public static final String BROADCAST_PUSHB_GET_MSGTYPE_SUCCESS="com.evdazo.tt.ec602937"
			+ ".pushb.broadcast_get_msgtype_success";
	//版块状态:开启
	public static final int MSGTYPE_STATUS_OPEN=0;
	//版块状态:掩蔽
	public static final int MSGTYPE_STATUS_BLOCK=1;
	//版块状态:删除
	public static final int MSGTYPE_STATUS_DELETE=2;
	//版块类型:所有版块
	public static final int COMPANYTYPE_ALL=0;
	//版块类型:F3企业
	public static final int COMPANYTYPE_COMPANY=1;
	//版块类型:F3个人
	public static final int COMPANYTYPE_PERSONAL=2;
	//列表类型:列表
	public static final int LIST_VIEW_TYPE_LIST=0;	
	//列表类型:图标
	public static final int LIST_VIEW_TYPE_ICON=1;
	//应用状态:未获取
	public static final int COMPANY_APP_STATUS_NO_GET=0;
	//应用状态:已经获取
	public static final int COMPANY_APP_STATUS_GOT=10;
	//注册类型:强制登陆
	public static final int REGISTER_TYPE_FORCE=1;
	//注册类型:建议登陆
	public static final int REGISTER_TYPE_ADVICE=2;
	//注册类型:虚拟
	public static final int REGISTER_TYPE_VIRTUAL=3;
	//注册状态:非法
	public static final int REGISTER_STATUS_INVALID=0;
	//注册状态:虚拟
	public static final int REGISTER_STATUS_VIRTUAL=1;
	//注册状态:完成
	public static final int REGISTER_STATUS_SUCCESS=9;
	public static final String JOIN_CIRCLE="JoinCircles";
	public static final String QUIT_CIRCLE="QuitCircle";
	
	public static final int InnerPhone=10;//默认号码
	
	public static final int SETTING_ITEM_RECOMMEND=10;
	public static final int SETTING_ITEM_SUGGEST=20;
	public static final int SETTING_ITEM_UPDATE=30;
	public static final int SETTING_ITEM_HELP=40;
	public static final int SETTING_ITEM_ABOUT=50;
	public static final String NativeTypeWeibo = "1";
	public static final int MSG_EDIT_TYPE_NEW=0;//新建
	public static final int MSG_EDIT_TYPE_DRAFT=1;//草稿
	public static final int MSG_EDIT_TYPE_REPLY=2;//回复
	public static final int MSG_EDIT_TYPE_VIEW=3;//浏览
	public static final int MSG_EDIT_TYPE_FORWARD=4;//转发

	/**
	 * These codes do not rise in the order the messages progress: SEND_READED (45) is above
	 * SEND_FAIL (40). Any ordering comparison on these numbers has to allow for that.
	 */
	public static final int MSG_STATUS_WRITING=10;//新建(正在写信)
	public static final int MSG_STATUS_SENDING=20;//正在发送
	public static final int MSG_STATUS_SEND_DONE=30;//发送完成
	public static final int MSG_STATUS_SEND_ARRIVED=35;//服务器到达
	public static final int MSG_STATUS_SEND_READED=45;//服务器已读
	public static final int MSG_STATUS_SEND_FAIL=40;//发送失败
	public static final int MSG_STATUS_DOWNLOADING=50;//正在下载
	public static final int MSG_STATUS_DOWNLOAD_FAIL=60;//下载失败
	public static final int MSG_STATUS_DOWNLOAD_DONE_ERROR=70;//下载完成，内容错误

	public static final int MSG_STATUS_DOWNLOAD_DONE=80;//下载完成
	public static final int MSG_STATUS_READED=90;//已经阅读

	/**
	 * The fields of this nested class are set when the nested class is first used, not when
	 * Constants loads. They read whatever domainUrl holds at that moment, and the value is then
	 * fixed because the fields are final.
	 */
	public static class getPicA{
		public static final String module_pica_INTERFACE_SERVER = domainUrl
				+ "pica/";
		public static final String GET_PICA_CATAGORY_PATH = module_pica_INTERFACE_SERVER
				+ "GetCategory";

		public static final String GET_PICA_LIST_PATH = module_pica_INTERFACE_SERVER
				+ "GetList";

		public static final String GET_PICA_DETAIL_PATH = module_pica_INTERFACE_SERVER
				+ "GetDetailList";

		public static final String GET_PICA_ADDCOUNT_PATH = module_pica_INTERFACE_SERVER
				+ "AddCount";

	}
	
	/**
	 * Like getPicA, this builds its URLs from domainUrl when the nested class is first
	 * initialised, and keeps that value from then on.
	 */
	public static class getNewsB{
		public static final String module_newsb_INTERFACE_SERVER = domainUrl
				+ "newsb/";
		
		public static final String GET_NEWSB_CATAGORY_PATH = module_newsb_INTERFACE_SERVER
				+ "GetCatagory";
		
		public static final String GET_NEWSB_CAROUSEL_PATH = module_newsb_INTERFACE_SERVER
				+ "GetCarousel";
		
		public static final String GET_NEWSB_LIST_PATH = module_newsb_INTERFACE_SERVER
				+ "GetNewsListByPage";
		
		public static final String GET_NEWSB_CONTENT_PATH = module_newsb_INTERFACE_SERVER
				+ "GetNewsContent";
	}

	/**
	 * Interface fields are implicitly public static final. These URLs use their own fixed host
	 * instead of domainUrl, so changing domainUrl or the server caches does not affect them.
	 */
	public interface Usercentre {
		String base = "http://wxwap.portal.example/";
		String getCaptcha = base + "getCaptcha.action";
	}


	/**
	 * This takes its root from a literal host, so it is independent of the cached server fields.
	 * The category URL ends in "?" so callers can append query parameters directly.
	 */
	public interface Videoc {
		String MODULE_VIDEOC_ROOT = "http://wxwap.portal.example/";
		String MODULE_VIDEOC_CATEGORY = MODULE_VIDEOC_ROOT
				+ "video/category!list.action?";
		String MODULE_VIDEOC_DETAIL = MODULE_VIDEOC_ROOT+"video!getVideoDetail.action";
		String HOME= MODULE_VIDEOC_ROOT +"video/video!listLayOut.action";
		}
	/**
	 * Mutable shared state with no default other than 0. It is read and written by code outside
	 * this class.
	 */
	public static int loginType;
	public static final int DELETE_MSG_HOW_DATE=15;
	public static final int DELETE_MSG_HOW_RECORDS=100;
	public static final int TT_UDP_DETECT_INNERVAL=30;
	public static final int TT_UDP_DELAYTIME=10;
	public static final int TT_UDP_LOGIN_INTERVAL=20;
	public static final int TT_UDPCOMMAND_BIND=1;//登录
	public static final int TT_UDPCOMMAND_UNBIND=2;//注销
	public static final int TT_UDPCOMMAND_RECEIVE_MSG=3;//接收消息
	public static final int TT_UDPCOMMAND_ACTIVE=5;//心跳
	/**
	 * Each response code is its command code with the high bit set: 0x80000001 is 1 | 0x80000000.
	 * As a Java int these are negative; for example 0x80000001 equals -2147483647. Compare them as
	 * ints, and mask to unsigned only if they are read as a long.
	 */
	public static final int TT_UDPCOMMAND_BIND_RESP=0x80000001;//登录响应
	public static final int TT_UDPCOMMAND_UNBIND_RESP=0x80000002;//注销响应
	public static final int TT_UDPCOMMAND_RECEIVE_MSG_RESP=0x80000003;//接收消息响应
	public static final int TT_UDPCOMMAND_ACTIVE_RESP=0x80000005;//心跳响应
	public static final int TT_UDPMSG_FORMAT_MESGRES=2;	
	public static final int TT_UDPMSG_FORMAT_IPPUSH=3;
	/**
	 * These action strings are concatenated at compile time into constants. Senders and receivers
	 * match them as exact strings.
	 */
	public static final String TT_BROADCAST_ACTION_RECEIVENMS = "com.evdazo.tt.ec602937."
			+ "android.braodcast_action_receive_msg";
	public static final String BROADCAST_OPEN_CLIENT = "com.evdazo.tt.ec602937."
			+ "android.braodcast_action_open_client";
	public static final String UDP_BROADCAST_ACTION_RECEIVENMS = "com.evdazo.tt.ec602937."
			+ "udp_braodcast_action_receivenms";
	public static final String BROADCAST_RECEIVED_NEW_MESSAGE = "com.evdazo.tt.ec602937."
			+ "android.braodcast_action_received_new_message";
	public static final String BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE = "com.evdazo.tt.ec602937."
			+ "android.braodcast_pushb_action_received_new_message";
	public static final String BROADCAST_PUSHB_ACTION_RECEIVENMS = "com.evdazo.tt.ec602937."
			+ "android.braodcast_pushb_action_receive_msg";
	public static final String UDP_BROADCAST_ACTION_BIND = "com.evdazo.tt.ec602937."
			+ "udp_braodcast_action_bind";
	public static final String UDP_BROADCAST_ACTION_BIND_RESP = "com.evdazo.tt.ec602937."
			+ "udp_braodcast_action_bind_resp";
	public static final String UDP_BROADCAST_ACTION_ACTIVE_ESP = "com.evdazo.tt.ec602937."
			+ "udp_braodcast_action_active_resp";
	public static final String BROADCAST_CREATED_ACTIVITY = "com.evdazo.tt.ec602937."
			+ "BROADCAST_CREATED_ACTIVITY";

	public static final String TT_BROADCAST_ACTION_SEND_MSG_DONE = "com.evdazo.tt.ec602937."
			+ "android.braodcast_action_send_msg_done";
	public static final String TT_BROADCAST_ACTION_SEND_MSG_FAIL = "com.evdazo.tt.ec602937."
			+ "android.braodcast_action_send_msg_fail";
	// 发送收取消息页面的F3
	public static final String BROADCAST_REFRESH_INBOX_LIST = "com.evdazo.tt.ec602937."
			+ "REFRESH_INBOX_LIST";
	public static final String BROADCAST_REFRESH_INBOX_LIST_BYUSER = "com.evdazo.tt.ec602937."
			+ "refresh_inbox_list_byuser";
	public static final String BROADCAST_PUSHB_REFRESH_INBOX_LIST = "com.evdazo.tt.ec602937."
			+ "pushb.refresh_inbox_list";
	//按用户刷新收件箱
	public static final String BROADCAST_PUSHB_REFRESH_INBOX_LIST_BYUSER = "com.evdazo.tt.ec602937."
			+ "pushb.refresh_inbox_list_byuser";
	// 发送收取消息页面的进度
	public static final String BROADCAST_REFRESH_INBOX_PROGRESS = "com.evdazo.tt.ec602937."
			+ "REFRESH_INBOX_PROGRESS";
	public static final String BROADCAST_PUSHB_REFRESH_INBOX_PROGRESS = "com.evdazo.tt.ec602937."
			+ "pushb.refresh_inbox_progress";
	// 发件箱F3
	public static final String BROADCAST_REFRESH_OUTBOX_LIST = "com.evdazo.tt.ec602937."
			+ "REFRESH_OUTBOX_LIST";
	// 设置页面的Refresh
	public static final String BROADCAST_REFRESH_SETTING_LIST = "com.evdazo.tt.ec602937."
			+ "REFRESH_SETTING_LIST";
	// 异步版块信息成功
	public static final String BROADCAST_ASYNC_SERVERINFO_SUCCESS = "com.evdazo.tt.ec602937."
			+ "broadcast_async_serverinfo_success";
	public static final String BROADCAST_PUSHB_REFRESH_ICON = "com.evdazo.tt.ec602937."
			+ "pushb.broadcast_refresh_icon";
	public static final String BROADCAST_PUSHB_REFRESH_NOFIGY = "com.evdazo.tt.ec602937."
			+ "pushb.broadcast_refresh_nofigy";
	// 首页的更新角标的
	public static final String BROADCAST_REFRESH_NOFIGY = "com.evdazo.tt.ec602937."
			+ "broadcast_refresh_nofigy";
	public static final String BROADCAST_ASYNC_USER_SUCCESS = "com.evdazo.tt.ec602937."
			+ "ASYNC_USER_SUCCESS";
	public static final String BROADCAST_SETTING_CHANGED = "com.evdazo.tt.ec602937."
			+ "BROADCAST_SETTING_CHANGED";
	// 更新协同圈应用
	public static final String BROADCAST_REFRESH_COMPANYAPP_LIST = "com.evdazo.tt.ec602937."
			+ "REFRESH_COMPANYAPP_LIST";
	public static final String BROADCAST_APPWIDGET_UPWARD = "com.evdazo.tt.ec602937."
			+ "android.service.UpwardService";
	public static final String BROADCAST_APPWIDGET_DOWNWARD = "com.evdazo.tt.ec602937."
			+ "android.service.DownwardService";
	public static final String BROADCAST_OPEN_PUSHB = "com.evdazo.tt.ec602937."
			+ "android.braodcast_action_open_pushb";
	
	/**
	 * Unlike most actions here, these two do not use the shared package prefix. Any receiver must
	 * use these literal values.
	 */
	public static final String BROADCAST_CHAT_ADD_SUCCESS="BROADCAST_CHAT_ADD_SUCCESS";
	public static final String BROADCAST_TAB_CHANGE="com.ddo.pet.BROADCAST_TAB_CHANGE";
	
	/**
	 * This is read once when the class loads. Reassigning SDCARD later does not move any of the
	 * final paths below, because each one captured its value at initialisation.
	 */
	public static String SDCARD = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * Built as a directory path that ends with a separator, so file names can be appended
	 * directly. For example, with SDCARD "/storage/emulated/0" this gives
	 * "/storage/emulated/0/F3/ec602937v25/", and TT_STORE becomes that path plus "store/".
	 */
	public static final String TT_ROOT = SDCARD + File.separator + "F3"
			+ File.separator + "ec602937v25" + File.separator;
	public static final String TT_STORE = TT_ROOT + "store" + File.separator;
	public static final String TT_CRASH = TT_ROOT + "crash" + File.separator;
	public static final String TT_TEMP = TT_ROOT + "temp" + File.separator;
	/**
	 * This sits beside TT_ROOT, not under it, so its files are kept apart from the versioned app
	 * folder. YY_ROOT below resolves to this same directory.
	 */
	public static final String TT_DOWNLOAD_ROOT = SDCARD + File.separator
			+ "F3Download" + File.separator;
	public static final String TT_COMPANY_APP_FOLDER = TT_ROOT + "com_app"
			+ File.separator;
	public static final String TT_HELP_FOLDER = TT_ROOT + "help"
			+ File.separator;
	public static final String VIDEOC_MP3_FILE = TT_DOWNLOAD_ROOT
			+ "mp3File" + File.separator;
	public static final String TT_IMG_CACHE_FOLDE = TT_ROOT + "Cache"
			+ File.separator;
	/**
	 * Holds the results saved by asynchronous requests, nested under TT_STORE.
	 * TT_CACHE_FOLDE_RNAME names this same folder without its path.
	 */
	public static final String TT_LOCAL_CACHE = TT_STORE + "LocalCache"
			+ File.separator;// 异步返回的信息保存的位置
	public static final String NEW_VIDEO = TT_ROOT + "new_video"
			+ File.separator;
	public static final String NEW_VOICE = TT_ROOT + "new_voice"
			+ File.separator;
	public static final String NEW_PIC = TT_ROOT + "new_pic" + File.separator;
	public static final String TT_MUSIC = TT_ROOT + "music" + File.separator;

	public static final String TT_CACHE_FOLDE_RNAME = "LocalCache";
	public static final int TT_CHECK_RECEIVE_MESSAGE_INTERVAL = 150;
	public static final String TT_DOWNLOADTHREADNAME = "download_ttmessage_thread";
	public static final String COMMAND_UPLOAD_ERROR_LOG = "CMD_UPLOAD_SYSTEM_LOG";
	public static final String SNSB_SERVER_PORT = "80";
	public static final String TEMPPIC = "temp.jpg";

	public static final int TT_GET_MESSAGE_NOTIFY_INTERVAL = 60;
	public static final int TT_GET_MESSAGE_NOTIFY_DAYSPAN = 3;
	public static final int TEST_CODE_SEND_DISTANCE = 180;
	/**
	 * These are package-private path fragments that get prepended to endpoint names. The leading
	 * and trailing slashes differ between them: the shellb and shelld ones have no leading slash,
	 * so check which form a join expects before mixing them.
	 */
	static final String PUSHA_INTERFACE_FOLDER = "/PushA/";
	static final String COVERA_INTERFACE_FOLDER = "/Covera/";
	static final String PUSHB_INTERFACE_FOLDER = "/PushB/";
	static final String SENDA_INTERFACE_FOLDER = "/SendA/";
	static final String SHELLB_INTERFACE_FOLDER = "shellb/";
	static final String SHELLD_INTERFACE_FOLDER = "shelld/";
	
	/**
	 * This is non-final, but every final field built from it, here and in the top-level class,
	 * captured its value during class initialisation. Reassigning it later only affects the nested
	 * classes that have not yet been initialised and the non-final fields that are read again,
	 * such as through GetCsaUrl.
	 */
	public static String domainUrl = ClientConfig.ModuleServer + "/";
	/**
	 * This starts empty as a marker meaning "not yet resolved". getModuleInterfaceServer fills it
	 * on first use.
	 */
	public static String MODULE_INTERFACE_SERVER = "";
	public static String MAIN_INTERFACE_SERVER = "";
	/**
	 * The paths built from this folder hold only the path part, with no host, so a server base
	 * must be prepended before use. USER_LOGIN_AUTHORIZE is the exception, since it already
	 * includes the module server.
	 */
	public static String MAIN_INTERFACE_FOLDER = "/FrameworkA";
	public static String PUSH_BAIDU_BINGING = MAIN_INTERFACE_FOLDER
			+ "/UpdateBaiduPushParams";

	public static String INTERFACE_GET_CLIENTPARAM = MAIN_INTERFACE_FOLDER
			+ "/GetECMobileClientParams";
			
	public static String USER_CENTRE_NEW_INTERFACE_FOR_ECPARAMS=MAIN_INTERFACE_FOLDER
			+ "/GetECClientParams";

	public static String USER_LOGIN_AUTHORIZE = ClientConfig.ModuleServer
			+MAIN_INTERFACE_FOLDER
			+ "/LoginAuthorize";

	public static String INTERFACE_ASYNC_USER = MAIN_INTERFACE_FOLDER
			+ "/RegistMobileClient";
			
	public static String INTERFACE_GET_REG_VERIFICATIONCODE = MAIN_INTERFACE_FOLDER
			+ "/GetRegVerificationCode";
			
	public static String INTERFACE_SSUBMITADVICETOECECC = MAIN_INTERFACE_FOLDER+ "/SubmitAdviceToECECC";
			
	public static String INTERFACE_CHECKVERSION = MAIN_INTERFACE_FOLDER+"/CheckClientVersion";
			
	public static String INTERFACE_SUBMITSYSTEMLOG = MAIN_INTERFACE_FOLDER
			+ "/SubmitSystemLog";
			
	/**
	 * This stays empty unless InitValue finds a stored UDP server. TT_UDP_PORT keeps 8080 unless a
	 * positive port is stored.
	 */
	public static String TT_UDP_SERVER = "";
	public static int TT_UDP_PORT = 8080;
	/**
	 * The push-A endpoints are relative paths under "/PushA/", so they need a host in front of
	 * them.
	 */
	public static String INTERFACE_RECEIVENMS = PUSHA_INTERFACE_FOLDER
			+ "ReceiveNMSContent";
	public static String INTERFACE_ReceiveNMS_XMLINFO = PUSHA_INTERFACE_FOLDER
			+ "ReceiveNMS";
	/**
	 * Ends with "fileid=", so the caller appends the file id straight after it.
	 */
	public static String INTERFACE_GETFILE = PUSHA_INTERFACE_FOLDER + "File?fileid=";
	public static String INTERFACE_UPLOADUSERLOG = PUSHA_INTERFACE_FOLDER
			+ "SubmitUserLog";
	public static String INTERFACE_GETMSGNOTIFY = PUSHA_INTERFACE_FOLDER
			+ "SearchNMSPushs";
	public static String INTERFACE_ASYNC_MSGTYPE = PUSHA_INTERFACE_FOLDER
			+ "SyncMsgType";
	public static String INTERFACE_ASYNC_COMAPP = PUSHA_INTERFACE_FOLDER
			+ "SyncCompanyApp";
	public static String INTERFACE_GET_MSGTYPE = PUSHA_INTERFACE_FOLDER
			+ "GetMsgTypeInfo";
	public static String INTERFACE_SET_MSGTYPE = PUSHA_INTERFACE_FOLDER
			+ "MsgTypeSet";
	public static String INTERFACE_GET_UPLOADFILE_INFO = SENDA_INTERFACE_FOLDER
			+ "GetUploadFileInfo";
	public static String INTERFACE_UPLOADFILE_BREAKPOINT = SENDA_INTERFACE_FOLDER
			+ "UploadFileBreakPoint";
	public static String INTERFACE_SENDF3 = SENDA_INTERFACE_FOLDER
			+ "SendF3";
			
	/**
	 * These are defaults. InitValue replaces all three with stored values whenever a UDP server
	 * value is present in preferences.
	 */
	public static String REGIST_SEND_MESSAGE_PHONENUM_CMCC = "106500000000000000";
	public static String REGIST_SEND_MESSAGE_PHONENUM_UNICOM = "106900000000";
	public static String REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC = "106900000000";//非移动端口,这里是联通
	public static final int AllPhone = 0; // 所有插入成功
	public static final int MobilePhone = 1; // 移动
	public static final int UnicomPhone = 2; // 联通
	public static final int telecomPhone = 3; // 电信
	/**
	 * The ClientConfig server is already joined in here, so unlike the FrameworkA paths above this
	 * is a complete URL.
	 */
	public static final String UPDATEECCLIENTVISITINFO=ClientConfig.ModuleServer + "/FrameworkA/UpdateECClientVisitInfo";

	public static final String SNSB_SERVER_DOMAIN = domainUrl
			+ "SNSa/api/";
	/**
	 * The query parameter is already part of the constant. Any further parameters must be appended
	 * with "&".
	 */
	public static final String INTERFACE_UPLOAD = SNSB_SERVER_DOMAIN
			+ "UploadFile?ECID=602937";
	public static final String INTERFACE_UPLOADFILE = SNSB_SERVER_DOMAIN
			+ "UploadVideo?ECID=602937";

	public static final int ForceLoginType = 1; // 强制登陆
	public static final int AdviceLoginType = 2; // 建议登陆
	public static final int WithoutLoginType = 3; // 无登陆


	public static final int IPPUSH_FLAG_CLOSE = 0; // IPPUSH 模块 status 0 表示不通知
	public static final int IPPUSH_FLAG_OPEN = 1 ; // IPPUSH 模块 status 1 表示通知
	
	// 新建消息页面的引用，用来返回用
	public static final int NEW_EDIT_FILE_TYPE_PIC = 1; // 图片
	public static final int NEW_EDIT_FILE_TYPE_VOICE = 2; // 声音
	public static final int NEW_EDIT_FILE_TYPE_VIDEO = 3; // 视频
	public static final int NEW_EDIT_FILE_TYPE_ATTA = 4; // 附件

	public static final int COMMON_MEG_EDIT = 0; // 普通编辑
	public static final int MADE_NEW_EDIT = 1; // 制作新消息
	
	public static final int PACKAGETYPE_WITH_PICTURE = 2; //包类型为  图片消息
	public static final int PACKAGETYPE_WITHOUT_PICTURE = 5; //包类型为  非图片消息
	
	/**
	 * These are filled by InitValue from preferences and the device. They stay as empty strings
	 * until it runs.
	 */
	public static String userId = "";
	public static String password = "";
	public static String imei = "";
	public static int msisdnType;
	/**
	 * Holds "canonicalClassName_id" keys for screens marked for refresh. Keys are only added by
	 * setUpdateStats; nothing here removes them, so they persist for the life of the process.
	 */
	public static List<String> hasUpdateModleList = new ArrayList<String>();

	/**
	 * Resolves the main server once, then returns the cached value on every later call. Preference
	 * changes made after that point are not picked up while the field is non-empty.
	 */
	public static String getCentralInterfaceServer(Context context){
		if(StringUtil.isNullOrEmpty(MAIN_INTERFACE_SERVER)){
			PreferencesManager manager = new PreferencesManager(context);
			// A stored value takes priority over the built-in default. If no value is stored, the
			// default is used.
			if(!manager.getCentralServer().equalsIgnoreCase("")){
				MAIN_INTERFACE_SERVER = manager.getCentralServer();
				// 补全协议头
				if(!MAIN_INTERFACE_SERVER.contains("http"))
				MAIN_INTERFACE_SERVER = "http://" + MAIN_INTERFACE_SERVER;
			}else{
				// Without a stored value, the ClientConfig global domain is cached exactly as it
				// is, with no scheme check.
				MAIN_INTERFACE_SERVER = ClientConfig.Global_ServerDomain;
			}
		}
		return MAIN_INTERFACE_SERVER;
	}

	/**
	 * This mirrors getCentralInterfaceServer but uses the stored HTTP main server and the
	 * module-server default. The result is cached in MODULE_INTERFACE_SERVER.
	 */
	public static String getModuleInterfaceServer(Context context){
		if(StringUtil.isNullOrEmpty(MODULE_INTERFACE_SERVER)){
			PreferencesManager manager = new PreferencesManager(context);
			if(!manager.getHttpMainServer().equalsIgnoreCase("")){
				MODULE_INTERFACE_SERVER = manager.getHttpMainServer();
				// 补全协议头
				if(!MODULE_INTERFACE_SERVER.contains("http"))
				MODULE_INTERFACE_SERVER = "http://" + MODULE_INTERFACE_SERVER;
			}else{
				// This fallback matches the host that domainUrl was built from.
				MODULE_INTERFACE_SERVER = ClientConfig.ModuleServer;
			}
		}
		return MODULE_INTERFACE_SERVER;
	}

	/**
	 * This must run before code reads userId, password, imei or the UDP fields, because until then
	 * they hold their empty or default values.
	 */
	public static void InitValue(Context context){
		PreferencesManager manager = new PreferencesManager(context);
		userId = manager.getUserId("");
		password = manager.getUserPassword("");
		// The IMEI comes from Engine instead of preferences, so it is read again from the device
		// on each call.
		imei = Engine.getIMEI(context);
		if(!manager.getUDPMainServer().equalsIgnoreCase(""))
		TT_UDP_SERVER = manager.getUDPMainServer();
		// Zero or negative stored ports are ignored, which keeps the 8080 default.
		if(manager.getUDPMainServerPort() > 0)
		TT_UDP_PORT = manager.getUDPMainServerPort();
		// The registration numbers are overwritten only when a UDP server is stored. This same
		// check guards all three numbers, so they are replaced as a group.
		if(!manager.getUDPMainServer().equalsIgnoreCase(""))
		REGIST_SEND_MESSAGE_PHONENUM_CMCC = manager.getRegToicpCMCC();
		if(!manager.getUDPMainServer().equalsIgnoreCase(""))
		REGIST_SEND_MESSAGE_PHONENUM_UNICOM = manager.getRegToicpUNICOM();
		if(!manager.getUDPMainServer().equalsIgnoreCase(""))
		REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC = manager.getRegToicpTELECOM();
		// The returned value is discarded. The call is made so that MODULE_INTERFACE_SERVER is
		// resolved and cached.
		getModuleInterfaceServer(context);
	}

	/**
	 * The int id is turned into its decimal string, so hasUpdate(a, 3) and hasUpdate(a, "3") check
	 * the same key.
	 */
	public static boolean hasUpdate(Activity activity,int id){
		
		return hasUpdate(activity,id+"");
	}
	
	/**
	 * 是否刷新页面
	 */
	public static boolean hasUpdate(Activity activity,String id){
		
		// The key combines the activity's canonical class name, "_" and the id. For a class
		// com.x.HomeActivity and id "7" it is "com.x.HomeActivity_7", so every instance of the
		// same activity class shares one flag.
		return	hasUpdateModleList.contains(activity.getClass().getCanonicalName()+"_"+id);
	}
	
	public static void setUpdateStats(Activity activity,int id){
		setUpdateStats(activity, id+"");
		
	}
	
	/**
	 * Adds the key only if it is absent, so repeated calls leave a single entry. The key format
	 * must match the one hasUpdate builds.
	 */
	public static void setUpdateStats(Activity activity,String id){
		if(!hasUpdateModleList.contains(activity.getClass().getCanonicalName()+"_"+id))
		hasUpdateModleList.add(activity.getClass().getCanonicalName()+"_"+id);
	}
	
	/**
	 * These module URLs are final and are captured from domainUrl when the class loads. Some of
	 * them end with "=" so that an id can be appended.
	 */
	public static final String ARTICLED_GET_CONTENT=domainUrl + "ArticleD/GetSingleMessage";
	public static final String SHELLC_GET_CONTENT=domainUrl + "ShellC/GetShellAD";
	public static final String LBSA_INTERFACE_GETMAP=domainUrl+ "lbsawap/list.htm?ecid=";
	public static final String SHAKEA_GET_CONTENT=domainUrl + "ShakeA/GetMessageContent";
	public static final String SHAKEA_GET_MESSAGE=domainUrl + "ShakeA/GetShakeMessage";
	public static final String TDCODEA_GET_MESSAGE=domainUrl + "TDCodeA/GetSingleMessage?msgid=";
	/**
	 * The fields of this nested class use ClientConfig.ModuleServer directly, not domainUrl.
	 * SHAREROOT and ecb_moduleType are mutable shared state; the rest are fixed when the class is
	 * first used.
	 */
	public static class getEcb{
		public static String	SHAREROOT=ClientConfig.ModuleServer+"/EComB/detail.html?";
		public static final String	MODULE_ECB_TRACK=ClientConfig.ModuleServer+"/EComB/WuLiu.html?";
		public static int ecb_moduleType=0;
		public static final String	MODULE_ECB_BASE_URL=ClientConfig.ModuleServer+"/EComB/ashx/";
		public static final String  MODULE_ECB_GET_COUNSLINGLIST=MODULE_ECB_BASE_URL+"Consultation.ashx";
		public static final String  MODULE_ECB_UPDATE_ADDRESS=MODULE_ECB_BASE_URL+"AddAddress.ashx";
		public static final String	MODULE_ECB_GET_HOME_SHOPLIST=MODULE_ECB_BASE_URL+"GetProductList.ashx";
		public static final String	MODULE_ECB_GET_HOME_BANNERLIST=MODULE_ECB_BASE_URL+"GetBannerList.ashx";
		/**
		 * This resolves to the same endpoint as MODULE_ECB_GET_HOME_BANNERLIST. Likewise,
		 * CATEGORY_SHOPLIST matches SHOW_SHOPDETAIL, and ORDER_JIFENPAYALL matches
		 * GETGOODSANDMONEY.
		 */
		public static final String	MODULE_ECB_SHOW_BANNERLIST=MODULE_ECB_BASE_URL+"GetBannerList.ashx";
		public static final String	MODULE_ECB_SHOW_SHOPDETAIL=MODULE_ECB_BASE_URL+"GetProductByID.ashx";
		public static final String	MODULE_ECB_CARD_DELETE=MODULE_ECB_BASE_URL+"ShoppingCarDelete.ashx";
		public static final String	MODULE_ECB_CATEGORY_SHOPLIST=MODULE_ECB_BASE_URL+"GetProductByID.ashx";
		
		public static final String	MODULE_ECB_SEARCH_SHOPDLIST=MODULE_ECB_BASE_URL+"Search.ashx";
		public static final String	MODULE_ECB_SHOW_WAPDETAIL=MODULE_ECB_BASE_URL+"GetProductinfoByID.ashx";
		
		public static final String	MODULE_ECB_CATEGORY_LIST=MODULE_ECB_BASE_URL+"GetSortList.ashx";
		public static final String	MODULE_ECB_CARD_ADD=MODULE_ECB_BASE_URL+"AddProToCar.ashx";
		public static final String	MODULE_ECB_CARD_GETCARDLIST=MODULE_ECB_BASE_URL+"GetShoppingCar.ashx";
		public static final String	MODULE_ECB_SELECT_SHOP=MODULE_ECB_BASE_URL+"GetAttribute.ashx";
		public static final String	MODULE_ECB_ORDER_GETORDERLIST=MODULE_ECB_BASE_URL+"GetMyOrder.ashx";
		public static final String	MODULE_ECB_ORDER_GETDETAILLIST=MODULE_ECB_BASE_URL+"GetOrderProductList.ashx";
		public static final String	MODULE_ECB_LOGISTICS_PRICE=MODULE_ECB_BASE_URL+"GetFreightTemplate.ashx";
		public static final String	MODULE_ECB_ORDER_GETDETAILJIFEN=MODULE_ECB_BASE_URL+"JiFenPay.ashx";
		public static final String	MODULE_ECB_ORDER_JIFENPAYALL=MODULE_ECB_BASE_URL+"OrderSubmit.ashx";
		public static final String	MODULE_ECB_CARD_SUBMIT=MODULE_ECB_BASE_URL+"ShoppingCarSubmit.ashx";
		public static final String	MODULE_ECB_ORDER_GETAMOUNT=MODULE_ECB_BASE_URL+"GetOrder.ashx";
		public static final String	MODULE_ECB_GETGOODSANDMONEY=MODULE_ECB_BASE_URL+"OrderSubmit.ashx";
		public static final String	MODULE_ECB_ALIPY=MODULE_ECB_BASE_URL+"AlipayTrade.ashx";
		public static final String	MODUEL_ECB_YLZF=ClientConfig.ModuleServer+"/EcomB/Order.html";
	}
	public static final String ECA_INTERFACE_PATH=domainUrl + "ecomA/";
	public static final String GET_ECA_CATAGORY_PATH=ECA_INTERFACE_PATH+"GetCategory";
	public static final String GET_ECA_Carousel_PATH=ECA_INTERFACE_PATH+"GetCarousel";
	public static final String GET_ECA_LIST_PATH=ECA_INTERFACE_PATH+"GetProductList";
	public static final String GET_ECA_DETAIL_PATH=ECA_INTERFACE_PATH+"GetProductDetail";
	public static final String GET_ECA_FILE_PATH=ECA_INTERFACE_PATH+"GetFile";
	/**
	 * Ends with "ModuleType=", so the caller appends the module type value, as with the other "="
	 * endpoints in this group.
	 */
	public static final String GET_ECA_COLLECT_PATH=ECA_INTERFACE_PATH+"ManageFavorites?ModuleType=";
	public static final String GET_ECA_COLLECT_PRODUCT_PATH=ECA_INTERFACE_PATH+"GetFavorites";
	public static final String GET_ECA_ORDER_LIST_PATH=ECA_INTERFACE_PATH+"GetOrderList";
	
	public static final String REPORT_FALSE_PRODUCT_PATH=ECA_INTERFACE_PATH+"AddComplaints?ModuleType=";
	
	public static final String GET_ECA_ORDER_NO_PATH=ECA_INTERFACE_PATH+"AddOrder?ModuleType=";
	public static final String SUBMIT_ORDER_PATH=ECA_INTERFACE_PATH+"alipay/Trade?orderid=";
	public static final String GET_ORDER_DETAIL_PATH=ECA_INTERFACE_PATH+"GetOrderDetail";
	
	/**
	 * This is non-final, unlike its neighbours. It keeps the domainUrl captured at class load
	 * unless it is reassigned directly.
	 */
	public static String WEIBOA_INTERFACE_GET_WEIBOLIST = domainUrl
			+ "WeiboA/Home/GetWeiboList";

	// 消息列表
	public static final String ARTICLEC_GET_MESSAGE_LIST = domainUrl
			+ "ArticleC/GetMessageList";
	
	public static String VIDEOB_FIRST_PATH = domainUrl + "VideoB/";
	// 直播连接;
	public static String INTERFACE_VIDEOB_GET_LIVE_LIST = VIDEOB_FIRST_PATH
			+ "GetVideoList";
	// 点赞和浏览数;
	public static String INTERFACE_VIDEOB_ADD_PLAYNUM = VIDEOB_FIRST_PATH
			+ "SetVideoAction";
	
	
	public static final String MODULE_NEWS_INTERFACE_SERVER = domainUrl
			+ "newsa/";

	

	// 新闻特定栏目的点击事件
	public static final String GET_NEWS_CATAGORY_PATH = MODULE_NEWS_INTERFACE_SERVER
			+ "GetCatagory";

	// 新闻特定栏目的点击事件
	public static final String GET_NEWS_LIST_PATH = MODULE_NEWS_INTERFACE_SERVER
			+ "GetNewsList";

	public static final String GET_NEWS_GetNewsContent_PATH = MODULE_NEWS_INTERFACE_SERVER
			+ "GetNewsContent";

	public static final String GET_NEWS_GetFile_PATH = MODULE_NEWS_INTERFACE_SERVER
			+ "GetFile";

	/**
	 * This resolves to the same directory as TT_DOWNLOAD_ROOT. The file and picture folders are
	 * nested inside it.
	 */
	public static final String YY_ROOT = SDCARD + File.separator + "F3Download"
			+ File.separator;
	public static final String YY_FILE = YY_ROOT + "file" + File.separator;
	public static final String YY_PICTURE = YY_ROOT + "picture" + File.separator;
	public static final String PROTOCOL_ADDRESS="http://bo.portal.example/Mod/BackOffice/web/SNSA/Agreement.html";
	
	public static final String SHELLB_GET_GETSHELLD = domainUrl
			+ "shellb/getshellad";
	public static final String SHELLD_GET_GETSHELLD = domainUrl
			+ "shelld/getshellad";
	
	/**
	 * Reads domainUrl each time it is called, so this URL follows the current value of domainUrl.
	 * Only objects[0] is used: calling with no extra argument throws
	 * ArrayIndexOutOfBoundsException, and any further arguments are ignored.
	 */
	public static String GetCsaUrl(String type,Object...objects){
		
		// For example, type "sendmessage" with 7 as the first argument gives domainUrl +
		// "Csa/sendmessage?ModuleType=7". The type values are the CSA_* names below.
		return domainUrl+	CSA_INTERFACE_FOLDER +	type+ "?ModuleType=" + objects[0];
	}
	public static final String METHOD_SENDVERIFYCODE = "SendVerifyCode";
	public static final String METHOD_GETCMTSBYMID = "GetCmtsByMID";
	public static final String METHOD_GETCONTACTS = "GetUsersByCID";
	public static final String METHOD_SENDMESSAGE = "SendMessage";
	public static final String METHOD_GETCIRCLES = "GetCirclesList";
	public static final String METHOD_USERREGCLIENT = "UserRegClient";
	public static final String METHOD_GETMESSAGES="GetMessages";
	public static final String METHOD_GETUSERBYID="GetUserByUID";
	public static final String METHOD_UPDATEUSERBYUID="UpdateUserByUID";
	public static final String CSA_PUSH_MESSAGE = "pushmessage";
	public static final String CSA_SEND_MESSAGE = "sendmessage";
	public static final String CSA_GET_CUSTOM_SERVICE = "getcustomerservice";
	public static final String CSA_GET_LEAVE_MESSAGE = "getmessage";
	public static final String CSA_UPLOAD_File = "uploadfile";
	public static final String CSA_NOTIFY_TRANS = "NotifyTrans";
	/**
	 * This is a compile-time constant, so GetCsaUrl can use it even though it is declared further
	 * down.
	 */
	static final String CSA_INTERFACE_FOLDER = "Csa/";

	/**
	 * The push-B and cover paths, like the push-A ones, are relative, with a leading slash and no
	 * host.
	 */
	public static String COVERA_INTERFACE_GETCOVERMESSAGE = COVERA_INTERFACE_FOLDER
			+ "GetCoverMessage";
	public static String PUSHB_INTERFACE_RECEIVENMS = PUSHB_INTERFACE_FOLDER
			+ "ReceiveNMSContent";
	public static String PUSHB_INTERFACE_ReceiveNMS_XMLINFO = PUSHB_INTERFACE_FOLDER
			+ "ReceiveNMS";
	/**
	 * Ends with "fileid=", so the file id is appended straight after it.
	 */
	public static String PUSHB_INTERFACE_GETFILE = PUSHB_INTERFACE_FOLDER	+ "File?fileid=";
	public static String PUSHB_INTERFACE_UPLOADUSERLOG = PUSHB_INTERFACE_FOLDER
			+ "SubmitUserLog";
	public static String PUSHB_INTERFACE_GETMSGNOTIFY = PUSHB_INTERFACE_FOLDER
			+ "SearchNMSPushs";
	public static String PUSHB_INTERFACE_ASYNC_MSGTYPE = PUSHB_INTERFACE_FOLDER
			+ "SyncMsgType";
	public static String PUSHB_INTERFACE_ASYNC_COMAPP = PUSHB_INTERFACE_FOLDER
			+ "SyncCompanyApp";
	public static String PUSHB_INTERFACE_GET_MSGTYPE = PUSHB_INTERFACE_FOLDER
			+ "GetMsgTypeInfo";
	public static String PUSHB_INTERFACE_SET_MSGTYPE = PUSHB_INTERFACE_FOLDER
			+ "MsgTypeSet";
	public static String PUSHB_INTERFACE_SyncPushNotification = PUSHB_INTERFACE_FOLDER
			+ "SyncPushNotification";
	public static String PUSHB_INTERFACE_GetECParams = PUSHB_INTERFACE_FOLDER
			+ "GetECParams";
	
}
