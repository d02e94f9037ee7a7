/*
 * Base Unity activity that runs the game's startup flow and passes each result to Unity as a JSON
 * message. serverList reads the server list URL from manifest metadata. If the server reports a
 * newer app version, its callback shows a forced update (verError, then downloadPackage).
 * Otherwise updateVer syncs resource files on external storage, and after that mHandler2 hands
 * control to the subclass's getUserId. Later messages fetch per-user server info and send the
 * combined list. Fields such as mServerList, fileUrlPath, resVer and fileSDRootPath are filled by
 * the server list callback and read by later steps. DatabaseManager keeps one row per resource
 * file with its hash, which tells DownURLData which files need downloading again.
 */
package com.ixnevio.gamecenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.FileOperationUtil;
import com.ixnevio.gamecenter.utl.ProgressDialogUtl;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;
import com.ixnevio.sdk.utils.BaseHelper;
import com.ixnevio.gamecenter.utl.DialogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class Basic extends UnityPlayerActivity{

	/**
	 * Compared with DEBUG in isDebugMode. With "release", onCreate posts the device statistics and
	 * sendMessageToUnityPlayer really forwards each message to Unity.
	 */
	public final String CMODE = "release";//当前调试模式 debug 调试 release 发布
	
	
	/* 调试用户信息  */
	public final String DEBUG = "debug";//调试模式
	public final String RELEASE = "release";//发布模式
	/**
	 * Sent to Unity by platform() and getAppInfo, and added as a query parameter to the statistics
	 * and step report URLs.
	 */
	protected final String PLATFORM = "47";
	/**
	 * Assigned at the end of onCreate. Dialogs, FileProvider and DatabaseManager all use it, so
	 * none of the flows below may start before onCreate has run.
	 */
	protected Context ctx;
	private static final String TAG = "Basic";

	/* 平台用户信息  */
	protected String mAppName;//游戏名称
	String ixnevio_sendDeviceIdBaseUrl = "";
	protected String mPlatformUserId;//平台用户ID
	protected String mPlatformUserName;//平台用户名
	/* 游戏用户信息  */
	protected String mGameUserId;//游戏用户ID
	protected String mGameUserName;//游戏用户名
	protected String mPaycallbackUrl = "";//支付回调
	protected String mPaycallback_key;//支付回调key
	protected String mCurrentServerUrl = "";//当前登录的游戏服务器列表URL
	public String mCurrentServerId;//当前登录的游戏服务器ID
    /**
     * Static root for copied and downloaded resources. updateVer sets it to the external storage
     * path plus "/ixnevio/" plus the package name, and SERVERLIST_SUCCESS sends it to Unity as
     * "resroot" with a trailing slash.
     */
    public static String fileSDRootPath;
    protected String domain_url;
	protected String mAppUrl = "";   //app链接地址
	protected String mVersionDownload = "";
	protected String mServerListUrl = "";//服务器列表URL
	/**
	 * Filled from the "data" array of the server list response and sent unchanged to Unity in the
	 * SERVERLIST_SUCCESS message.
	 */
	protected JSONArray mServerList = null;//游戏服务器列表,json
	protected JSONArray mProductList;
	protected JSONArray mProductList_pro;
	/**
	 * Set by getServerUserinfo. If it was never parsed it is null, and SERVERLIST_SUCCESS then
	 * sends an empty string in its place.
	 */
	JSONArray serverUserinfo;
	
	
	/* 项目配置信息  */
	protected abstract void accountLogin(String target);								//授权登录
	protected abstract void getUserId(String target);
	
	protected abstract void quickLogin(String target);									//静默登录
	protected abstract void buyCommodityById(String goodsId);							//开启支付界面
    String SDPath;
    /**
     * Message codes for mHandler2. SERVERLIST starts the user id step, LOGIN_SERVER_0 fetches
     * server user info, and SERVERLIST_SUCCESS sends the assembled server list.
     */
    public static final int SERVERLIST = 0;
	public static final int LOGIN_SERVER_0 = 1;
	public static final int SERVERLIST_SUCCESS = 2;
	
	protected String helpStr1="";
	protected String helpStr2="";
	protected String helpStr3="";
	protected String helpStr4="";
	
	private ProgressDialog progressDialog;
	private HandlerThread mSDKSetupThread;
	/**
	 * Resource version picked in serverList from the "res_version" entry whose first field equals
	 * the installed version name; it is appended to fileUrlPath to form the resource URL root. If
	 * no entry matches, it keeps its earlier value, which is null on the first run.
	 */
	private String resVer;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Statistics are only posted outside debug mode; the server's reply is ignored.
		if(!isDebugMode()){
			/* 渠道统计 */
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   
			
			// Telephony values are concatenated into the query string as they are, without URL
			// encoding.
			String str = "&DeviceId="+tm.getDeviceId();
					str+="&DeviceSoftwareVersion="+tm.getDeviceSoftwareVersion();
					str+="&NetworkType="+tm.getNetworkType();
					str+="&PhoneType="+tm.getPhoneType();
					str+="&SubscriberId="+tm.getSubscriberId();
			HttpConnect c = new HttpConnect();
			String url = "http://stats.example/index.php?r=api/loginSystem" + str+"&Platform="+PLATFORM;
			c.post(url, new CallBack() {
				@Override
				public void callBack(String str) {}
			});
		}
		
		ctx = this;
		
	}
	
	/**
	 * Builds a 32-character lowercase hex id. It takes the MD5 of the telephony device id, a run
	 * of Build fields and ANDROID_ID, concatenated in that order. Each digest byte becomes two hex
	 * digits: 0x0A gives b = 10, which is at most 0xF, so "0" is added before "a" to make "0a",
	 * while 0xAB gives "ab" directly. Sixteen bytes give 32 characters.
	 */
	protected String get_ixnevio_deviceId() {

		// IMEI
		TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();

		// android id
		String android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String m_szDevIDShort = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY
				+ Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
				+ Build.TAGS + Build.TYPE + Build.USER;

		// 首先连接成长串
		String m_szLongID = szImei + m_szDevIDShort
				+ android_id;
		System.out.println(m_szLongID);
		// 进行md5
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		// 获取字符串
		byte p_md5Data[] = m.digest();
		// 保存为全局的字符串
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			int b = (0xFF & p_md5Data[i]);
			// 不够两位则添0
			if (b <= 0xF)
				m_szUniqueID += "0";
			m_szUniqueID += Integer.toHexString(b);
		}
		return m_szUniqueID.toLowerCase();
	}
	
	protected String mVersionName="";//最新版本号
	protected final String OS = "Android";
	protected final String version = android.os.Build.VERSION.RELEASE; //获取手机的版本

	public final int UPDATE_VERSION = 0;


	private String fileUrlPath;

	private Boolean mCheckUpdate = true;



	protected String ixnevio_deviceId_phone="";
	protected String ixnevio_deviceid="";
	
	/**
	 * Main-looper handler for UPDATE_VERSION. It shows a dialog that cannot be cancelled: "update"
	 * starts downloadPackage and "cancel" ends the whole process with System.exit(0).
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case UPDATE_VERSION:// 更新提示
				new AlertDialog.Builder(Basic.this)
						.setTitle("发现新版本：" + mVersionName)
						.setMessage(downNotice)
						.setCancelable(false)
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface,
											int i) {
										//下载安装包
										downloadPackage();
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface,
											int i) {
										System.exit(0);
									}
								}).show();
				break;
				
			default:
				break;
			}
		}
	};
	
	protected Boolean isDebugMode() {
		return CMODE.equals(DEBUG);
	}
	
	/**
	 * Linear search that returns the first element whose string under keyWord equals value, or
	 * null when none does. getString throws JSONException when an element lacks keyWord, which
	 * ends the search at that element.
	 */
	protected JSONObject getJSONObjectByJSONArray(String keyWord,String value,JSONArray arr) throws JSONException {
		for(int i = 0;i < arr.length();i++) {
			JSONObject jsonObject = arr.getJSONObject(i);
			if(jsonObject.getString(keyWord).equals(value)) {
				return jsonObject;
			}
		}
		return null;
	}
	
	protected void platform() {
		sendMessageToUnityPlayer("get_platform_success", PLATFORM);
	}
	
	protected abstract void loginChange();
	
	protected void platformUserId() {
		sendMessageToUnityPlayer("get_platform_userid_success", mPlatformUserId);
	}
	/**
	 * 分享
	 */
	protected abstract void showSocial();
	protected abstract void checkLoginStatus();
	
	/**
	 * Wraps the pair as {"head":head,"body":msg}. For example, platform() produces
	 * {"head":"get_platform_success","body":"47"}. The JSON is always logged but only delivered to
	 * the Unity object "AndroidSDKManager", method "OnGetMessage", outside debug mode. With
	 * org.json, putting a null msg leaves the "body" key out.
	 */
	protected void sendMessageToUnityPlayer(String head,String msg){
		
		JSONObject jsonObj =new JSONObject();
		try {
			jsonObj.put("head", head);
			jsonObj.put("body", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("sendMessageToUnityPlayer", jsonObj.toString());

        if(!isDebugMode())UnityPlayer.UnitySendMessage("AndroidSDKManager", "OnGetMessage", jsonObj.toString());
	}
	
	/**
	 * mProductList is only set by a successful LoginServer, so this has to run after login has
	 * been parsed.
	 */
	protected void getShopPropsList() {
		sendMessageToUnityPlayer("pay_goods_list", mProductList.toString());
	}
	
	protected void getShopPropsList_pro() {
		sendMessageToUnityPlayer("pay_goods_list_pro", mProductList_pro.toString());
	}
	
    private String downNotice;
    /**
     * The downloaded APK is written to downPath plus updateFileName, and the success branch of
     * downloadPackage later opens that same path for install.
     */
    private String downPath = Environment.getExternalStorageDirectory().getPath() + "/_pvz/";
    private Boolean updating = false;
    private int downBufferLength = 4096;
    private String updateFileName = "update.apk";
    private String superFileName = "StreamingAssets";
    /**
     * Written by the download thread and read by updateHandler on the main thread to compute the
     * progress bar value.
     */
    private float fileBytesLoaded = 0;
    private float fileBytesTotal = 0;
    
    /**
     * 用浏览器打开网页
     * @param url
     */
    private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
    }
    
	/**
	 * 版本更新提示
	 **/
	protected void verError(String str) {
				// Forced update prompt that cannot be cancelled: the body is mVerNotice from the
				// server list response and the title carries the new version. "Update" downloads
				// the APK, and "exit" ends the process, so the game cannot continue on the old
				// version.
				AlertDialog.Builder ab = new AlertDialog.Builder(Basic.this);
				ab.setMessage(mVerNotice);
				ab.setTitle("发现新版本:" + str);
				ab.setCancelable(false);
				ab.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadPackage();
					}
				});
				ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
				ab.show();
	}
	
	String domain_name_url="";
	private String mVerNotice="";
	String gid ="";
	String crc ="";
	String openid = "";
	String fangchenmi_flag="-1";
	String fangchenmi_switch="0";
	/**
	 * Offers the system settings screen, for which this activity waits as a result, or ends the
	 * process.
	 */
	private void netError(){
		
		AlertDialog.Builder ab = new AlertDialog.Builder(Basic.this);
		ab.setMessage("网络未连接,请设置网络");
		ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivityForResult(intent, 0);
			}
		});
		ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		ab.show();
	}

	private String deviceId;
	/**获取 app 相关信息
	 */
	protected void getAppInfo() {

		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
			if (deviceId == null || deviceId.trim().length() == 0) {
				deviceId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			JSONObject json = new JSONObject();
			json.put("appName",
					getResources().getString(ResourceUtils.getStringId(ctx,"app_name")));
			json.put("appId", getPackageName());
			json.put("version", info.versionName);
			json.put("platform", PLATFORM);
			json.put("platformUser", mPlatformUserId);
			json.put("deviceId", deviceId);
			sendMessageToUnityPlayer("get_app_info", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 逐段比较版本号，数字段按数值（1.10 比 1.9 新），缺的段按 0 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0) return c;
		}
		return 0;
	}

	/** 获取服务器列表 */
	protected void serverList() {
		// The progress dialog stays up until the response callback or the NameNotFoundException
		// branch dismisses it.
		DialogManager.showProgress(this, "加载服务器列表", true, false);
		try {
			// 通过meta获取服务器列表地址
			ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
			PackageInfo info2 = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionName = info2.versionName;
			mServerListUrl = info.metaData.getString("SERVER_LIST");
			// Picks the separator by whether the metadata URL already has a query. "list?x=1"
			// becomes "list?x=1&ver=…&pkn=<package>", while "list" becomes
			// "list?ver=…&pkn=<package>".
			if(mServerListUrl.indexOf("?")>0){
				 mServerListUrl = mServerListUrl + "&ver=";
			}else{
				mServerListUrl = mServerListUrl + "?ver=";
			}
			mServerListUrl =  mServerListUrl+URLEncoder.encode(versionName);
			mServerListUrl =  mServerListUrl+"&pkn"+"="+getPackageName();
			
           System.out.println(mServerListUrl);
			
			HttpConnect c = new HttpConnect();			
			c.post(mServerListUrl, new CallBack() {
				@Override
				public void callBack(String str) {
					// Dismissed first so that the dialog closes on both the success and the
					// failure path.
					DialogManager.dismiss();
					JSONObject jsonObj;
					try { 
						jsonObj = new JSONObject (str);
						BaseHelper.log("mServerListUrl", jsonObj.toString());
						// All of these keys are read with getString, so a response missing any of
						// them throws and goes to the retry dialog in the catch block.
						mServerList = jsonObj.getJSONArray("data");
						domain_url = jsonObj.getString("domain_url");
						mVersionName = jsonObj.getString("version");
						fileUrlPath = jsonObj.getString("android_res_url");
						mAppUrl  = jsonObj.getString("app_url");
						mVerNotice  = jsonObj.getString("update_notice");
						String res_versions = jsonObj.getString("res_version");
						
						// res_version holds entries separated by "_", each one
						// "appVersion|resVersion". With "1.0.0|3_1.1.0|5" and an installed version
						// of "1.1.0", the first entry does not match, the second does, and resVer
						// becomes "5". The inner check only ever looks at the first field, so an
						// entry without a "|" part matches without changing resVer.
						String[] re = res_versions.split("_");
						Boolean find = false;
						for (int i = 0; i < re.length; i++) {
							String[] verString = re[i].split("\\|");
							for (int j = 0; j < verString.length; j++) {
								if(versionName.equals(verString[0])){
									if(verString.length > 1)resVer =  verString[1];
									find = true;
									break;
								}
							}
							if(find)break;
						}		
						
						
						BaseHelper.log("服务器列表 mServerList: ", mServerList.toString());
						// An installed version older than the server's leads to the forced update
						// dialog on the UI thread and stops here. Otherwise updateVer copies and
						// downloads resources synchronously inside this callback, and a false
						// result stops the flow before SERVERLIST is sent.
						if(mVersionName ==null || compareVersion(versionName, mVersionName) < 0) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									verError(mVersionName);
								}
							});
							
							return;
						}else{
							if(!updateVer(versionName)){//更新游戏资源
								System.out.println("break");
								return;
							}
							
						} 
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.log(TAG, "获取服务器列表异常");
						sendMessageToUnityPlayer("get_server_list_failed", null);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(ctx);									
								builder.setMessage("网络连接失败，请重试？");
								builder.setTitle("提示");
								
								builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										serverList();
										dialog.dismiss();
									}
								});

								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Basic.this.finish();
									}
								});
								AlertDialog dialog = builder.create();
								dialog.setCancelable(false);
								dialog.show();		
							}
						});
						return;
					}
					// Reached only when the version check passed and updateVer returned true. It
					// moves on to the subclass's user id step on the main looper.
					mHandler2.sendEmptyMessage(SERVERLIST);
					
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			sendMessageToUnityPlayer("get_server_list_failed", "获取服务器列表地址错误");
			e.printStackTrace();
			DialogManager.dismiss();
		}
	}

	/** 登录游戏服务器 */
	protected void LoginServer(final String url) {
		// Parses the "data" object of the login response. Every key except "paycallback_key" is
		// required, and a missing one goes to the "auth_failed" branch. "paycallback_key" is
		// optional because its own try block ignores the error.
		DialogManager.showProgress(this, "正在登录....", true, false);	
		// 登录游戏服务器
		HttpConnect conn = new HttpConnect();
		Log.i("登录GameCenter :", url);
		conn.post(url, new CallBack() {
			@Override
			public void callBack(String str) {
				DialogManager.dismiss();				
				try {
					System.out.println("centerurl:" + str);
					JSONObject json = new JSONObject(str);
					BaseHelper.log("centerurl", json.toString());
					json = json.getJSONObject("data");					
					mAppName = json.getString("gamename");
					mGameUserId = json.getString("userid");
					mGameUserName = json.getString("nickname");
					mPlatformUserId = json.getString("plateform_userid");
					mPaycallbackUrl = json.getString("paycallback");
					String goods_list = json.getString("goods_list");
					String goods_list_pro = json.getString("good_list_pro");
					String game_tongji_id = json.getString("game_tongji_id");
					
					try{
						mPaycallback_key = json.getString("paycallback_key");
					}catch(Exception e){}
					mProductList = new JSONArray(goods_list);
					mProductList_pro = new JSONArray(goods_list_pro);
					String loginurl = json.getString("loginurl");
					String game_base_url = json.getString("game_base_url");
					
					
					JSONObject jsonObj = new JSONObject();
					// The server's loginurl is expected to carry a query already, because OS,
					// Android release and ixnevio_deviceid are added with "&". pushtoken is always
					// the fixed "1".
					jsonObj.put("loginurl", loginurl+"&OS="+OS+"&version="+version+"&youkiaid="+ixnevio_deviceid);
					jsonObj.put("game_base_url", game_base_url);
					jsonObj.put("game_tongji_id", game_tongji_id);
					jsonObj.put("pushtoken", "1");
					
					sendMessageToUnityPlayer("auth_sucess", jsonObj.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println(e.toString());
					BaseHelper.log(TAG, "登录GameCenter服务器异常");
					sendMessageToUnityPlayer("auth_failed","");
				} 
			}
		});
	}

	/**
	 * Starts OnlineService with the heartbeat server address, user name and the start command. The
	 * activity the service opens is passed as a class name string.
	 */
	protected void startudppush(String serverIp, String serverPort, String userName) {
		Intent startSrv = new Intent(Basic.this, OnlineService.class);
		startSrv.putExtra("serverIp", serverIp);//心跳服务器
		startSrv.putExtra("serverPort",serverPort);
		startSrv.putExtra("userName",userName);
        startSrv.putExtra("path_activity","com.ixnevio.gamecenter.GameCenterActivity");//推送打开的Activity
        startSrv.putExtra("CMD","START");
        startService(startSrv);
        
	}
	
	/**
	 * Main-looper handler that orders the steps after the server list. SERVERLIST calls the
	 * subclass's getUserId("1"), LOGIN_SERVER_0 fetches server user info, and SERVERLIST_SUCCESS
	 * packs resroot, servers and serverUserinfo into one message for Unity.
	 */
	Handler mHandler2  = new Handler(Looper.getMainLooper()){

		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVERLIST:
				getUserId("1");
				break;

			case LOGIN_SERVER_0:
				getServerUserinfo();
				break;	
			case SERVERLIST_SUCCESS:
				{
					JSONObject jsonObject = new JSONObject(); 
					try {
						jsonObject.put("resroot", fileSDRootPath+"/");
						jsonObject.put("servers", mServerList);
						if(serverUserinfo != null)jsonObject.put("serverUserinfo", serverUserinfo);
						else jsonObject.put("serverUserinfo", "");
						
						System.out.println("serverUserinfo:"+serverUserinfo);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendMessageToUnityPlayer("get_server_list_sucess", jsonObject.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	
	    	
	    	/**
	    	 * Reads the endpoint from GET_SERVERUSERINFO_LIST metadata and appends the platform
	    	 * user id as "userid", so mPlatformUserId must be set before this runs.
	    	 */
	    	protected void getServerUserinfo() {
	    		DialogManager.showProgress(this, "正在获得用户信息....", true, false);		
	    		String getUserinfoUrl = null;
	    		try {
	    			// 通过meta获取用户信息地址
	    			ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
	        		getUserinfoUrl = info.metaData.getString("GET_SERVERUSERINFO_LIST");

	    		} catch (PackageManager.NameNotFoundException e) {
	    			e.printStackTrace();
	    		}
	    		String url = getUserinfoUrl + "?userid="+mPlatformUserId;//url
	    		HttpConnect conn = new HttpConnect();
	    		System.out.println(url);
	    		conn.post(url, new CallBack() {
	    			@Override
	    			public void callBack(String str) {
	    				// SERVERLIST_SUCCESS is sent whether or not the reply parses. A parse
	    				// failure leaves serverUserinfo at its earlier value.
	    				DialogManager.dismiss();		
	    				System.out.println(str);
	    					try {
								serverUserinfo = new JSONArray(str);
							} catch (JSONException e) {
								e.printStackTrace();
							}			
	    				mHandler2.sendEmptyMessage(SERVERLIST_SUCCESS);
	    			}
	    		});
	    	}
	    	
	    	/**
	    	 * 下载最新安装包
	    	 */
			public void downloadPackage() {
				// The updating flag keeps a second call from opening another dialog or starting a
				// second download while one runs. The cancel button clears the flag, and the read
				// loop checks it on its next pass.
				if(!updating) {
					final ProgressDialog mypDialog = new ProgressDialog(this);
					mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mypDialog.setTitle("正在更新");
					mypDialog.setProgress(0);				// 设置进度条的初始进度为 0	
					mypDialog.setCanceledOnTouchOutside(false);
					mypDialog.setIndeterminate(false);		// 设置进度条是否为不明确
					mypDialog.setCancelable(true);			// 设置进度条是否可以按退回键取消
					mypDialog.setButton("取消", new DialogInterface.OnClickListener() {	
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updating = false;
							mypDialog.hide();				
						}
					});			
					mypDialog.show();		// 显示
			        // Main-looper handler for the download thread: 2 updates progress, 3 reports
			        // failure with retry or a browser link to mAppUrl, 4 opens the installer, and
			        // 5 follows a cancel. The cases that finish a download clear updating so that
			        // a later call can start again.
			        final Handler updateHandler = new Handler(Looper.getMainLooper()){
			        	@Override
			        	public void handleMessage(Message msg) {
			        		switch(msg.what) {
			        		case 2:		//进度消息
			        			// Integer percent: 1,500,000 of 3,000,000 bytes gives 0.5 × 10000
			        			// = 5000, and 5000 / 100 = 50.
			        			int p =(int)((fileBytesLoaded/fileBytesTotal)*10000)/100;
			        			mypDialog.setProgress(p);
			        			break;
			        		case 3:		//下载失败
			        			updating = false;
			        			mypDialog.hide();	
			        			runOnUiThread(new Runnable() {
			        				@Override
			        				public void run() {
			        					AlertDialog.Builder ab = new AlertDialog.Builder(Basic.this);
			        					ab.setMessage("下载新版本失败！");
			        					ab.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			        						@Override
			        						public void onClick(DialogInterface dialog, int which) {
			        							downloadPackage();
			        						}
			        					});
			        					ab.setNegativeButton("手动更新",   new  DialogInterface.OnClickListener() {									
			        						@Override
			        						public void onClick(DialogInterface dialog, int which) {
			        							openUrl(mAppUrl);
			        						}
			        					});
			        					ab.show();	
			        				}
			        			});
			        			break;
			        		case 4:		//下载成功
			        			updating = false;
			        			mypDialog.hide();	
			        			System.out.println("openAPKFile");
			        			String fileUri = downPath + updateFileName;
			    				if (null != fileUri) {
			    					try {
			    						Intent intent = new Intent(Intent.ACTION_VIEW);
			    						File apkFile = new File(fileUri);
										// From API 24 the APK is shared through FileProvider with
										// the "<package>.fileProvider" authority and a read grant.
										// Older versions use a plain file Uri with NEW_TASK. The
										// installer is started only if some activity resolves the
										// intent, and any error is only printed.
										if(Build.VERSION.SDK_INT>=24) {//判读版本是否在7.0以上
			    							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    							Uri contentUri = FileProvider.getUriForFile(ctx,
			    									ctx.getPackageName()+".fileProvider",
			    									apkFile);
			    							intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			    							
			    						} else {
			    							intent.setDataAndType(Uri.fromFile(apkFile),
			    									"application/vnd.android.package-archive");
			    							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    						}
			    						if (ctx.getPackageManager().queryIntentActivities(
			    								intent, 0).size() > 0) {
			    							ctx.startActivity(intent);
			    						}
			    					} catch (Throwable e) {
			    						e.printStackTrace();
			    					}

			    				}
			        			break;
			        		case 5:
			        			updating = false;
			        			mypDialog.hide();	
				        			break;
			        		default:
			   				break;
			        		}
			        	}
			        };
			    	// State is reset before the thread starts, so the progress math and the loop
			    	// guard never see values from an earlier run.
			    	updating = true;
			    	fileBytesLoaded = 0;
			    	fileBytesTotal = 0;
			    	
			    	new Thread(){
			    		@Override
			    		public void run(){
			    			Boolean err = false;
			    			try {
			    				URL url = new URL(mAppUrl);
			    			    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			    				conn.connect();
			    				// The total comes from the response's Content-Length header.
			    				fileBytesTotal = conn.getContentLength();//根据响应获取文件大小
			    				InputStream is = conn.getInputStream();
								File apkDir = new File(downPath);
								// mkdir creates only the last directory level, so existence is
								// checked again and message 3 is sent if the folder is still
								// missing.
								if(!apkDir.exists())apkDir.mkdir();
								if(!apkDir.exists()) {//目录创建失败
									updateHandler.sendEmptyMessage(3);
									return;
								}

			    				File apkFile = new File(downPath + updateFileName);
			    				// An older update.apk is removed first so that stale bytes cannot
			    				// remain after the new content.
			    				if(apkFile.exists())apkFile.delete();
			    				apkFile.createNewFile();
			    				FileOutputStream fos = new FileOutputStream(apkFile);
			    				int count = 0;
			    				byte[] buf = new byte[downBufferLength];
		
			    				while(updating) {
	
			    		            int numread = is.read(buf);
			    		            count += numread;
			    		            fileBytesLoaded = count;
			    		        	updateHandler.sendMessage(updateHandler.obtainMessage(2));
	
			    		            // A non-positive read is taken as end of stream and reported
			    		            // as success (4). Because the progress message is sent before
			    		            // this check, the last progress update includes that final
			    		            // read.
			    		            if(numread <= 0) {	
			    		            	updateHandler.sendEmptyMessage(4);
			    		                break;
			    		            } else {
			    			            fos.write(buf, 0, numread);
			    		            }
			    		        };
			    		        // Reached when cancel cleared updating in the middle of the
			    		        // download; message 5 closes the dialog.
			    		        if(!updating) {
			    		        	updateHandler.sendEmptyMessage(5);
			    		        }
			    		        fos.close();
			    		        is.close();
			    			} catch (MalformedURLException e) {
			    			    e.printStackTrace();
			    			    err = true;
			    			} catch(IOException e) {
			    			    e.printStackTrace();
			    			    err = true;
			    			}
			    			
			    			if(err) {
			    				updateHandler.sendEmptyMessage(3);
			    			}
			    		}
			    	}.start();	
			    	
				}
			}
			
			
			
			/**
			 * 更新游戏资源
			 * @param ver
			 * @return
			 */
		    private boolean updateVer(String ver) {
		    	stepInfo("15");
		        System.out.println("version name:"+ver);
		        boolean isSuccessUpdate = false;
		        boolean mUpdate=false;
		        boolean hasSD = false;
		    	  hasSD = Environment.getExternalStorageState().equals(
				            android.os.Environment.MEDIA_MOUNTED);
				if (!hasSD) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UpdateAppUtl.networkError(Basic.this,
									"没有SD卡，请安装sd卡", null);
						}
					});
					return isSuccessUpdate;
				}
					
				SDPath = Environment.getExternalStorageDirectory().getPath();
		        fileSDRootPath = SDPath+"/ixnevio/"+this.getPackageName();
				
				File file =new File(fileSDRootPath);
				if(!file.exists()||!file.isDirectory()) {
		    			file.mkdirs();
				}
				// ver.txt holds the installed version name whose bundled assets were fully copied.
				// Any difference, including the first run, triggers a fresh copy.
				String verFilePath = fileSDRootPath+"/ver.txt";
				String saveVer = UpdateAppUtl.readSaveVer(verFilePath); 

		        if(!ver.equals(saveVer)){//需要重新拷贝
		        	mUpdate=true;
		        }else{
		        	System.out.println("ver == saveVer");
		        }
				
				/*判断版本*/
		       	 if(mUpdate){
		         	// The version is written only after a complete copy, so a failed or partial
		         	// copy is repeated on the next launch.
		         	if(copyData()){//拷贝data数据，完整拷贝后才记录版本
		                UpdateAppUtl.writeSaveVer(verFilePath,ver);
		         	}
		            }

		       	// The download step runs on every call, whether or not assets were copied, and its
		       	// result alone decides the return value.
		       	boolean downloaded = DownURLData();
			   	stepInfo("16");
		        if(downloaded){
		        	isSuccessUpdate = true;
		        }
				return isSuccessUpdate;
		    }
		    
		    /** 资源更新失败提示的“确定”：重新获取服务器列表 */
		    private DialogInterface.OnClickListener retryServerList = new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		serverList();
		    	}
		    };

		    /**
		     * 下载最新 data数据
		     * @return
		     */
			private boolean DownURLData() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressDialogUtl.showProgress(ctx, "正在检测更新....",true);
					}
				});
				
				//资源地址 + 资源版本号
				String urlRoot =fileUrlPath + resVer;
				//资源地址 + 版本号 + setting文件名
				String settingURl = urlRoot + "/list.settings";
				//sd卡地址+setting文件名
				String settingPath = fileSDRootPath+"/URL/setting.txt";
				String updatePath = fileSDRootPath+"/URL/update.txt";
				
					System.out.println(settingPath);
					System.out.println(settingURl);
					boolean downError = false;
					try{
						// A true result leads into the parsing branch below; false or an exception
						// leads to the else branch at the end.
						downError = UpdateAppUtl.downfile(this, settingURl,
								settingPath);
					}catch (Exception e) {
						System.out.println(e);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ProgressDialogUtl.dismiss();
						}
					});
					
					if (downError) {
					try {
						System.out.println("setting path down success");					
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("正在检测更新....dialog");
								ProgressDialogUtl.showProgress(ctx, "正在检测更新....",true);
							}
						});
						InputStreamReader r = new InputStreamReader(new FileInputStream(new File(settingPath)), "UTF-8");        
						BufferedReader br = new BufferedReader(r);
						DatabaseManager db = DatabaseManager.getInstance(ctx);
						String l;
						File file =new File(updatePath);
						if(file.isFile() && file.exists()) {
							file.delete();
						}
							if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
							file.createNewFile();
						String totalcontext = "";
						System.out.println("while");
						// Reading stops at end of file or at the first blank line. Lines with
						// fewer than three "|" fields are skipped. A line "a|h1|ui/x.png|2048"
						// gives hash "h1" and file name "ui/x.png".
						while ((l = br.readLine())!=null && !"".equals(l.trim())) {	
							System.out.println(l);
							String[] context = l.split("\\|");
							if(context.length < 3) {
								continue;
							}
							String hash = context[1];   
							String fileName = context[2];
								
								System.out.println("hash:"+hash);
								System.out.println("filename:"+fileName);
								String filePath = fileSDRootPath +"/"+fileName;
								System.out.println(filePath);
								System.out.println(new File(filePath).exists());
								// A file is skipped only if it exists and its database hash equals
								// the listed hash. A missing row gives a null hash, so the file is
								// queued.
								if(new File(filePath).exists()){
									String dbHash = db.SelectHash(fileName);
	
									if(dbHash==null || "".equals(dbHash.trim()))Log.d("file", fileName);
								
									if(hash.equals(dbHash)){//一致
										System.out.println(fileName+"==="); 
										continue;
									}
								}	
							// The database row is removed before downloading, so a download that
							// stops early leaves no row and the file is queued again on the next
							// run. The line itself is queued as it was read.
							fileName = fileName.replaceAll("\r|\n", "");
							db.delete(fileName);
							totalcontext += l+"\n";
							}
						br.close();
					
						System.out.println("end while");
						UpdateAppUtl.writeSaveUpdata(updatePath,totalcontext);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProgressDialogUtl.dismiss();
							}
						});
						DatabaseManager db2 = DatabaseManager.getInstance(ctx);
						InputStreamReader in = new InputStreamReader(new FileInputStream(new File(updatePath)),"UTF-8");        
						BufferedReader buff = new BufferedReader(in);
						String line; 
						long totalSize = 0;	
		
						// Adds up the fourth field of each queued line, stopping at a literal
						// "null" line or a blank one. For sizes 2048 and 1024 totalSize is 3072. A
						// queued line without a fourth field throws and ends in the "resource
						// update failed" dialog.
						while ((line = buff.readLine())!=null 
								&& !"null".equals(line)
								&& !"".equals(line.trim())) {	
								totalSize += Long.valueOf(line.split("\\|")[3]);
						}
						buff.close();
						
						// A total of zero means nothing changed; the method skips downloading and
						// returns true.
						if(totalSize!=0){
							 runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ProgressDialogUtl.showProgress(ctx, "更新中....",true);
									}
								});
							 InputStreamReader read = new InputStreamReader(new FileInputStream(new File(updatePath)),"UTF-8");        
								BufferedReader bufferedReader = new BufferedReader(read);
								String line2;
								long size = 0;   
								String fileName;
								int per = 0;
								while ((line2 = bufferedReader.readLine())!=null && !"".equals(line2.trim())) {	
									String[] context = line2.split("\\|");
									String hash = context[1];
									fileName = context[2];	
									long web_filesize =Long.valueOf(context[3]);
									
									String filePath = fileSDRootPath+"/"+fileName;
									String urlPath = urlRoot + "/"+fileName;
									// Names that resolve outside the resource root, such as
									// "../x", are skipped and never written.
									if(!isUnderResRoot(filePath)){
										continue;
									}
									try
									{
										File destFile = new File(filePath);
										// An existing target is deleted before writing. Otherwise
										// its parent directories are created, and a failure there
										// returns false with no dialog.
										if(destFile.exists()){
											destFile.delete();
										}else{
											if(!destFile.getParentFile().exists())
											{ 
												if(!destFile.getParentFile().mkdirs()) //创建目录
													return false;
											} 
										}
										//下载网络文件
										URL url = new URL(urlPath); 
										System.out.println(urlPath);
										URLConnection conn = url.openConnection(); 
										InputStream inStream = conn.getInputStream(); 
										OutputStream fs = new FileOutputStream(filePath);
										byte[] buffer = new byte[4096];
										int byteRead ;
										while ((byteRead = inStream.read(buffer)) != -1) 
										{
											fs.write(buffer, 0, byteRead); 
											size+=byteRead;
											// The percent is measured over all queued bytes, not
											// the current file, and the UI changes only when the
											// whole number changes: 1536 of 3072 bytes gives 50.
											int p = (int)((100*size)/totalSize);
											if(p != per){
												per = p;
												runOnUiThread(new Runnable() 
												{
													@Override
													public void run() {	
														ProgressDialogUtl.setMessage(""+p+"%");
													} 
												}); 
											} 
										}
										fs.close();
										inStream.close();
										long fileSize =getFileSizes(new File(filePath));
										System.out.println("web_filesize:"+web_filesize);
										System.out.println("localfilesize:"+fileSize);
										// The size on disk must equal the listed size. On a
										// mismatch the user can restart from the server list or
										// close the activity, and false is returned so that
										// serverList stops.
										if(fileSize!=web_filesize){
											runOnUiThread(new Runnable() 
											{
												@Override
												public void run() {	
													AlertDialog.Builder builder = new AlertDialog.Builder(Basic.this);									
													builder.setMessage("资源更新未完成，请重试,如果依然无法更新，请换个网络环境再试!");
													builder.setTitle("提示");
													
													builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	ProgressDialogUtl.dismiss();
																}
																});
															serverList();
														}
													});

													builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															Basic.this.finish();
														}
													});
													AlertDialog dialog = builder.create();
													dialog.setCanceledOnTouchOutside(false);
													dialog.show();
												} 
											}); 
											return false;
										}
										
									} catch(Exception e){ 
		
										runOnUiThread(new Runnable() 
										{
											@Override
											public void run() {	
												AlertDialog.Builder builder = new AlertDialog.Builder(Basic.this);									
												builder.setMessage("网络连接错误？确认继续？");
												builder.setTitle("提示");
												
												builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																ProgressDialogUtl.dismiss();
															}
														});
														serverList();
													}
												});

												builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														Basic.this.finish();
													}
												});
												AlertDialog dialog = builder.create();
												dialog.setCanceledOnTouchOutside(false);
												dialog.show();
											} 
										}); 
										return false;
									}
								
									// The row is inserted only after the file passed the size
									// check. v = 1 marks a downloaded file, while copyData writes
									// 0 for bundled copies.
									ContentValues contentValues = new ContentValues();
									contentValues.put("file", fileName);
									contentValues.put("hash", hash);
									contentValues.put("v", 1);
									db2.insert(contentValues);
									
								}
								bufferedReader.close();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										System.out.println("dismiss....dialog");
										ProgressDialogUtl.dismiss();
									}
								});	
						}
	                
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("dismiss....dialog Exception");
								ProgressDialogUtl.dismiss();										
								UpdateAppUtl.networkError(Basic.this, "资源更新失败，请重试", retryServerList);
							}
						});	
						return false;
					}
						
	
					}else if(resVer != null){//没有资源版本号时无可更新
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateAppUtl.networkError(Basic.this, "网络连接错误，请重试", retryServerList);
							}
						});
						return false;
					}		
					
				
				return true;
				}	
			
			
			//判断文件路径是否位于资源根目录内
			private boolean isUnderResRoot(String path) {
				try {
					String root = new File(fileSDRootPath).getCanonicalPath();
					String target = new File(path).getCanonicalPath();
					return target.startsWith(root + File.separator);
				} catch (IOException e) {
					return false;
				}
			}
			
			////获取文件的大小
			public long getFileSizes(File f) throws Exception{  
			    long size = 0;  
			    if (f.exists()){  
			        FileInputStream fis = new FileInputStream(f); 
			        size = fis.available();
			        fis.close();
			    }  
			    else{  

			        System.out.println("文件不存在");
			    }  

			    return size;  
			} 
						
			//把内置资源拷贝到SD卡，并记录到数据库
			private boolean copyData() {
				//删除目录里面的所有内容
				FileOperationUtil.deleteDirectory(fileSDRootPath); 
				boolean b = false;
				String encoding = "UTF-8";
				System.out.println("copyData");
				DatabaseManager db = DatabaseManager.getInstance(ctx);
				db.deleteAll();
				try {
					InputStream settingsStream = getResources().getAssets().open(superFileName+"/list.settings"); 
					if(settingsStream!=null){
						System.out.println("setting inputstream ! = null");
						
						InputStreamReader r = new InputStreamReader(settingsStream,encoding);  
						// Counts lines for the progress maximum, starting at 1 so that n lines
						// give n + 1. The copy counter also starts at 1, so with 3 lines t is 4
						// and the dialog closes right after the third file, when current reaches
						// 4.
						int total = 1;
						BufferedReader br = new BufferedReader(r);
						String l = br.readLine();
						while (l != null) {
							total++;
							l = br.readLine();
						}
						br.close();
						final int t = total;
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProgressDialogUtl.showProgress(ctx, "第一次启动较慢，请耐心等待（不消耗流量）\n", t,true);
							}
						});
						
						InputStream in = getResources().getAssets().open(superFileName+"/list.settings");
						InputStreamReader read = new InputStreamReader(in,encoding); // 考虑到编码格式
						BufferedReader bufferedReader = new BufferedReader(read);
						String line;
						int i = 1;   
						String fileName ;
						// The copy loop stops at the first blank line. Every copied file gets a
						// row with its listed hash and v = 0, which DownURLData later compares
						// against the remote list.
						while ((line = bufferedReader.readLine())!=null && !"".equals(line.trim())) {	
							String[] context = line.split("\\|");
							//每行的第2个值是hash
							String hash = context[1];
							//每行的第3个值是文件名
							fileName = context[2];
							InputStream srcin = getResources().getAssets().open((superFileName+"/"+fileName));  
							String desFileName = fileSDRootPath+"/"+fileName;
							UpdateAppUtl.copyFile(srcin,desFileName, true);
							i++;
							ContentValues contentValues = new ContentValues();
							contentValues.put("file", fileName);
							contentValues.put("hash", hash);
							contentValues.put("v", 0);
							db.insert(contentValues);
							final int current = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(current>=t){
										ProgressDialogUtl.dismiss();
									}else{
										ProgressDialogUtl.setMessage(current);
									}
								}
							});
						}
						bufferedReader.close();
						b = true;
					}else{
						System.out.println("setting inputstream  == null");
						b = false;
					}
				} catch (Exception e1) {

				}			
					return b;
			}
			
			//把数据库内容发送给Unity
			public void updateInfoBasic(){
				DatabaseManager db = DatabaseManager.getInstance(ctx);
				sendMessageToUnityPlayer("data_sucess", db.SelectAll().toString());
			}
			
	String baseUrl = "http://step.example";
			
	/**
	 * Reports a startup step, with the device id falling back to ANDROID_ID, the client time in
	 * milliseconds, the URL-encoded app name and the platform. The reply is only printed.
	 * updateVer calls it with "15" and "16".
	 */
	public void stepInfo(final String step) {
		HttpConnect c = new HttpConnect();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId = telephonyManager.getDeviceId();
		if(deviceId == null || deviceId.trim().length() == 0) {
			deviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		String time = "" + System.currentTimeMillis();
		String gameName =this.getString(ResourceUtils.getStringId(ctx,"app_name"));
		
		String url =  baseUrl
				+ "?device_id=" + deviceId
				+ "&client_time=" + time 
				+ "&game_name=" + URLEncoder.encode(gameName)
				+ "&step=" + step
				+ "&platformId=" + PLATFORM;
			
		System.out.println(url);
		c.post(url, new CallBack() {
			@Override
			public void callBack(String str) {
				System.out.println(str);
			}
		});
	}
	/**
	 * 上报步骤，带更新标记
	 * @param step
	 * @param s
	 */
	public void stepInfo(final String step, String s) {
		HttpConnect c = new HttpConnect();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId = telephonyManager.getDeviceId();
		if(deviceId == null || deviceId.trim().length() == 0) {
			deviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		String time = "" + System.currentTimeMillis();
		String gameName =this.getString(ResourceUtils.getStringId(ctx,"app_name"));
		
		String url =  baseUrl
				+ "?device_id=" + deviceId
				+ "&client_time=" + time 
				+ "&game_name=" + URLEncoder.encode(gameName)
				+ "&step=" + step
				+ "&platformId=" + PLATFORM
				+ "&isupdate=1";
		System.out.println(url);
		c.post(url, new CallBack() {
			@Override
			public void callBack(String str) {
				System.out.println(str);
			}
		});
	}

}
