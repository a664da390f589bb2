/*
 * Bridges the native game library and the Android host. Native code calls these methods to read
 * account values kept in Const, to show toasts and dialogs, and to send analytics reports, and the
 * declared native methods carry results back. init must run first, because it stores the
 * NativeActivity and the UI-thread Handler that most other methods use; deinit and Account end the
 * session. Every report* method posts to that handler and then starts a new worker thread for the
 * ReportData call. Joystick events from TvGameAddin and input-dialog results from ShowDialog reach
 * native code through a listener and a Const.ICallback.
 */
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.widget.Toast;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.minigore2TV.Const;
import com.tencent.tmgp.minigore2TV.QrCodeActivity;
import com.tencent.tmgp.minigore2TV.ReportData;
import com.tencent.tmgp.minigore2TV.ShowDialog;
import com.tencent.tvgameaddin.TvGameAddin;
import com.tencent.tvgameaddin.msdk.WGPlatformWrapper;
import com.umeng.analytics.game.UMGameAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * All fields are static, so instance methods such as showDialog or getimg still read the single
 * shared activity and handler, and they work only after init has set them.
 */
public final class xtSystem 
{

	private static final String TAG = "xtSystem";
	/**
	 * Set once by init; it is null before that, so any method that dereferences it throws
	 * NullPointerException if called earlier.
	 */
	private static NativeActivity activity;
	/**
	 * Taken from the activity's decor view in init; work posted here runs on the UI thread, which
	 * the Toast and dialog calls below need.
	 */
	private static Handler uiThreadHandler;
	/**
	 * Lazy caches filled on first use by getDisplayDensityInfo and getDeviceInfo and never cleared
	 * afterwards.
	 */
	private static DisplayMetrics displayMetrics = null;
	private static String deviceInfo = null;
	public static ShowDialog dialog;
	/**
	 * Created in the static initializer and registered with TvGameAddin in init, so joystick
	 * events arrive only after init.
	 */
	private static TvGameAddin.DealJmotionEvent jmotionEventListener;

	/**
	 * The native methods are bound to the libraries loaded in the static block; calling one whose
	 * symbol is missing fails with UnsatisfiedLinkError.
	 */
	public static native void backImsiStatus(String imsi, String sim, String operName);	
	public static native void addrInfoCallback(String imsi);	
	
	public static native void shareCallback();
	
	
	public static native void exchangeComparison(String key);

	public static native void buyIapDialogCallback();

	public static native void buyHealthCallback();
	
	//DealJmotionEvent
	public static native void DealJmotionEvent(float x,float y);
	
	static{
		// Both libraries load when the class is first initialised, before any native method in it
		// can run.
		System.loadLibrary("minigore2");
		System.loadLibrary("GamePad-Native");
		
		// 遥感事件监听
		jmotionEventListener = new TvGameAddin.DealJmotionEvent() 
		{
			@Override
			public void dealJmotionEvent(String xText, String yText, String key) 
			{
				// Axis values arrive as text; a non-numeric string throws NumberFormatException
				// out of the listener, and nothing is forwarded.
				float x = Float.parseFloat(xText);
				float y = Float.parseFloat(yText);
				Log.e("Unity", x+"x:"+xText+"------------------"+y+"y:"+yText);
				// Passes the parsed x and y straight to native code on whatever thread TvGameAddin
				// used to deliver the event.
				DealJmotionEvent(x,y);
			}
		};
	}		
	/**
	 * Handed to ShowDialog.showInputDialog; each override forwards its arguments unchanged to the
	 * matching native method, so dialog results reach the game.
	 */
	private static Const.ICallback callback = new Const.ICallback() {

		@Override
		public void GMCommonCallback(String key, String value) {
			nativeGMCommonCallback(key, value);
		}

		@Override
		public void ExchangeComparison(String key) {
			exchangeComparison(key);
		}

		@Override
		public void BuyIapDialogCallback() {
			buyIapDialogCallback();
		}

		@Override
		public void BuyHealthCallback() {
			buyHealthCallback();
		}	
	};

	/**
	 * Order matters here: activity is assigned before the handler is read from its decor view and
	 * before the posted task uses it.
	 */
	private static void init(NativeActivity argactivity)
	{
		Log.e( TAG, "Init...");
		// Uses the argument rather than the field, because activity is still unset at this point.
		getTopActivityNameAndProcessName(argactivity);
		activity = argactivity;			
		uiThreadHandler = activity.getWindow().getDecorView().getHandler();
		// Const.isAlone only selects which identifier string is reported to native code; the other
		// two arguments are always "0".
		if(Const.isAlone)
		{
			backImsiStatus("ChinaTXTVAlone","0","0");
		}
		else{
				backImsiStatus("ChinaTXTV","0","0");
			}
	    //往TvGameAddin设置摇杆事件监听类的对象引用。
        TvGameAddin.getInstance().setDealJmotionEvent(jmotionEventListener);
        // Created before any showDialog, showInputDialog or showMessageDialog call can dereference
        // it.
        dialog=new ShowDialog();
		// The UI thread only starts a worker. That worker sends the device report and, only after
		// it returns, starts a second thread for the address lookup, so the lookup always follows
		// the report.
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
			new Thread(new Runnable()
			{
	            @Override
	            public void run()
	            {
				    ReportData.getInstance().reportTVPlayerHDInfo(activity);
					new Thread(new Runnable(){
						@Override
						public void run() {
							// The raw address response is fetched and handed to Const.parsAddr
							// before Const.queryAddr is called, and the result of queryAddr is
							// what native code receives.
							String addrResponse = Const.getAddr();
							Const.parsAddr(addrResponse);
							
							

							Log.e(TAG,addrResponse);

							String tel = Const.queryAddr(activity);
							Log.e(TAG,tel);
							//无论当前状态是不是空都返回给unity
							addrInfoCallback(tel);
							
						}
					}).start();			        
	            }
	        }).start();				
			}
		});
		
	}


	/**
	 * Tears down WGPlatform and finishes the activity. When Account has set Const.isAccount, it
	 * then starts the same package's LoginActivity with the extra minigore2_account=true.
	 */
	private static void deinit()
	{
		Log.e( TAG, xtSystem.getTopActivityNameAndProcessName(activity));
		WGPlatform.onDestory(activity);
		activity.finish();
	    if(Const.isAccount)
	    {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(activity.getPackageName(), "com.tencent.tmgp.minigore2TV.LoginActivity"));
			intent.putExtra("minigore2_account", true);
			//启动目标Activity
			activity.startActivity(intent);	    	
	    }

	}
	
	/**
	 * In alone mode WGPlatform is resumed; otherwise TvGameAddin gets the content view again as
	 * its control view. Both paths notify UMGameAgent.
	 */
	public static void onResume()
	{
		if(Const.isAlone)
		{
			WGPlatform.onResume();
		}
		else
		{
			TvGameAddin.getInstance().setControlView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
		UMGameAgent.onResume(activity);
	}
	
	/**
	 * Only alone mode pauses WGPlatform, which mirrors onResume; UMGameAgent is paused in both
	 * modes.
	 */
	public static void onPause()
	{
		if(Const.isAlone)
		{
			WGPlatform.onPause();
		}
		UMGameAgent.onPause(activity);
	}
	/**
	 * Posted because ShowDialog builds UI and must run on the UI thread, whichever thread calls
	 * this.
	 */
	public void showDialog()
	{
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
				dialog.showDialog(activity);	
			}
		});
	}

	
    //得到包名和前台Activity的名字
    public static String getTopActivityNameAndProcessName(Context context) {
        // Returns "simpleName,prefix". For a top class a.b.MainActivity the result is
        // "MainActivity,a.b"; if the task list is null, both parts stay null and the string is
        // "null,null".
        String topActivityName=null;
        String processName=null;
        
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task, the foreground one.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if(runningTaskInfos != null){
            String topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();    //完全类名  
            
            //获得进程的包名和App名
            String[] temp = topActivityClassName.split("\\.");
            topActivityName=temp[temp.length-1];
            // The prefix is everything before the last dot of the fully qualified class name.
            int indexDot = topActivityClassName.lastIndexOf(".");
            processName = topActivityClassName.substring(0,indexDot);
            Log.e(TAG, "---->topActivityName="+topActivityName+",processName="+processName);
            
            // Queries the task list a second time; the result is only logged.
            ActivityManager.RunningTaskInfo current = activityManager.getRunningTasks(1).get(0);
            String activityName = current.topActivity.getClassName();    //完全类名  
            Log.e(TAG, "---->activityName="+activityName);
        }
        return topActivityName + "," + processName;
    }
    
	
	
	/**
	 * The getters from here to getpfkey return Const fields as they are at call time, which can be
	 * null if nothing has assigned them yet.
	 */
	public static String getuserid()
	{
		Log.e("xtAndroidJNI", "Const.user_id:" + Const.user_id);
		return Const.user_id;
	}
	
	public static String getqqappid()
	{
		return Const.qq_appid;
	}
	
	public String getqqappkey()
	{
		return Const.qq_appkey;
	}
	public static String getwechatappid()
	{
		return Const.wechat_appid;
	}
	
	public String getwechatappkey()
	{
		return Const.wechat_appkey;
	}	
	public static String gettoken()
	{
		return Const.token;
	}
	
	public static String getqqid()
	{
		return Const.qq_openid;
	}
	/**
	 * Const.platform 2 selects the QQ openid, and any other value selects the WeChat openid;
	 * getimg and getaddr split on the same value.
	 */
	public static String getopenid()
	{
		String ret = null;
		if(Const.platform==2)
		{
			ret = Const.qq_openid;
		}
		else
		{
			ret = Const.wechat_openid;
		}
        
		return ret;
	}
	public static String getuserip()
	{
		return Const.qq_userip;
	}
	
	public static String getwechatid()
	{
		return Const.wechat_openid;
	}
	public static String getmac()
	{
		return Const.Maci;
	}
	
	public static String getopenkey()
	{
		return Const.payToken;
	}
	
	/**
	 * Unlike the other getters, this one asks TvGameAddin for the value on every call, passing the
	 * numeric game id as a string.
	 */
	public static String getpf() 
	{
		
		return TvGameAddin.getInstance().getPfValue(activity,String.valueOf(Const.tvGameId));
	}
	
	public static String getpfkey() 
	{
		return Const.pfKey;
	}
	
	public static void setLevel(int level)
	{
		Const.Level = level;
	}
	
	/**
	 * Rewrites the bitmap to files-dir + "/" + user_id + pngName whenever Const.nameBitmap is set.
	 * An IOException is only printed, and the path is returned anyway.
	 */
	public String getname(String path) 
	{
		if(Const.nameBitmap != null)
		{
			Const.name = activity.getApplicationContext().getFilesDir().getPath()+"/"+Const.user_id+Const.pngName;
			Log.e("Unity", "Const.name:" + Const.name);
			try {
				Const.saveMyBitmap(Const.nameBitmap,Const.name);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.e(TAG,Const.name);
		return Const.name;
	}
	
	/**
	 * When Const.nameBitmap is set, it downloads Const.imgurl to files-dir + "/" + user_id +
	 * openid + ".png" and returns that path. The download blocks the calling thread until
	 * saveImgFromUrl returns.
	 */
	public String getimg(String path) 
	{
		if(Const.nameBitmap != null)
		{
			String openid = Const.token;
            if(Const.platform == 2)
            {
            	openid = Const.qq_openid;
            }
            else
            {
            	openid = Const.wechat_openid;
            }		
			Const.img = activity.getApplicationContext().getFilesDir().getPath()+"/"+Const.user_id+openid+".png";
			Log.e("Unity", "Const.img:" + Const.img);
			saveImgFromUrl(Const.imgurl,Const.img);
		}
		return Const.img;
	}
	
	public static String gettel() 
	{
		return Const.AddrInfo.tel;
	}
	
	
	/**
	 * Builds "account=<id>", where the id is user_id on platform 2 and the WeChat openid
	 * otherwise. It appends a fixed key, takes the MD5 and sends a GET with
	 * "account=<id>&sign=<md5>". The request runs on the calling thread.
	 */
	public static String getaddr() 
	{
		String sig = null;
		String temp = "account=";
		if(Const.platform==2)
		{
			temp+=Const.user_id;
		}
		else
		{
			temp+=Const.wechat_openid;
		}
		sig=temp + "YOUR_SIGN_KEY";
		sig = Const.MD5(sig);
		return Const.sendGet("http://log.tvgame.example/tv/TVMinigore2/address.php", temp+"&sign="+sig);
	}	
	
	/**
	 * Maps Const.platform 2 to 1 and every other value to 2, so native code sees the opposite
	 * numbering.
	 */
	public static int getplatform()
	{
		int ret = 2;
		if(Const.platform == 2)
		{
			ret = 1;
		}
		return ret;
	}
	
	/**
	 * True only when Const.control equals 11; every other value means no phone controller.
	 */
	public static boolean hasPhoneConnected() {
		if(Const.control == 11)
			return true;

		return false;
	}

	
    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes both
     * streams. If read throws, the input stream is left open.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        while ((len = inStream.read(buffer)) != -1) {  
            outStream.write(buffer, 0, len);  
        }  
        outStream.close();  
        inStream.close();  
        return outStream.toByteArray();  
    }
    
    /**
     * Connect timeout is 5 seconds; a response code other than 200 yields null instead of bytes.
     */
    public byte[] getImage(String path) throws Exception{  
        URL url = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        conn.setConnectTimeout(5 * 1000);  
        conn.setRequestMethod("GET");  
        InputStream inStream = conn.getInputStream();  
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
            return readStream(inStream);  
        }  
        return null;  
     }
    
    /**
     * Errors are printed and swallowed, and the return is always the empty string, so callers
     * learn nothing about success. If decoding yields null, the file is still created but nothing
     * is written to it.
     */
    public String saveImgFromUrl(String urlstr,String savepath)
    {
    	Log.e("Unity", "urlstr:" + urlstr + "  savepath:" + savepath);
    	try {
			byte[] data = getImage(urlstr);
			if(data!=null){  
			        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);  
		            File myCaptureFile = new File(savepath);  
		            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		            if (bm != null)
		            	bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		            bos.flush();  
		            bos.close(); 
			    }
		} catch (Exception e) {
			e.printStackTrace();
		}  
    	
    	return "";
    }
    
    /**
     * Set by setMoney and consumed by the "diamond" branch of showToastText, which resets it to
     * zero.
     */
    private static int money = 0;
	public void setMoney(int m) {
		money = m;
		Log.e(TAG, "m:"+m+"---money"+money);
	}
	
	/**
	 * Known keys map to fixed messages, and any other type text is shown as is. The work runs on
	 * the UI thread after this method has already returned.
	 */
	public void showToastText(final String type)
	{
		Log.e(TAG, "--------------------------------------------------------");
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
				// A zero money amount selects the shortage message; otherwise the amount is
				// included. Example: after setMoney(50), one "diamond" toast shows 50, and a
				// second one without setMoney sees 0.
				if(type.compareTo("diamond")==0)
				{
					Log.e(TAG, "money"+money);
					if(money==0)
					{
						Toast.makeText(activity, "钻石不足，请先充值！", 3000).show();
					}
					else
					{
						Toast.makeText(activity, "兑换成功，您已获得" + String.valueOf(money) + "金币", 3000).show();
					}
					money = 0;
				}
				else if(type.compareTo("diamond not enough")==0)
				{
					Toast.makeText(activity, "金币不足，请先兑换！", 3000).show();
				}
				else if(type.compareTo("conversion code is invalid")==0)
				{
					Toast.makeText(activity, "兑换码无效！", 3000).show();
				}
				else if(type.compareTo("change code overdue")==0)
				{
					Toast.makeText(activity, "兑换码过期！", 3000).show();
				}
				else if(type.compareTo("for code has been used")==0)
				{
					Toast.makeText(activity, "兑换码已使用！", 3000).show();
				}
				else if(type.compareTo("conversion ok")==0)
				{
					Toast.makeText(activity, "兑换码成功！", 3000).show();
				}
				else
				{
					Toast.makeText(activity, type, 3000).show();
				}
			}
		});
		Log.e(TAG, "--------------------------------------------------------");
	}
	public void ShowServerError(final int type)
	{
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			}
		});		
	}
	public void showBuyIapDialog()
	{
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
				
			}
		});			
	}
	public void showBuyHealthDialog(String text)
	{
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
				
			}
		});	
	}
	
	public void showShare(String text)
	{
		Log.e(TAG, text);
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){

			}
		});			
	}	
	
	public void getMusic()
	{
		
	}
	/**
	 * Built once as one "Key:value\n" line per Build property, then served from the cache on later
	 * calls.
	 */
	private static String getDeviceInfo()
	{
		if(deviceInfo == null)
		{
			deviceInfo = "";
			deviceInfo += "OS_Version:"			+ System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")" + "\n";
			deviceInfo += "OS_API_Level:"		+ android.os.Build.VERSION.SDK_INT + "\n";
			deviceInfo += "Manufacturer:"		+ android.os.Build.MANUFACTURER + "\n";
			deviceInfo += "Device:"				+ android.os.Build.DEVICE + "\n";
			deviceInfo += "Model:"				+ android.os.Build.MODEL + "\n";
			deviceInfo += "Product:"			+ android.os.Build.PRODUCT + "\n";
			deviceInfo += "Hardware:"			+ android.os.Build.HARDWARE + "\n";
			deviceInfo += "CPU_ABI_1:"			+ android.os.Build.CPU_ABI + "\n";
			deviceInfo += "CPU_ABI_2:"			+ android.os.Build.CPU_ABI2 + "\n";
		}
		return deviceInfo;
    }
	
	/**
	 * Reads the default display's metrics on the first call only; later density changes are not
	 * picked up.
	 */
	private static float getDisplayDensityInfo()
	{
		if(displayMetrics == null)
		{
			displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		return displayMetrics.density;
	}
	
    /**
     * Returns "" rather than null when no input device exists for the id.
     */
    private static String getInputDeviceNameByDeviceId(int id)
    {
    	InputDevice device = InputDevice.getDevice(id);
    	if (device != null)
    	{
    		return device.getName();
    	}
    	else
    		return "";
    }
    
    /**
     * True whenever an active network info object exists.
     */
    private static boolean getNetworkAvailability()
	{
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null;
    }
    
    /**
     * ACTION_VIEW with the BROWSABLE category opens the link in an app that handles browsable
     * links, started from the game activity.
     */
    private static void launchBrowser(String webLink) 
    {
    	Log.w(TAG, "Open web browser: " + webLink);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(browserIntent);
    }
    
    private static void displayToast(final String content)
    {
    	uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "改变画质在下一关开始时生效。", Toast.LENGTH_SHORT).show();
			}
		});
    }

    /**
     * The dialog is built on the UI thread, and its only way out is the OK button, which dismisses
     * it.
     */
    private static void  displayDialog(final String msg)
    {
    	uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
    		AlertDialog ad = new AlertDialog.Builder(activity).create();
			ad.setCancelable(false); // This blocks the 'BACK' button
			ad.setMessage(msg);
			ad.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.show();
			}
    		
    	});
    	
    	
    }
    
	/**
	 * Passing the shared callback routes the dialog's results back to native code through
	 * nativeGMCommonCallback, exchangeComparison and the purchase callbacks.
	 */
	public void showInputDialog(final String type)
	{
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
				dialog.showInputDialog(activity,type,callback);
				Log.e(TAG, "--------"+type);
			}
		});
	}
	public static native void nativeGMCommonCallback(String key, String value);

	/**
	 * The string is parsed on the UI thread, so a non-numeric mode throws there rather than in the
	 * caller.
	 */
	public void setGameMode(final String mode) {
			uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
				TvGameAddin.getInstance().setGameMode(Integer.valueOf(mode));
			}
		});
	}
	
	public void setGameMode(final int mode) {
		uiThreadHandler.post(new Runnable() {
		@Override
		public void run(){
			TvGameAddin.getInstance().setGameMode(mode);
		}
	});
	}
	public static void showMessageDialog(final int questionarelevel)
	{
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
				dialog.showMessageDialog(activity,questionarelevel);
			}
		});			
	}	
	
	/**
	 * Same pattern for each report below: post to the UI thread, then start a fresh thread for the
	 * network call. Reports are not queued, so two calls can finish in either order.
	 */
	public static void reportPlayerRegister(final String GameSvrIp)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ReportData.getInstance().reportPlayerRegister(activity,GameSvrIp);
				}
			}).start();	
			}
		});			
	}
	
	public static void reportTVGameEvent(final int eventType,final String extra)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVGameEvent(activity,eventType,extra);
				}
			}).start();	
			}
		});			
	}	
	
	/**
	 * Const.Level is stored before posting, and the worker reads Const.Level when it runs. A
	 * setLevel call in between changes the level that is reported.
	 */
	public static void reportPlayerLogin(int Level)
	{
		Const.Level  = Level;
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportPlayerLogin(activity,Const.Level,1);
				}
			}).start();	
			}
		});			
	}	
	
	public static void reportPlayerLogout(final int Level,final int onLineTime)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportPlayerLogout(activity,Level,onLineTime);
				}
			}).start();	
			}
		});			
	}			
	
	public static void reportMoneyFlow(final int iMoney, final int Reason, final int SubReason, final int AddOrReduce,
			final int AfterMoney, final int iMoneyType)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportMoneyFlow(activity,iMoney,Reason,SubReason,AddOrReduce,AfterMoney,iMoneyType);
				}
			}).start();	
			}
		});			
	}		
	
	public static void reportItemFlow(final int iGoodsType, final int iGoodsId, final int Count, final int AfterCount, 
			final int Reason, final int SubReason,final int iMoney, final int iMoneyType, final int AddOrReduce)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportItemFlow(activity,iGoodsType,iGoodsId,Count,AfterCount,Reason,SubReason,iMoney,iMoneyType,AddOrReduce);
				}
			}).start();	
			}
		});			
	}		
	
	/**
	 * The parameters are not declared final but are never reassigned, so the inner classes can
	 * capture them.
	 */
	public static void reportMissionFlow(int missionType, int missionID, int RewardResult,int missionTime)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportMissionFlow(activity,missionType,missionID,RewardResult,missionTime);
				}
			}).start();	
			}
		});			
	}
	
	public static void reportTVPlayerExpFlow(final int ExpChange, final int BeforeLevel, final int AfterLevel, 
			final int Time, final int Reason, final int SubReason)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVPlayerExpFlow(activity,ExpChange,BeforeLevel,AfterLevel,Time,Reason,SubReason);
				}
			}).start();	
			}
		});			
	}
	
	public static void reportRoundFlow(final int BattleID, final int BattleType, final int RoundScore, 
			final int RoundTime, final int Result, final int Rank,
			final int Gold, final int Role, final int Resurrection, final int Control)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportRoundFlow(activity,BattleID,BattleType,RoundScore,RoundTime,Result,
				Rank,Gold,Role,Resurrection,Control);
				}
			}).start();	
			}
		});			
	}	

	public static void reportTVMinigore2Skin(final int SkinId, final int SkinPurchaseType, final int SkinPriceType, final int SkinPrice,
	final int SkinUpgrade, final int SkinUpgradePrice,
	final int SkinLevel, final int InitialWeapon) 
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVMinigore2Skin(activity,SkinId,SkinPurchaseType,
				SkinPriceType,SkinPrice,SkinUpgrade,SkinUpgradePrice,SkinLevel,InitialWeapon);
				}
			}).start();	
			}
		});			
	}
	public static void reportTVMinigore2Weapon(final int WeaponID, final int WeaponPurchaseType, final int WeaponPriceType, final int WeaponPrice,
	final int WeaponUpgrade, final int WeaponUpgradePrice,
	final int WeaponLevel, final int IDLevel, final int ReleaseLevel, final int Coin, final int Diamond)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVMinigore2Weapon(activity,WeaponID,WeaponPurchaseType,
				WeaponPriceType,WeaponPrice,WeaponUpgrade,WeaponUpgradePrice,WeaponLevel,IDLevel,ReleaseLevel,Coin,Diamond);
				}
			}).start();	
			}
		});			
	}
	
	public static void reportTVMinigore2Monthcard()
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVMinigore2Monthcard(activity);
				}
			}).start();	
			}
		});			
	}	
	
	public static void reportTVMinigore2MonthcardGet(final int diamondCost)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVMinigore2MonthcardGet(activity,diamondCost);
				}
			}).start();	
			}
		});			
	}	
	
	public static void reportTVMinigore2FirstChargeAct(final int FirstChargeActAmount)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVMinigore2FirstChargeAct(activity,FirstChargeActAmount);
				}
			}).start();	
			}
		});			
	}
	
	public static void reportTVMinigore2FirstCharge (final int FirstChargeType)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVMinigore2FirstCharge(activity,FirstChargeType);
				}
			}).start();	
			}
		});			
	}		
	
	public static void reportTVMinigore2BestWeaponAct(final int level,final int levels)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				ReportData.getInstance().reportTVMinigore2BestWeaponAct(activity,level,levels);
				}
			}).start();	
			}
		});			
	}
	
	public static void reportTVMinigore2CDKEYAct(final int  level)
	{

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run(){
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				// Const.Cdkey is read when the worker runs, not when this method is called.
				ReportData.getInstance().reportTVMinigore2CDKEYAct(activity,level,Const.Cdkey);
				}
			}).start();	
			}
		});			
	}
	
	/**
	 * Starts QrCodeActivity, then queries the address and sends the weapon report on the calling
	 * thread. Native code is notified only for a non-empty result, whereas init notifies it even
	 * when the result is empty.
	 */
	public static String showQrCode(int level,int levels)
	{
        Intent intent = new Intent(activity, QrCodeActivity.class);
        activity.startActivity(intent);		
        
		String tel = Const.queryAddr(activity);
		
		ReportData.getInstance().reportTVMinigore2BestWeaponAct(activity,level,levels);
		if(!tel.isEmpty())
		{
			addrInfoCallback(tel);
		}
		
		return tel;
	}	
	
	public static String queryAddr()
	{
		return Const.queryAddr(activity);

	}

	/**
	 * Online time is in whole seconds since Const.LoginTime; for example, a LoginTime of 1000 and
	 * a current time of 1600 s give 600. The logout report is sent on the calling thread, and
	 * Const.isAccount is then set so that deinit reopens LoginActivity.
	 */
	public static void Account()
	{
		int onLineTime = (int) (System.currentTimeMillis()/1000 - Const.LoginTime);
		
		ReportData.getInstance().reportPlayerLogout(activity,Const.Level,onLineTime);
	    Const.isAccount = true;
        WGPlatformWrapper.WGLogout();
	    WGPlatform.WGLogout();
	    activity.finish();
	}
	
}
