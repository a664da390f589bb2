/*
 * Shows a splash screen, then a login screen, and hands off to android.app.NativeActivity once a
 * player signs in. onCreate resets Const state, starts analytics and, in standalone mode
 * (Const.isAlone), checks for an update; after two seconds it loads the login layout and
 * initializes WGPlatform directly (initLoginAlone) or through WGPlatformWrapper (initLogin).
 * Button clicks start a QQ or Weixin login, SDK observers pass results to loginSuccess, which
 * copies ids and tokens into Const, and a success callback starts NativeActivity and finishes this
 * activity. The static activity and mypDialog are shared with the update classes, and player
 * details persist in the "MiniGore2_TV_xml" preferences.
 */
package com.tencent.tmgp.minigore2TV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.common.util.Util;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.tvaddin.BackViewDialog;
import com.tencent.tvaddin.TvAddin;
import com.tencent.tvaddin.login.TVLoginPlatform;
import com.tencent.tvgameaddin.TvGameAddin;
import com.tencent.tvgameaddin.msdk.WGPlatformWrapper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Vector;

public class LoginActivity extends Activity {
	private Button login_btn_qq;
	private Button login_btn_wechat;
	/**
	 * Static so the download receivers and runnables can reach it; it is null until onCreate
	 * creates it, so showing or dismissing it earlier throws.
	 */
	public static ProgressDialog mypDialog;
	
	public static String TAG = "LoginActivity";
	/**
	 * Set to this in onCreate and read by SDK callbacks, the update path and
	 * UpdateVersionRunnable; onDestroy does not clear it.
	 */
	public static Activity activity = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Must be set before the lines below, which pass activity to Util.getMacAddress,
		// UMGameAgent.init and the update request.
		activity = this;		

		// Cleared on each launch; while true, onResume skips its delayed auto-login and
		// onNewIntent skips WGPlatform.handleCallback.
		Const.isAccount = false;

		mypDialog = new ProgressDialog(this);

		Const.GameName = "minigore2";
		Const.VersionID = Const.getVersion(this);

		// A failed MAC lookup is only printed, leaving Const.Maci at its previous value.
		try {
			Const.Maci = Util.getMacAddress(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		UMGameAgent.setDebugMode(true);
		
		UMGameAgent.init(activity);

		MobclickAgent.setScenarioType(activity,
				MobclickAgent.EScenarioType.E_UM_GAME);

		UMGameAgent.setPlayerLevel(1);
		// Looked up on a separate thread, so qq_userip may still hold its old value when
		// loginSuccess logs it.
		new Thread(new Runnable() {
			public void run() {
				Const.qq_userip = Const.getLocalIpAddress();
			}
		}).start();

		if (Const.isAlone) {
			TvAddin.getInstance().requestUpdate(LoginActivity.activity, Const.tvGameId,
					new TvAddin.UpdateCallback() {
						public void onUpdateResult(int result, String resultStr,
								String curVersion, String miniVersion,
								String curDesc, String minDesc, String pkgUrl) {
							// Versions compare as decimal numbers: remote "1.2" against local
							// "1.1" gives 1.2 > 1.1 and schedules the update; a string such as
							// "1.2.3" makes Float.valueOf throw NumberFormatException.
							float curVer = Float.valueOf(curVersion);
							float locVer = Float.valueOf(Const.VersionID);
							Log.e(TAG, "Const.VersionID:" + Const.VersionID);
							Log.e(TAG, "result:" + result);
							Log.e(TAG, "resultStr:" + resultStr);
							Log.e(TAG, "curVersion:" + curVersion);
							Log.e(TAG, "miniVersion:" + miniVersion);
							Log.e(TAG, "canUpdateDesc:" + curDesc);
							Log.e(TAG, "mustUpdateDesc:" + minDesc);
							Log.e(TAG, "pkgUrl:" + pkgUrl);
							Log.e(TAG, "curVer:" + curVer);
							Log.e(TAG, "locVer:" + locVer);
							if(curVer> locVer)
							{						
								Log.e(TAG, "Update");
								// Suppresses onResume's auto-login and onNewIntent's callback
								// handling until a login button clears the flag.
								Const.isAccount = true;
								// Bound to the main looper so the update starts on the UI thread
								// whichever thread delivers this callback.
								Handler handler = new Handler(
										LoginActivity.activity.getMainLooper());
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										UpdateService.updateVersion(
												LoginActivity.activity, pkgUrl, TAG,
												mypDialog);
										Log.e(TAG, "Update");
									}
								}, 1000);
							}
						}
					});
		}
		
		// Created on the main thread in onCreate, so the login screen replaces the splash two
		// seconds later on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoginActivity.this.setContentView(R.layout.login);
				Bundle bundle; 		 
				// When the launch intent has extras but no "minigore2_account" key, getBoolean
				// returns false, clearing a true set by the update callback; with no extras the
				// flag is left as is.
				bundle = LoginActivity.activity.getIntent().getExtras(); 

				if(bundle != null)
				{
					Const.isAccount = bundle.getBoolean("minigore2_account");
				}		
				
				if(Const.isAlone)
				{
					// Reads player details from the launch intent and saves them before the SDK is
					// set up; the boolean result is ignored here.
					LoginActivity.this.getUserInfo(LoginActivity.this.getIntent());
					initLoginAlone();
				}
				else
				{					
					initLogin();
				}
				// Runs after setContentView(R.layout.login) above, since initView looks up the
				// buttons in that layout.
				initView();
			}
		}, 2000);
	}

	/**
	 * Wires the two login buttons, gives the QQ button initial focus so key navigation starts
	 * there, and records the login time before reporting a player login.
	 */
	private void initView() {

		login_btn_qq = (Button) findViewById(R.id.btn_qq);
		login_btn_wechat = (Button) findViewById(R.id.btn_wx);

		login_btn_qq.setFocusable(true);
		login_btn_qq.setFocusableInTouchMode(true);
		login_btn_qq.requestFocus();
		login_btn_qq.requestFocusFromTouch();
		Log.e(TAG, "initView");
		login_btn_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "onClick qq button!");
				if (Const.isAlone) {
					Log.e(TAG, "is alone!");
					Log.e(TAG,
							"TVLoginPlatform.QrCodeLogin(" + EPlatform.ePlatform_QQ 
							+ "," + "activity" + "," + Const.qq_appid + "," + Const.aloneAppid +  ")" );
					// Both ids go through Long.parseLong, so a non-numeric Const.aloneAppid or
					// Const.qq_appid throws; the call passes aloneAppid first, while the log above
					// prints qq_appid first.
					TVLoginPlatform.QrCodeLogin(EPlatform.ePlatform_QQ,
							activity, Long.parseLong(Const.aloneAppid),
							Long.parseLong(Const.qq_appid));
				} else {
					Log.e(TAG, "is not alone!");
					WGPlatformWrapper.WGLogin(EPlatform.ePlatform_QQ);
				}

				// Cleared after any click so later intents reach WGPlatform.handleCallback and
				// onResume's auto-login runs again.
				Const.isAccount = false;
			}
		});

		login_btn_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "onClick wechat button!");
				if (Const.isAlone) {
					Log.e(TAG, "is alone!");
					WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
				} else {
					Log.e(TAG, "is not alone!");
					WGPlatformWrapper.WGLogin(EPlatform.ePlatform_Weixin);
				}

				Const.isAccount = false;
			}
		});

		// Seconds since the epoch, from milliseconds divided by 1000.
		Const.LoginTime = (System.currentTimeMillis() / 1000);
		ReportData.getInstance().reportPlayerLogin(this, 0, 0);
	}

	/**
	 * Returns the platform of the stored login record, or ePlatform_None when the record's flag is
	 * not 0.
	 */
	public EPlatform getPlatform() {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		if (ret.flag == 0) {
			return EPlatform.getEnum(ret.platform);
		}

		return EPlatform.ePlatform_None;
	}

	/**
	 * Standalone setup: initializes TvAddin outside its test environment, then WGPlatform with the
	 * app keys from Const, then installs the observer whose relation callback drives the hand-off
	 * to NativeActivity.
	 */
	public void initLoginAlone() {
		TvAddin.getInstance().setTestEnv(false);
		TvAddin.getInstance().initialize(this, null);

		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.msdkKey = Const.msdkKey;
		baseInfo.qqAppId = Const.qq_appid;
		baseInfo.qqAppKey = Const.qq_appkey;
		baseInfo.wxAppId = Const.wechat_appid;
		baseInfo.offerId = Const.offerId;
		WGPlatform.Initialized(this, baseInfo);

		WGPlatform.WGSetObserver(new WGPlatformObserver() {

			@Override
			public void OnWakeupNotify(WakeupRet arg0) {
				Log.e(TAG, "OnWakeupNotify");
			}

			@Override
			public void OnShareNotify(ShareRet arg0) {
				Log.e(TAG, "OnShareNotify");
			}

			@Override
			public void OnRelationNotify(RelationRet ret) {
				Log.e(TAG, "OnRelationNotify" + ret.flag);
				// Flag 0 takes the nickname and picture from the fetched profile; -1 falls back to
				// the values saved by getUserInfo(Intent); any other flag stays on this screen.
				switch (ret.flag) {
				case 0: {
					Vector<PersonInfo> infos = ret.persons;
					// Reads only element 0, so persons must hold at least one entry or elementAt
					// throws.
					for (int i = 0; i < 1; i++) {
						PersonInfo info = infos.elementAt(i);
						Const.name = info.nickName;
						Const.nameBitmap = createNameBitmap(info.nickName);
						Const.imgurl = info.pictureLarge;
						Log.e(TAG, "Const.name:" + Const.name);
						Log.e(TAG, "Const.imgurl:" + Const.imgurl);
						Toast.makeText(LoginActivity.activity,"授权成功", Toast.LENGTH_LONG).show();
					}
					// user_id is empty when neither getUserInfo(Intent) nor a Weixin login set it;
					// the saved value is then used, which is itself "" if nothing was saved.
					if (Const.user_id.isEmpty()) {
						Const.user_id = getUserInfo("minigore2_user_id");
						Log.e(TAG, "Const.user_id:" + Const.user_id);
					}
					// Starts the native game activity by class name and finishes this one so back
					// does not return to the login screen.
					Intent i = new Intent();
					i.setClassName(LoginActivity.this,
							"android.app.NativeActivity");
					LoginActivity.activity.startActivity(i);
					LoginActivity.this.finish();		
					break;
				}
				case -1: {
					// Restores all three fields from preferences; any key never saved reads as "".
					Const.user_id = getUserInfo("minigore2_user_id");
					Const.name = getUserInfo("nick");
					Const.nameBitmap = createNameBitmap(Const.name);
					Const.imgurl = getUserInfo("imgurl");
					
					Log.e(TAG, "Const.user_id:" + Const.user_id);
					Log.e(TAG, "Const.name:" + Const.name);
					Log.e(TAG, "Const.imgurl:" + Const.imgurl);
					
					Intent i = new Intent();
					i.setClassName(LoginActivity.this,
							"android.app.NativeActivity");
					LoginActivity.activity.startActivity(i);
					LoginActivity.this.finish();
					break;
				}
				default:
					break;
				}

			}

			@Override
			public void OnLoginNotify(LoginRet loginRet) {
				Log.e(TAG, "OnLoginNotify");
				loginSuccess(loginRet);
			}

			@Override
			public void OnLocationNotify(RelationRet arg0) {
				Log.e(TAG, "OnLocationNotify");
			}

			@Override
			public void OnLocationGotNotify(LocationRet arg0) {
				Log.e(TAG, "OnLocationGotNotify");
			}

			@Override
			public void OnFeedbackNotify(int arg0, String arg1) {
				Log.e(TAG, "OnFeedbackNotify");
			}

			@Override
			public String OnCrashExtMessageNotify() {
				return null;
			}

			@Override
			public void OnAddWXCardNotify(CardRet arg0) {

			}

		});
		WGPlatform.WGSetPermission(16777215);
	}

	/**
	 * Flag 0 copies tokens and ids into Const, treating platform 2 as QQ and any other value as
	 * Weixin. For example platform 2 sets IDType 0, payToken from getTokenByType(2), wechat_openid
	 * "-1" and vGameAppid to qq_appid, leaving user_id unchanged; another platform sets IDType 1,
	 * payToken to the access token, and user_id, wechat_openid and vopenid to open_id. Other flags
	 * are only logged.
	 */
	public void loginSuccess(LoginRet loginRet) {
		switch (loginRet.flag) {
		case 0:

			int platform = loginRet.platform;
			String open_id = loginRet.open_id;
			Const.token = loginRet.getAccessToken();
			Const.pfKey = loginRet.pf_key;
			Const.platform = platform;
			Const.IDType = 0;
			if (platform == 2) // 手Q平台
			{
				Const.IDType = 0;
				Const.payToken = loginRet
						.getTokenByType(2);
				Const.wechat_openid = "-1";
				Const.qq_openid = open_id;
				if (Const.isAlone) {
					WGPlatform.WGQueryQQMyInfo();
				} else {
					WGPlatformWrapper.WGQueryQQMyInfo();
				}
			} else// 微信平台
			{
				Const.IDType = 1;

				Const.payToken = Const.token;
				Const.user_id = open_id;
				Const.wechat_openid = open_id;
				Const.qq_openid = "-1";
				if (Const.isAlone) {
					WGPlatform.WGQueryWXMyInfo();
				} else {
					WGPlatformWrapper.WGQueryWXMyInfo();
				}
			}
			Log.e(TAG, "qq_openid:" + Const.qq_openid);
			Log.e(TAG, "qq_userip:" + Const.qq_userip);
			Log.e(TAG, "wechat_openid:" + Const.wechat_openid);

			Log.e(TAG, "---platform---:" + platform);

			// Both ternaries repeat the platform 2 test, so the game id and open id match the
			// branch above.
			Const.vGameAppid = (platform == 2 ? Const.qq_appid
					: Const.wechat_appid);
			Const.vopenid = (platform == 2 ? Const.qq_openid
					: Const.wechat_openid);
			Const.iZoneAreaID = 0;
			Const.Level = 0;
			Const.PlayerFriendsNum = 0;

			// Role and hardware fields are reset to null on every successful login.
			Const.vRoleID = null;
			Const.vRoleName = null;
			Const.SystemHardware = null;
			break;
		// 1001 and 2002 share the cancel log; default sits before case 2005, but a switch matches
		// by value, so 2005 still reaches its own case.
		case 1001:
		case 2002:
			Log.e(TAG, "eFlag_QQ_UserCancel");
			break;
		case 2003:
			Log.e(TAG, "eFlag_WX_UserDeny");
			break;

		default:
			Log.e(TAG, "default");
			break;
		case 2005:
			Log.e(TAG, "eFlag_WX_RefreshTokenSucc");
			break;
			
		
			
		}
		Log.e(TAG, "" + loginRet.flag);
	}

	/**
	 * Wrapper setup: TvGameAddin gets the test flag and the content view with a capability string,
	 * WGPlatformWrapper gets the same app keys, and its observer launches NativeActivity directly
	 * on a successful login.
	 */
	public void initLogin()
	{
		TvGameAddin.getInstance().setTestEnv(Const.isTest);

		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = Const.qq_appid;
		baseInfo.qqAppKey = Const.qq_appkey;
		baseInfo.wxAppId = Const.wechat_appid;
		baseInfo.msdkKey = Const.msdkKey;
		baseInfo.offerId = Const.offerId;
		TvGameAddin.getInstance().initialize(
				getWindow().getDecorView().findViewById(android.R.id.content),
				"phone|handset|needNet|needLogin");
		WGPlatformWrapper.Initialized(this, baseInfo);
		WGPlatformWrapper.WGSetObserver(new WGPlatformWrapper.WGPlatformWrapperObserver() {

			@Override
			public void OnShareNotify(ShareRet arg0) {
				Log.e(TAG, "OnShareNotify");
			}

			@Override
			public void OnRelationNotify(RelationRet arg0) {
				Log.e(TAG, "OnRelationNotify");

			}

			@Override
			public void OnLoginNotify(LoginRet loginRet) {
				Log.e(TAG, "OnLoginNotify");

				loginSuccess(loginRet);
				// loginSuccess runs for every result so failures are logged; only flag 0 continues
				// to the game.
				if (loginRet.flag != 0)
					return;
				Intent i = new Intent();
				i.setClassName(LoginActivity.this,
						"android.app.NativeActivity");
				LoginActivity.activity.startActivity(i);
				LoginActivity.this.finish();
			}
		});
		WGPlatform.WGSetPermission(16777215);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(TAG, "onRestart");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// In wrapper mode every new intent is passed to TvGameAddin before it is checked for
		// player details.
		if(!Const.isAlone)
			TvGameAddin.getInstance().deliverIntent(intent);
		Log.e(TAG, "onNewIntent");
		// handleCallback runs only when the intent carried both nick and imgUrl and isAccount is
		// false.
		if (getUserInfo(intent)) {
			if (!Const.isAccount)
				WGPlatform.handleCallback(intent);
		}
	}

	/**
	 * Returns true only when both "nick" and "imgUrl" extras are present; then it stores the
	 * account as user_id ("-1" when that extra is missing), builds the name bitmap, records the
	 * controller (default 0) and saves id, nick and image URL to preferences. Const.name itself is
	 * not set here.
	 */
	public boolean getUserInfo(Intent intent) {

		boolean hasUserInfo = false;
		long account = intent.getLongExtra("account", -1);
		String nick = intent.getStringExtra("nick");
		String imgUrl = intent.getStringExtra("imgUrl");
		int control = intent.getIntExtra("selectedController", 0);
		Log.e(TAG, "getUserInfo qq:" + account);
		if (nick != null) {
			if (imgUrl != null) {
				Const.user_id = String.valueOf(account);
				Const.nameBitmap = createNameBitmap(nick);	
				Const.imgurl = imgUrl;
				Const.control = control;

				Log.e(TAG, "getUserInfo qq:" + account);
				Log.e(TAG, "getUserInfo name:" + nick);
				Log.e(TAG, "getUserInfo imgUrl:" + imgUrl);
				Log.e(TAG, "getUserInfo control:" + control);

				setUserInfo("minigore2_user_id", Const.user_id);
				setUserInfo("nick", nick);
				setUserInfo("imgurl", Const.imgurl);
				hasUserInfo = true;
			}
		}
		return hasUserInfo;
	}

	public void setUserInfo(String key, String val) {
		SharedPreferences sp = getSharedPreferences("MiniGore2_TV_xml", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, val);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public String getUserInfo(String key) {
		// Returns "" for a key that was never saved.
		return getSharedPreferences("MiniGore2_TV_xml", MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Shortens long names before drawing: Const.getStringEndIndex(s, 13, 0) gives the last index
	 * to keep, and if s is longer the name becomes characters 0 to endIndex plus "…". For example,
	 * endIndex 12 on a 20-character name keeps 13 characters and adds the ellipsis; 400 and 100 go
	 * to Const.createBitmap.
	 */
	public Bitmap createNameBitmap(String s)
	{	
		String newString = s;
		int endIndex = Const.getStringEndIndex(s, 13, 0);
		if(s.length() > endIndex)
		{
			newString = s.substring(0, endIndex+1) + "…";
		}		
		Log.e(TAG, newString);		
		return Const.createBitmap(newString, 400, 100);		
	}
	

	/**
	 * True only when the default-charset encoding of c is exactly two bytes; under UTF-8,
	 * Android's default, that covers U+0080 to U+07FF, so 'é' gives true while a CJK character,
	 * three bytes, gives false.
	 */
	public static boolean isDoubleByte(char c) {
		String str = String.valueOf(c);
		byte[] bytes = str.getBytes();

		if (bytes.length == 2)
			return true;
		else
			return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");

	}

	/**
	 * Reports the pause to UMGameAgent after super.onPause.
	 */
	@Override
	protected void onPause() {
		Log.e("Unity", "MainActivity onPause");
		super.onPause();

		UMGameAgent.onPause(this);

	}

	/**
	 * Wrapper mode re-attaches TvGameAddin to the content view on each resume; standalone mode
	 * waits three seconds and, unless isAccount is set, calls WGPlatformWrapper.WGLogin with
	 * ePlatform_None.
	 */
	@Override
	protected void onResume() {
		Log.e("Unity", "MainActivity onResume");
		super.onResume();
		if (!Const.isAlone)
		{
			TvGameAddin.getInstance().setControlView(
					getWindow().getDecorView()
							.findViewById(android.R.id.content));
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!Const.isAccount)
						WGPlatformWrapper.WGLogin(EPlatform.ePlatform_None);
				}
			}, 3000);
		}
		UMGameAgent.onResume(this);
	}

	/**
	 * Only forwards to super; no request codes are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back shows TvAddin's BackViewDialog in standalone mode or an exit confirmation otherwise;
	 * the method returns false for every key, so no key is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (Const.isAlone) {
				BackViewDialog.getInstance().show(this);
			} else {
				AlertDialog exitDialog = new AlertDialog.Builder(this).create();
				exitDialog.setTitle("退出游戏");
				exitDialog.setMessage("确定要退出吗");
				exitDialog.setButton("确定", listener);
				exitDialog.setButton2("取消", listener);
				exitDialog.show();
			}
		}

		Log.e(TAG, "keyCode:" + keyCode);
		return false;
	}

	/**
	 * The positive button finishes this activity; the negative one does nothing beyond the
	 * dialog's own dismissal on click.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
				finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns false for every call, reporting nothing handled.
	 */
	public boolean onKeyMuitiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}



}
