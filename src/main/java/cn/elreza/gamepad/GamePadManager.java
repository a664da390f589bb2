/*
 * Routes gamepad input from Android key and motion events, and from native callbacks, to
 * registered player listeners, while tracking which input devices are present and which have
 * become players. Devices reported by the input framework are stored as GamePad entries, each
 * given a key map taken from shared preferences, a bundled table, a keyboard default or a server
 * fetch. A physical device becomes a Player with an allocated id only when it first sends an
 * event. The dispatch methods filter and remap events by the current mode, then return either an
 * event for the system or a sentinel meaning "consumed". The static native-bridge methods go
 * through a singleton that getInstance(Context) must build first, and config must run before that
 * so the virtual gamepad flag is set when the constructor reads it.
 */
package cn.elreza.gamepad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.elreza.gamepad.bean.Mapping;
import cn.elreza.gamepad.bean.MappingBean;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.device.DeviceListener;
import cn.elreza.gamepad.device.InputDeviceProvider;
import cn.elreza.gamepad.filter.DoubleKeyInputFilter;
import cn.elreza.gamepad.filter.EnterBackKeyInputFilter;
import cn.elreza.gamepad.filter.IKeyEventFilter;
import cn.elreza.gamepad.filter.StartKeyFilter;
import cn.elreza.gamepad.keyboard.GeneralKeyboardConverter;
import cn.elreza.gamepad.device.DeviceMonitor;
import cn.elreza.gamepad.mapping.HttpRequest;
import cn.elreza.gamepad.mapping.Joystick2DpadEvent;
import cn.elreza.gamepad.sign.SignUtil;
import cn.elreza.gamepad.sign.SignUtils;
import cn.elreza.gamepad.stat.StatEvents;
import cn.elreza.gamepad.stat.StatReporter;
import cn.elreza.gamepad.utils.ApiUtils;
import cn.elreza.gamepad.utils.AppUtils;
import cn.elreza.gamepad.utils.InputDeviceUtils;
import cn.elreza.gamepad.utils.Logger;
import cn.elreza.gamepad.utils.PlayerIdAllocator;
import cn.elreza.gamepad.utils.ResourceReader;
import cn.elreza.gamepad.utils.SpUtils;
import cn.elreza.gamepad.utils.SystemUtils;
import cn.elreza.gamepad.virtual.IOnVGPRequestDataListenerAidl;
import cn.elreza.gamepad.virtual.VirtualGamePadManger;
import cn.elreza.gamepad.vo.GamePad;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * 游戏手柄管理类 Usage: GamePadManager gamePadManager =
 * GamePadManager.getInstance(context);
 */
public class GamePadManager {
	private static final String TAG = "GamePadManager";

	// 安卓系统的标识
	public final static int	SYSTEM_ANDROID	= 1;
	// 阿里云OS系统的标识
	public final static int	SYSTEM_ALIBABA	= 2;

	// android 设备的类型
	public final static	int PROVIDER_ANDROID  = 0;
	// 阿里云OS系统的设备类型
	public final static	int PROVIDER_ALIBABA  = 1;

	//调试模式
	private static boolean DEBUG = ConfigBuilder.debug;

	//单例
	private static GamePadManager mInstance;

	//判断是否支持虚拟手柄
	private static boolean isSurptVGP;

	//游戏手柄设备事件
	//普通游戏模式
	public static final int	EVENT_MODE_GAME			= 0;
	//启用系统全局按键和游戏键值映射模式,启用EnterBackKeyInputFilter，拦截系统按键
	public static final int EVENT_MODE_SYSTEM		= 1;
	//键值映射模式
	public static final int EVENT_MODE_MAPPING	= 2;

	/**
	 * Shared instance returned in place of a key event the manager has consumed or rejected. Its
	 * action of -1 matches none of KeyEvent's action constants, and its key code 0 is
	 * KEYCODE_UNKNOWN.
	 */
	public final static KeyEvent UNVAILE_KEYEVENT = new KeyEvent(-1, 0);
	/**
	 * Motion-event counterpart of the key sentinel. It is obtained once and kept for the life of
	 * the class, so it is never recycled, which is why the Recycle lint warning is suppressed.
	 */
	@SuppressLint("Recycle")
	public final static MotionEvent UNVAILE_MOTIONEVENT = MotionEvent.obtain(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

	// 手势滑动转Dpad事件
	private static Joystick2DpadEvent mJoystick2DpadEvent;
	/**
	 * Reusable axis buffer for callbackDispatchMontion. It is created lazily on the first call and
	 * cleared at the start of every call, so it holds only the four axes of the latest native
	 * motion.
	 */
	private static SparseArray<Float> mAxisValues;
	/**
	 * Created once, on the first native motion, and attached to mJoystick2DpadEvent. It forwards
	 * the dpad key events that the converter produces to native code.
	 */
	private static Joystick2DpadEvent.OnDpadKeyListener mOnDpadKeyListener;

	//key过滤器,系统双击过滤器
	private final static DoubleKeyInputFilter mDoubleKeyInputFilter = new DoubleKeyInputFilter();
	//enterBack过滤器
	private final static EnterBackKeyInputFilter mEnterBackKeyInputFilter = new EnterBackKeyInputFilter();
	//start键拦截过滤器
	private final static StartKeyFilter mStartKeyFilter = new StartKeyFilter();

	/**
	 * dispatchKeyEvent drops any key carrying this scan code before any filter runs.
	 */
	public final static int SCANCODE_FAKE = 9527;
	/**
	 * setInputDeviceAlive skips the device lookup for events with this source, and
	 * dispatchKeyEvent sends them through its separate virtual-pad branch.
	 */
	public final static int SOURCE_VIRTUAL = 9528;
	/**
	 * A key with device id -1, this source and an unknown key code or zero scan code is turned
	 * into a gamepad A or B press by dispatchKeyForTCL.
	 */
	public final static int SOURCE_FROM_TCLT2 = 9999;
	public final static int SCANCODE_MONTION2KEYEVENT = 9529;
	// 模拟的手柄信息
	private final static Player FAKE_PLAYER = new Player();

	// 默认是安卓系统
	private static int system = SYSTEM_ANDROID;

	private Context context;

	//手柄消息回调队列
	private Stack<OnPlayerListener> mOnPlayerListenerList = new Stack<OnPlayerListener>();
	//手柄设备事件回调队列
	private Stack<OnGamePadListener> mOnGamePadListenerList = new Stack<OnGamePadListener>();
	//Input Devices to Player
	private SparseArray<Player> playerDeviceIdMap = new SparseArray<Player>();
	// GamePad List
	private SparseArray<GamePad> mGamePads = new SparseArray<GamePad>();
	//当前事件模式
	private int	mMode = EVENT_MODE_GAME;

	//自定义的按键映射表
	private ArrayList<MappingBean> mTVHandKeyValueList = new ArrayList<MappingBean>();

	/**
	 * Set by config and cleared by destory. A later config call is refused only while DEBUG is
	 * also true; with DEBUG off, a second call overwrites the settings.
	 */
	private static boolean hasConfig = false;

	/**
	 * Default builder used until config replaces it. The constructor reads its app key for the
	 * signature check, and destory reads its virtual-gamepad flag.
	 */
	private static ConfigBuilder mConfigBuilder = new ConfigBuilder();

	/**
	 * 获取模式
	 */
	public int getMode() {
		return mMode;
	}

	/**
	 * 设置模式
	 */
	public void setMode(int mode) {
		// No validation. A value other than the three EVENT_MODE constants fails every mode test,
		// so dispatchKeyEvent consumes player keys without calling any listener.
		mMode = mode;
	}

	/**
	 * Debug模式获取
	 *
	 * @return
     */
	public static boolean isDEBUG() {
		return DEBUG;
	}

	/**
	 * must initlizion
	 * @param context Application Context
     * @return
     */
	public static GamePadManager getInstance(Context context) {
		// Lazy singleton with no locking. The OS flag is detected only here: an empty Alibaba OS
		// tag means Android. The context is used only on the first call, and later calls return
		// the existing manager unchanged.
		if (mInstance == null) {
			//User's System Branch
			system = TextUtils.isEmpty(SystemUtils.getAlibabaOsTag()) ? SYSTEM_ANDROID : SYSTEM_ALIBABA;// 1:Andorid 2:alibabaos
			mInstance = new GamePadManager(context, system);
		}
		return mInstance;
	}

	/**
	 * Used by the static native-bridge methods, which have no context. It throws instead of
	 * creating the manager.
	 */
	public static GamePadManager getInstance() {
		if (mInstance == null) {
			throw new NullPointerException("mInstance is null,must getInstance(Context context) at first");
		}
		return mInstance;
	}

	/**
	 *build the GamePadManager
	 * @param context
     * @param system
     */
	public GamePadManager(Context context, int system) {
		this.context = context;
		// FAKE_PLAYER is static, so each construction gives it a fresh empty GamePad.
		// dispatchKeyForTCL hands it to listeners because device id -1 has no real Player.
		FAKE_PLAYER.setGamePad(new GamePad());
		// A signature failure surfaced as IllegalAccessException is only printed, and construction
		// goes on.
		try {
			//验证签名
			SignUtils.verifySign(context, mConfigBuilder.getKeyKOAppKey());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// The bundled table must be loaded before initInputManager, because the initial device
		// enumeration looks up key maps in it.
		initKeyMappingTables(context);

		if (isSurptVGP) {
			// 初始化虚拟手柄--虚拟手柄服务
			VirtualGamePadManger.getInstacnce(context.getApplicationContext());
		}

		// 统计用的
		mStatisticsGamePad = new StatReporter(context);
		mStatisticsGamePad.scheduleUpload();
		// Records SDK activation, with the detected OS id and the Android provider type as
		// strings.
		if (mStatisticsGamePad != null) mStatisticsGamePad.recordSdkActive("", "", String.valueOf(system), String.valueOf(PROVIDER_ANDROID));
		mInputDeviceUtils = new InputDeviceUtils();

		// Must be set before initInputManager, because InputManagerListener receives only device
		// ids and resolves them through this provider.
		inputDeviceProvider = new InputDeviceProvider() {
			@Override
			public InputDevice getInputDevice(int deviceId) {
				return InputDevice.getDevice(deviceId);
			}
		};

		//手柄设备监听初始化
		initInputManager(context);
	}

	/**
	 * Created in the constructor. Every use in this class checks it for null first.
	 */
	private StatEvents mStatisticsGamePad;

	private InputDeviceUtils mInputDeviceUtils;

	/**
	 * 手柄设备监听初始化。
	 */
	DeviceListener baseGamePadDeviceListener;

	InputDeviceProvider inputDeviceProvider;

	private DeviceMonitor mLegacyDeviceMonitor;

  @TargetApi(16)
  public void initInputManager(Context context) {
	  // On API 16 and later, devices already connected are fed through onDeviceAdded first, and
	  // the listener is registered afterwards. With a null handler, the framework delivers its
	  // callbacks on the calling thread's looper.
	  if (ApiUtils.hasJellyBean()) {
		  InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
		  baseGamePadDeviceListener = new InputManagerListener(context);

		  // If a device disappears between the id query and getInputDevice, the null that results
		  // is ignored, because isUtilizableGamepad rejects null.
		  for (int i = 0; i < inputManager.getInputDeviceIds().length; i++) {
			  baseGamePadDeviceListener.onDeviceAdded(inputManager.getInputDevice(inputManager.getInputDeviceIds()[i]));
		  }

		  // The cast holds because InputManagerListener implements both
		  // InputManager.InputDeviceListener and DeviceListener.
		  inputManager.registerInputDeviceListener((InputManager.InputDeviceListener) (baseGamePadDeviceListener), null);

	  } else {
		  // Below API 12 the listener does nothing, so no GamePad is ever stored. addPlayer then
		  // finds no pad, and physical devices never become players.
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {//12
			  baseGamePadDeviceListener = new DeviceListener() {
				  @Override
				  public void onDeviceAdded(InputDevice inputDevice) {
				  }

				  @Override
				  public void onDeviceRemoved(InputDevice inputDevice) {
				  }
			  };
		  } else {
			  // On API 12 to 15, device add and remove notices come from the DeviceMonitor
			  // singleton.
			  baseGamePadDeviceListener = new LegacyDeviceListener(context);
			  // Only this path sets mLegacyDeviceMonitor. The dispatch methods use it to
			  // restore the poll interval.
			  mLegacyDeviceMonitor = DeviceMonitor.getInstance();
			  mLegacyDeviceMonitor.addListener(baseGamePadDeviceListener);
		  }
	  }
  }

	/**
	 * 读取自定义TVbox按键码表
	 * @param context
	 */
	private void initKeyMappingTables(Context context) {
		// Reads the bundled resource, passes it through SignUtil.decrypt and parses it with Gson
		// as a list of MappingBean. A null parse result, such as from empty JSON, or any exception
		// leaves the table empty. Lookups in getKeyEventValueConverter then fall through to the
		// network or keyboard paths.
		try {
			String json = SignUtil.decrypt(ResourceReader.read("/config.dat"));
			ArrayList<MappingBean> list = new Gson().fromJson(json, new TypeToken<ArrayList<MappingBean>>() {
			}.getType());
			if (list != null) {
				mTVHandKeyValueList = list;
			} else {
				if (DEBUG) Logger.warn(TAG, "initKeyMappingTables fail");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//------->public

	/***
	 * 销毁
	 */
	public void destory() {
		// Stops the virtual gamepad service if the current config enables it, and clears hasConfig
		// so config can run again. Player listeners are dropped, but gamepad listeners, the device
		// maps and the singleton itself are kept.
		if (mConfigBuilder != null && mConfigBuilder.isSurroptVGP()) {
			VirtualGamePadManger.getInstacnce(context).stop();
		}
		hasConfig = false;
		mOnPlayerListenerList.clear();
	}

	/**
	 * is Gamepad RawInputDevice
	 * @param inputDevice
	 * @return
     */
	public boolean isUtilizableGamepad(InputDevice inputDevice) {
		// Decides both which devices get a GamePad entry and which get promoted to Player.
		// Keyboards count as well as gamepads.
		return inputDevice != null && (InputDeviceUtils.isGamepad(inputDevice) || InputDeviceUtils.isKeyboard(inputDevice));
	}

	/**
	 * 添加虚拟玩家
	 * @param pPad
	 */
	public void addVirtualPlayer(GamePad pPad) {
		// Stores the pad under its device id, replacing any earlier pad with that id, then
		// promotes it. addPlayer does not check for an existing Player, so a repeated id replaces
		// the mapped Player and notifies listeners again.
		mGamePads.put(pPad.deviceId, pPad);
		addPlayer(pPad.deviceId);
	}

	/**
	 * 添加虚拟玩家
	 * @param player
	 */
	public void addVirtualPlayer(Player player) {
		// Unlike the GamePad overload, this keeps an existing Player for the device and only
		// assigns the id and notifies listeners the first time. The id set here overwrites
		// whatever the caller put in player.id. This path does not set the pad's playerId or
		// isActive.
		if (player == null) {
			if (DEBUG) Logger.debug(TAG, "addVirtualPlayer,player is null");
		} else {
			if (player.getGamePad() != null) {
				mGamePads.put(player.getGamePad().deviceId, player.getGamePad());
			}
			if (player.getGamePad() != null && playerDeviceIdMap.get(player.getGamePad().deviceId) == null) {
				player.id = genPlayerId();
				playerDeviceIdMap.put(player.getGamePad().deviceId, player);
				notifiPlayerAdd(player);
			}
			if (DEBUG) Logger.debug(TAG, "addVirtualPlayer,player:" + player.id);
		}
	}

	/**
	 * 删除虚拟手柄
	 * @param deviceID
	 */
	public void removeVirtualPlayer(int deviceID) {
		// Removes both the Player and the GamePad for the id, notifying player listeners first and
		// gamepad listeners second.
		removePlayer(deviceID);
	}

	// -----private-

	private void addPlayer(int deviceID) {
		// Needs the GamePad to be in mGamePads already; without it nothing is registered. The id
		// is allocated before the put, so the allocator sees only the players that already exist.
		// Marking the pad active keeps it out of getCurrentUnaliveGamepadList.
		Player player = new Player();
		GamePad pad = mGamePads.get(deviceID);
		if (pad == null) Logger.warn("gamePad is null");
		else {
			player.setGamePad(pad);
			player.setId(genPlayerId());
			pad.playerId = player.getId();
			pad.isActive = true;
			playerDeviceIdMap.put(deviceID, player);
			notifiPlayerAdd(player);
			if (DEBUG) Logger.debug(TAG, "addPlayer,deviceID:" + deviceID);
		}
	}

	/**
	 * OnPlayerExit fires before onGamePadRemove, so gamepad listeners run after the Player mapping
	 * is gone.
	 */
	private void removePlayer(int deviceId) {
		setInputDeviceDead(deviceId);
		removeGamePad(deviceId);
		if (DEBUG) Logger.debug(TAG, "onInputDeviceRemoved,id:" + deviceId);
	}

	/**
	 * Removes only the pad; any Player for the device stays mapped and keeps the GamePad object it
	 * was given.
	 */
	private void removeGamePad(int deviceId) {
		mGamePads.remove(deviceId);
		for (OnGamePadListener listener : mOnGamePadListenerList) {
			listener.onGamePadRemove(deviceId);
		}
	}

	/**
	 * Returns true when a usable device was just promoted, or when the source is SOURCE_VIRTUAL
	 * and no lookup happens. It returns false for a missing device, a device that is already a
	 * player, or an unusable one. Callers therefore also test getDevice() != null. For example,
	 * the second key from an existing pad returns false here, but its device is non-null, so
	 * dispatch continues. The result is true even when addPlayer finds no GamePad.
	 */
	private boolean setInputDeviceAlive(InputEvent event) {
		boolean result = true;
		if (event.getSource() != SOURCE_VIRTUAL) {
			InputDevice inputDevice = event.getDevice();
			if (inputDevice == null) {
				result = false;
				if (DEBUG) Logger.warn(TAG, "device is null");
			} else {
				int id = inputDevice.getId();
				if (playerDeviceIdMap.indexOfKey(id) < 0 && isUtilizableGamepad(inputDevice)) {
					addPlayer(id);
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Delegates to PlayerIdAllocator with the live player map, so the id depends on which players
	 * currently exist.
	 */
	private int genPlayerId() {
		return PlayerIdAllocator.allocate(playerDeviceIdMap);
	}

	/**
	 * No-op for an unknown id. The entry is removed before listeners are told, so during
	 * OnPlayerExit the map no longer holds that player.
	 */
	private void setInputDeviceDead(int deviceID) {
		if (playerDeviceIdMap.get(deviceID) != null) {
			Player player = playerDeviceIdMap.get(deviceID);
			playerDeviceIdMap.remove(deviceID);
			notifiPlayerRemove(player);
			if (DEBUG) Logger.debug(TAG, "setInputDeviceDead" + deviceID);
		}
	}

	/**
	 * 仅做调走System 设备事件
	 * 1.拦截所有映射后的键值对
	 * 2.放开原生键值
	 * @param ev
	 * @return
	 */
	public final MotionEvent dispatchGenericMotionEvent(MotionEvent ev, Window.Callback callback) {
		// Same flow as the one-argument overload, except that converted key events go to the
		// window callback. In non-game modes this overload also returns the motion unchanged,
		// without logging. The result is either the original event, for the system, or
		// UNVAILE_MOTIONEVENT when consumed.
		InputDevice inputDevice = ev.getDevice();
		if (inputDevice == null) {
			// Motions without a device are swallowed, not passed on to the system.
			ev = UNVAILE_MOTIONEVENT;
			Logger.warn(TAG, "ev.getDevice() is null");
		} else {
			//设置手柄可用
			setInputDeviceAlive(ev);

			//有关节能模式，再度拉起设备节点监听
			if (mLegacyDeviceMonitor != null) {
				mLegacyDeviceMonitor.setDefaultPollInterval();
			}

			//能转成按键的MotionEvent转为KeyEvent分发
			ArrayList<KeyEvent> keyEvents = mInputDeviceUtils.motionToKeyEvents(ev);
			// If motionToKeyEvents yields at least one key event, the whole motion is consumed and
			// only the key events go on.
			if (keyEvents.size() > 0) {
				for (KeyEvent key : keyEvents) {
					callback.dispatchKeyEvent(key);
				}
				ev = UNVAILE_MOTIONEVENT;
			} else {//MotionEvent Section
				// In game mode, motion reaches only player listeners. It is swallowed for
				// non-player devices and when no listener is registered. Other modes return the
				// event unchanged.
				if (mMode == EVENT_MODE_GAME) {
					Player player = playerDeviceIdMap.get(inputDevice.getId());
					if (player != null) {
						if (mMode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
							for (OnPlayerListener listener : mOnPlayerListenerList) {
								// Iterating a Stack goes from the first registered listener to the
								// last. The listeners' boolean results are ignored.
								listener.onPlayerMotionEvent(playerDeviceIdMap.get(inputDevice.getId()), ev);
							}
							ev = UNVAILE_MOTIONEVENT;
						} else {
							ev = UNVAILE_MOTIONEVENT;
						}
					} else {
						ev = UNVAILE_MOTIONEVENT;
					}
				}
			}
		}
		return ev;
	}

	/**
	 * 处理摇杆事件(多余启用)
	 *
	 * @param ev
	 * @return
	 */
	public final MotionEvent dispatchGenericMotionEvent(MotionEvent ev) {
		// Differs from the callback overload in routing converted keys through this manager's
		// dispatchKeyEvent. Its returned events are discarded, so a key that dispatchKeyEvent
		// would hand back to the system is dropped here.
		if (DEBUG) Logger.debug(TAG, "dispatchGenericMotionEvent start");
		InputDevice inputDevice = ev.getDevice();
		if (inputDevice == null) {
			ev = UNVAILE_MOTIONEVENT;
			Logger.warn(TAG, "ev.getDevice() is null");
		} else {
			//设置手柄可用
			setInputDeviceAlive(ev);

			//有关节能模式，再度拉起设备节点监听
			if (mLegacyDeviceMonitor != null) {
				mLegacyDeviceMonitor.setDefaultPollInterval();
			}

			//能转成按键的MotionEvent转为KeyEvent分发
			ArrayList<KeyEvent> keyEvents = mInputDeviceUtils.motionToKeyEvents(ev);
			if (keyEvents.size() > 0) {
				for (KeyEvent key : keyEvents) {
					dispatchKeyEvent(key);
				}
				ev = UNVAILE_MOTIONEVENT;
			} else {//MotionEvent Section
				if (mMode == EVENT_MODE_GAME) {
					Player player = playerDeviceIdMap.get(inputDevice.getId());
					if (player != null) {
						if (mMode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
							for (OnPlayerListener listener : mOnPlayerListenerList) {
								listener.onPlayerMotionEvent(playerDeviceIdMap.get(inputDevice.getId()), ev);
							}
							ev = UNVAILE_MOTIONEVENT;
						} else {
							ev = UNVAILE_MOTIONEVENT;
						}
					} else {
						ev = UNVAILE_MOTIONEVENT;
					}
				} else {
					// In system and mapping modes the raw motion is returned so the system can
					// handle it.
					if (DEBUG) Logger.info(TAG, "dispatchGenericMotionEvent,re delivery to system");
				}
			}
		}
		return ev;
	}

	/**
	 * 输入法之前的按键事件，原样返回
	 */
	public final KeyEvent dispatchKeyEventPreIme(KeyEvent event) {
		return event;
	}

	/**
	 * 处理按键事件
	 *
	 * @param keyEvent
	 * @return
	 */
	public final KeyEvent dispatchKeyEvent(KeyEvent keyEvent) {
		// Returns either an event for the system, which may be remapped, or UNVAILE_KEYEVENT when
		// consumed. The checks run in this order: fake scan code, double-key filter, unknown-code
		// handling, device promotion, the virtual-source branch, then the player branch with its
		// key map and mode handling.
		if (DEBUG) Logger.debug(TAG, "dispatchKeyEvent start");
		if (keyEvent.getScanCode() == SCANCODE_FAKE) {
			if (DEBUG) Logger.warn(TAG, "dispatchKeyEvent event SCanCode_FAKE");
			keyEvent = UNVAILE_KEYEVENT;
		} else {
			// The shared static double-key filter returns null to drop an event.
			if (mDoubleKeyInputFilter.filter(keyEvent) == null) {
			//过滤防止双击
				keyEvent = UNVAILE_KEYEVENT;
			} else {
				// Keys with an unknown code or a zero scan code never promote a device. Only
				// device id -1 gets special handling: it is returned unchanged in system mode, and
				// TCL-sourced keys are consumed after conversion. Every other such key is returned
				// untouched. For example, DPAD_UP with scan code 0 from device 5 goes back to the
				// system and never reaches player listeners.
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN || keyEvent.getScanCode() == 0) {
					if (DEBUG) Logger.warn(TAG, "dispatchKeyEvent event keycode||ScanCode is unknow");
					if (keyEvent.getDeviceId() == -1) {
						if (mMode == EVENT_MODE_SYSTEM) {//re-delicery to system
						} else if (SOURCE_FROM_TCLT2 == keyEvent.getSource()) {
							dispatchKeyForTCL(keyEvent);
							keyEvent = UNVAILE_KEYEVENT;
						}
					}
				} else {
					//设置手柄可用
					if (setInputDeviceAlive(keyEvent) || keyEvent.getDevice() != null) {
						// Reached for a newly promoted device, a virtual-source event or any event
						// with a device. Everything else is consumed at the final else. player can
						// still be null here, for example for a non-gamepad device or a virtual id
						// with no Player.
						Player player = playerDeviceIdMap.get(keyEvent.getDeviceId());
						// For virtual sources, mapping mode returns the key unchanged. System mode
						// applies only the enter/back filter, without the key map or the start
						// filter. Game mode with listeners delivers the key, possibly with a null
						// player, and consumes it. Any other case falls through to the player
						// branch below.
						if (keyEvent.getSource() == SOURCE_VIRTUAL) {//虚拟手柄事件
							if (DEBUG) Logger.info(TAG, "dispatchVirtualKeyEvent :" + keyEvent);
							if (mMode == EVENT_MODE_MAPPING) {
								if (DEBUG) Logger.info(TAG, "dispatchVirtualKeyEvent KeyEvent mapping<<<<");
								return keyEvent;
							}
							if (mMode == EVENT_MODE_SYSTEM) {
								if (DEBUG) Logger.info(TAG, "dispatchVirtualKeyEvent EVENT_MODE_SYSTEM");
								keyEvent = (KeyEvent) mEnterBackKeyInputFilter.filter(keyEvent);
								if (keyEvent == null) {
									return UNVAILE_KEYEVENT;
								} else {
									if (DEBUG) Logger.info(TAG, "dispatchVirtualKeyEvent KeyEvent has be Converter to an DpadCenter/Back");
									return keyEvent;
								}
							} else if (mMode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
								for (OnPlayerListener listener : mOnPlayerListenerList) {
									listener.onPlayerKeyEvent(player, keyEvent);
								}
								if (DEBUG) Logger.warn(TAG, "dispatchVirtualKeyEvent KeyEvent has terminate ,beacause be Converter to an onKeyEvent");
								return UNVAILE_KEYEVENT;
							}
						}

						// Devices that never became players, such as remotes not classed as
						// gamepads or keyboards, get their keys back unchanged.
						if (player == null) {
							if (DEBUG) Logger.debug(TAG, "dispatchKeyEvent event is not gamepad,re delivery to system");
						} else {
							if (DEBUG) Logger.info(TAG, "dispatchKeyEvent KeyEvent:" + keyEvent);
							// Mapping mode returns the event before the key map is applied, so the
							// caller sees the device's raw codes.
							if (mMode == EVENT_MODE_MAPPING) {
								if (DEBUG) Logger.info(TAG, "dispatchKeyEvent KeyEvent mapping<<<<");
								return keyEvent;
							}

							KeyMapInfo keyMapInfo = player.getGamePad().keyMapInfo;

							if (keyMapInfo != null) {
								// In system mode a keyboard's key map is skipped, so its keys
								// reach the system unmapped. For all other cases, a null result
								// from the key map consumes the key.
								if (!(mMode == EVENT_MODE_SYSTEM && player.gamePad != null && player.gamePad.isKeyBoard)) {
									keyEvent = (KeyEvent) keyMapInfo.filter(keyEvent);
									if (keyEvent == null) {
										return UNVAILE_KEYEVENT;
									}
								}
							}

							// In system mode the enter/back filter and then the start-key filter
							// run, and a null result consumes the key.
							if (mMode == EVENT_MODE_SYSTEM) {
								if (DEBUG) Logger.info(TAG, "dispatchKeyEvent EVENT_MODE_SYSTEM");
								keyEvent = (KeyEvent) mEnterBackKeyInputFilter.filter(keyEvent);
								keyEvent = (KeyEvent) mStartKeyFilter.filter(keyEvent);
								if (keyEvent == null) {
									return UNVAILE_KEYEVENT;
								} else {
									if (DEBUG) Logger.info(TAG, "dispatchKeyEvent KeyEvent has be Converter to an DpadCenter/Back");
									return keyEvent;
								}
							} else if (mMode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
								for (OnPlayerListener listener : mOnPlayerListenerList) {
									listener.onPlayerKeyEvent(player, keyEvent);
								}
								if (DEBUG) Logger.info(TAG, "dispatchKeyEvent KeyEvent has terminate ,beacause be Converter to an onKeyEvent");
							}
							// Outside system mode, every player key ends consumed, even when no
							// listener was registered.
							keyEvent = UNVAILE_KEYEVENT;
						}
					} else {
						keyEvent = UNVAILE_KEYEVENT;
					}
				}
			}
		}
		return keyEvent;
	}

	/**
	 * Acts only in game mode with listeners. ENTER becomes BUTTON_A and BACK becomes BUTTON_B,
	 * keeping action, times, repeat count, meta state, device id, scan code, flags and source. For
	 * example, an ENTER down becomes a BUTTON_A down with the same timestamps. Other keys are
	 * ignored. Listeners receive FAKE_PLAYER.
	 */
	private void dispatchKeyForTCL(KeyEvent keyEvent) {
		//TCL 的确认/返回键转为手柄的 A/B 键
		if (mMode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				KeyEvent tcKey = new KeyEvent(keyEvent.getDownTime(), keyEvent.getEventTime(), keyEvent.getAction(),
						KeyEvent.KEYCODE_BUTTON_A, keyEvent.getRepeatCount(), keyEvent.getMetaState(),
						keyEvent.getDeviceId(), keyEvent.getScanCode(), keyEvent.getFlags(), keyEvent.getSource());
				for (OnPlayerListener listener : mOnPlayerListenerList) {
					listener.onPlayerKeyEvent(FAKE_PLAYER, tcKey);
				}
			}

			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				KeyEvent tcKey = new KeyEvent(keyEvent.getDownTime(), keyEvent.getEventTime(), keyEvent.getAction(),
						KeyEvent.KEYCODE_BUTTON_B, keyEvent.getRepeatCount(), keyEvent.getMetaState(),
						keyEvent.getDeviceId(), keyEvent.getScanCode(), keyEvent.getFlags(), keyEvent.getSource());
				for (OnPlayerListener listener : mOnPlayerListenerList) {
					listener.onPlayerKeyEvent(FAKE_PLAYER, tcKey);
				}
			}
		}
	}

	/**
	 * Reads the player's GamePad for the statistics record before notifying listeners, so the
	 * player must carry a pad. Both add paths guarantee this.
	 */
	private void notifiPlayerAdd(Player player) {
		if (mStatisticsGamePad != null) {
			GamePad gamePad = player.getGamePad();
			mStatisticsGamePad.recordGpActive(gamePad.name, gamePad.descriptor, String.valueOf(gamePad.productId), String.valueOf(gamePad.vendorId));
		}
		for (int i = 0; i < mOnPlayerListenerList.size(); i++) {
			mOnPlayerListenerList.get(i).OnPlayerEnter(player);
		}
	}

	private void notifiPlayerRemove(Player player) {
		for (int i = 0; i < mOnPlayerListenerList.size(); i++) {
			mOnPlayerListenerList.get(i).OnPlayerExit(player);
		}
	}

	/**
	 * 保存Mapping 到SP & Send To Server Side
	 *
	 * @param deviceid
	 * @param uid
	 * @param deviceDescriptor
	 * @param mappingValues
	 * @return
	 */
	public boolean saveMapping(int deviceid, final String uid, final String deviceDescriptor, int[] mappingValues) {
		// Validation requires a non-empty descriptor, at least as many values as
		// STAND_MAPPING_KEY_DEFINE, and no negative value anywhere in the array; zero is accepted.
		// For example, with a standard table of 12 entries, 11 values fail, and 12 values with -1
		// at index 3 fail with "not maping at 3th". It returns true once the mapping is saved
		// locally, whatever the upload result.
		boolean result = false;
		// The remap attempt is recorded before validation, so failed attempts are counted too.
		if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpReMap("", deviceDescriptor, String.valueOf(0), String.valueOf(0));
		int length = IKeyEventFilter.STAND_MAPPING_KEY_DEFINE.length;
		if (mappingValues == null || mappingValues.length < length || TextUtils.isEmpty(deviceDescriptor)) {
			if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapFail("saveMapping fail, not enough" + length, deviceDescriptor, String.valueOf(1), String.valueOf(0));
		} else {
			for (int key = 0; key < mappingValues.length; key++) {
				if (mappingValues[key] < 0) {
					if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapFail("saveMapping fail,not maping at " + key + "th", deviceDescriptor, String.valueOf(1), String.valueOf(0));
					return false;
				}
			}
			KeyMapInfo keyMapInfo = new KeyMapInfo(deviceDescriptor, mappingValues);
			String name = deviceDescriptor;
			// Without a Player the mapping is only persisted. It takes effect when
			// getKeyEventValueConverter next reads the preferences for this descriptor.
			Player player = playerDeviceIdMap.get(deviceid);
			if (player != null) {
				player.getGamePad().keyMapInfo = keyMapInfo;
				// The upload name prefers the pad's name and falls back to the descriptor.
				name = TextUtils.isEmpty(player.getGamePad().name) ? deviceDescriptor : player.getGamePad().name;
			}
			String keyInfo = keyMapInfo.toString();
			
			// An empty serialized map saves and uploads nothing and returns false, although a live
			// player's pad has already received the new map.
			if (!TextUtils.isEmpty(keyInfo)) {
				//保存本地磁盘
				SpUtils.save(context, deviceDescriptor, keyInfo);
				if (DEBUG) Logger.debug(TAG, "saveMapping to sp :" + keyInfo);
				// 上传到服务器
				try {
					// The OS field is the detected system id as a string, "1" for Android or "2"
					// for Alibaba.
					MappingBean map = new MappingBean(deviceDescriptor, name, String.valueOf(system), mappingValues, AppUtils.getClientInfo());
					if (!TextUtils.isEmpty(uid)) {
						map.setUid(uid);
					}
					HttpRequest.uploadMapping(map, new HttpRequest.HttpCallback() {

						@Override
						public void onSuccess(String string) {
							if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapSucc("", deviceDescriptor, String.valueOf(0), String.valueOf(0));
							if (DEBUG) Logger.info(TAG, "saveMapping to Net onSuccess:" + string);
						}

						@Override
						public void onFail(String error) {
							if (DEBUG) Logger.warn(TAG, "saveMapping to Net onFail:" + error);
							// Upload failures go through the same success recorder, told apart by
							// the "upload fail" message and code 2.
							if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapSucc("upload fail", deviceDescriptor, String.valueOf(2), String.valueOf(0));
						}
					});
				} catch (IOException e) {
					// An IOException from starting the upload is only printed, and the method
					// still returns true.
					e.printStackTrace();
				}
				result = true;
			}
		}
		return result;
	}

	public String getDevice(int deviceID) {
		InputDevice gamePad = InputDevice.getDevice(deviceID);
		return InputDeviceUtils.getDescriptor(gamePad);
	}

	/**
	 * get the PlayID
	 * @param deviceID
     * @return
     */
	public int getPlayerId(int deviceID) {
		// Returns -1 when the device has no Player; compare getPlayerID, which returns 0.
		Player player = playerDeviceIdMap.get(deviceID);
		return player != null ? player.getId() : -1;
	}

	/**
	 * get the Player
	 * @param deviceID
     * @return
     */
	public Player getPlayer(int deviceID) {
		return playerDeviceIdMap.get(deviceID);
	}

	/**
	 * get All GamePad Device
	 * @return
     */
	public GamePad[] getGamePadList() {
		// The snapshot is ordered by device id, because SparseArray keeps its keys sorted.
		GamePad[] gameps = new GamePad[mGamePads.size()];
		synchronized (mGamePads) {
			for (int i = 0; i < mGamePads.size(); i++) {
				gameps[i] = mGamePads.valueAt(i);
			}
			return gameps;
		}
	}

	/**
	 * Get active player List
	 * @return
     */
	public Player[] getCurrentPlayerList() {
		// Ordered by device id, not by player id.
		Player[] players = new Player[playerDeviceIdMap.size()];
		synchronized (playerDeviceIdMap) {
			for (int i = 0; i < playerDeviceIdMap.size(); i++) {
				players[i] = playerDeviceIdMap.valueAt(i);
			}
			return players;
		}
	}

	/**
	 * 获取当前未活跃的手柄数组
	 * @return
     */
	public ArrayList<GamePad> getCurrentUnaliveGamepadList() {
		// Lists pads whose isActive flag is false. Only addPlayer sets that flag, so these are
		// pads known to the framework that have not yet sent an event.
		ArrayList<GamePad> list = new ArrayList<GamePad>();
		synchronized (mGamePads) {
			for (int i = 0; i < mGamePads.size(); i++) {
				GamePad item = mGamePads.get(mGamePads.keyAt(i));
				if (!item.isActive) {
					list.add(item);
				}
			}
			return list;
		}
	}

	/**
	 * 注册手柄监听
	 *
	 * @param onPlayerListenerImp
	 * @return
	 */
	public void registOnPlayerListener(
			OnPlayerListener onPlayerListenerImp) {
		// A null listener is rejected. Duplicates are not checked, so a listener added twice is
		// called twice for each event.
		if (onPlayerListenerImp == null) Logger.warn(TAG,
				"onPlayerListenerImp is null");
		else mOnPlayerListenerList.add(onPlayerListenerImp);
	}

	/**
	 * 注销手柄监听
	 *
	 * @param onPlayerListenerImp
	 */
	public void unregistOnPlayerListener(
			OnPlayerListener onPlayerListenerImp) {
		// Removes only the first matching registration.
		if (onPlayerListenerImp == null) Logger.warn(TAG,
				"onPlayerListenerImp is null");
		else mOnPlayerListenerList.remove(onPlayerListenerImp);
	}

	/**
	 * 注册Device 事件监听
	 *
	 * @param pOnGamePadListener
	 * @return
	 */
	public void registOnGamePadListener(
			OnGamePadListener pOnGamePadListener) {
		// Gamepad listeners hear only onGamePadAdd and onGamePadRemove, with device ids.
		if (pOnGamePadListener == null) Logger.warn(TAG,
				"pOnGamePadListener is null");
		else mOnGamePadListenerList.add(pOnGamePadListener);
	}

	/**
	 * 注销设备事件监听
	 *
	 * @param pOnGamePadListener
	 */
	public void unregistOnGamePadListener(
			OnGamePadListener pOnGamePadListener) {
		if (pOnGamePadListener == null) Logger.warn(TAG,
				"pOnGamePadListener is null");
		else mOnGamePadListenerList.remove(pOnGamePadListener);
	}

	/**
	 * 配置初始化(必须放置在提前)
	 * @param configBuilder
     */
	public static void config(ConfigBuilder configBuilder) {
		// Static; it must run before the first getInstance(Context), or the constructor will not
		// start the virtual gamepad service. DEBUG is taken from the static ConfigBuilder.debug,
		// not from the builder passed in. A null builder is ignored.
		if (hasConfig && DEBUG) {
			Logger.warn(TAG, "one conifg only before desotry");
		} else if (configBuilder == null) {
			if (DEBUG) Logger.warn(TAG, "configBuilder is null");
		} else {
			mConfigBuilder = configBuilder;
			DEBUG = ConfigBuilder.debug;
			isSurptVGP = mConfigBuilder.isSurroptVGP();
			hasConfig = true;
		}
	}

	/**
	 * 刷新所有映射
	 */
	public synchronized void refreshGamePadKeyEventValueConverterofCurrentPlayer() {
		// Re-resolves every current player's key map; each call may start network fetches. Because
		// no InputDevice is passed, the keyboard default is skipped. A miss in both the
		// preferences and the table stores null, although the asynchronous fetch may set the pad's
		// map later.
		for (Player player : getCurrentPlayerList()) {
			if (DEBUG) Logger.debug(TAG, "refreshGamePadKeyEventValueConverterofCurrentPlayer:" + player.getGamePad().label);
			player.getGamePad().keyMapInfo = getKeyEventValueConverter(player.getGamePad(),null);
		}
	}

	/**
	 *发现Raw Input设备； 从SP,网络Server,TVBox自定义Config
	 * @param gamepad
	 * @return
     */
	public KeyMapInfo getKeyEventValueConverter(final GamePad gamepad,InputDevice inputDevice) {
		// Lookup order is shared preferences by descriptor, then the bundled table, then an
		// asynchronous server fetch, plus a generated default for keyboards. An empty descriptor
		// returns null with no fetch. A non-empty one always starts getMappingOnWebServer, which
		// fills keyMapInfoInDb. A table match also renames the pad from the table row.
		KeyMapInfo keyMapInfo = null;
		String descriptor = gamepad.descriptor;
		String name = gamepad.name;
		if (DEBUG) Logger.debug(TAG, "getKeyEventValueConverter descriptor :" + descriptor);
		if (DEBUG) Logger.debug(TAG, "getKeyEventValueConverter name :" + name);
		if (!TextUtils.isEmpty(descriptor)) {
			getMappingOnWebServer(gamepad);//先从服务器拉取映射
			String mapping = SpUtils.get(context, descriptor, "");
			if (TextUtils.isEmpty(mapping)) {
				for (MappingBean bean : mTVHandKeyValueList) {
					if (descriptor.equals(bean.getDescriptor())) {
						// On Alibaba OS only rows whose os field equals "2" match, and other rows
						// with the same descriptor are skipped. On Android the first row with the
						// descriptor wins.
						if (system == SYSTEM_ALIBABA) {//当前是阿里云OS系统
							if (String.valueOf(system).equals(bean.getOs())) {
								gamepad.label = bean.getNickName();
								gamepad.name = bean.getName();
								gamepad.brandName = bean.getNickName();
								//描述代码块,将本地文件的的键值转换为内部转换键值映射表
								ArrayList<Mapping> cm = bean.getMapping();
								ArrayList<Mapping> maps = new ArrayList<Mapping>();
								// Copies each row's raw-to-internal code pairs into new Mapping
								// objects before building the KeyMapInfo.
								for (int i = 0; i < cm.size(); i++) {
									maps.add(new Mapping(cm.get(i).getRawCode(), cm.get(i).getKoCode()));
								}
								keyMapInfo = new KeyMapInfo(maps);
								if (DEBUG) Logger.debug(TAG, "getKeyEventValueConverter from Table :" + mapping);
								if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapLocT(gamepad.name, gamepad.descriptor, String.valueOf(gamepad.productId), String.valueOf(gamepad.vendorId));
								return keyMapInfo;
							}
						} else {//android flow
							gamepad.label = bean.getNickName();
							gamepad.name = bean.getName();
							gamepad.brandName = bean.getNickName();
							//描述代码块,将本地文件的的键值转换为内部转换键值映射表
							ArrayList<Mapping> cm = bean.getMapping();
							ArrayList<Mapping> maps = new ArrayList<Mapping>();
							for (int i = 0; i < cm.size(); i++) {
								maps.add(new Mapping(cm.get(i).getRawCode(), cm.get(i).getKoCode()));
							}
							keyMapInfo = new KeyMapInfo(maps);
							if (DEBUG) Logger.debug(TAG, "getKeyEventValueConverter from Table :" + mapping);
							if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapLocT(gamepad.name, gamepad.descriptor, String.valueOf(gamepad.productId), String.valueOf(gamepad.vendorId));
							return keyMapInfo;
						}
					}
				}
				//表中没有找到，从服务器获取
				if (DEBUG) Logger.debug(TAG, "getKeyEventValueConverter from Net :" + mapping);
				// On a miss in both the preferences and the table, this is a second request for
				// the same descriptor, in addition to the one started above.
				HttpRequest.fetchMapping(descriptor, name, AppUtils.getClientInfo(), new HttpRequest.HttpCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							if (!TextUtils.isEmpty(data)) {
								// The response is URL-decoded as UTF-8, passed through
								// SignUtil.decrypt, then parsed as a single MappingBean.
								data = SignUtil.decrypt(URLDecoder.decode(data, "UTF-8"));
								if (DEBUG) Logger.info(TAG, "getKeyEventValueConverter from Net Success:" + data);
								if (!TextUtils.isEmpty(data)) {
									MappingBean bean = new Gson().fromJson(data, new TypeToken<MappingBean>() {
									}.getType());
									ArrayList<Mapping> maps = bean.getMapping();
									KeyMapInfo keyMapInfo = new KeyMapInfo(maps);
									keyMapInfo.setDescriptor(bean.getDescriptor());
									keyMapInfo.setName(bean.getName());
									keyMapInfo.setName(bean.getOs());
									// Writes the result straight onto the pad, so a pad already in
									// mGamePads gets the map when the response arrives. It is
									// saved under the descriptor from the response, so the next
									// lookup for that descriptor hits the preferences.
									gamepad.keyMapInfo = keyMapInfo;
									gamepad.brandName = bean.getName();
									gamepad.name = bean.getName();
									gamepad.label = bean.getName();
									if (DEBUG) Logger.info(TAG,"getKeyEventValueConverter from KeyEventValueConverter :" + keyMapInfo.toString());
									if (!TextUtils.isEmpty(keyMapInfo.toString())) {
										SpUtils.save(context, keyMapInfo.getDescriptor(), keyMapInfo.toString());
										if (DEBUG)Logger.debug(TAG, "saveMapping :" + keyMapInfo.toString());
										if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapNet(gamepad.name, gamepad.descriptor, String.valueOf(gamepad.productId), String.valueOf(gamepad.vendorId));
									}
								}
							} else {
								onFail("return null");
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFail(e.getMessage());
						}
					}

					@Override
					public void onFail(String data) {
						if (DEBUG) Logger.warn(TAG,"getKeyEventValueConverter from Net onFail:" + data);

					}
				});

				// For keyboards a default map is built synchronously, saved and returned. A server
				// result arriving later replaces both the pad's map and the saved copy.
				if(inputDevice != null && InputDeviceUtils.isKeyboard(inputDevice)){
					//通用键盘映射
					keyMapInfo = new GeneralKeyboardConverter().convert(inputDevice);
					if (DEBUG) Logger.info(TAG,"getKeyEventValueConverter from GeneralKeyBoradKeyValueConverter :" + keyMapInfo.toString());
					if (!TextUtils.isEmpty(keyMapInfo.toString())) {
						SpUtils.save(context, keyMapInfo.getDescriptor(), keyMapInfo.toString());
					}
					return keyMapInfo;
				}
			} else {
				//从SP读取
				keyMapInfo = new KeyMapInfo(mapping);
				if (DEBUG) Logger.debug(TAG, "getKeyEventValueConverter from SP :" + mapping);
				if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpMapLocSP(gamepad.name, gamepad.descriptor, String.valueOf(gamepad.productId), String.valueOf(gamepad.vendorId));
			}
		}
		return keyMapInfo;
	}

	/**
	 * get the mapping table from the web server
	 *
	 * @param gamepad
     */
	private void getMappingOnWebServer(final GamePad gamepad) {
		// Same decoding as the fetch in getKeyEventValueConverter, but the result goes only to
		// keyMapInfoInDb, which getMappingConfig reads. The active keyMapInfo is left alone and
		// nothing is persisted.
		HttpRequest.fetchMapping(gamepad.descriptor, gamepad.name, AppUtils.getClientInfo(),new HttpRequest.HttpCallback() {
			@Override
			public void onSuccess(String data) {
				try {
					if (!TextUtils.isEmpty(data)) {
						data = SignUtil.decrypt(URLDecoder.decode(data, "UTF-8"));
						if (DEBUG) Logger.info(TAG, "getKeyEventValueConverter from Net Success:" + data);
						if (!TextUtils.isEmpty(data)) {
							MappingBean bean = new Gson().fromJson(data, new TypeToken<MappingBean>() {
							}.getType());
							ArrayList<Mapping> maps = bean.getMapping();
							KeyMapInfo keyMapInfo = new KeyMapInfo(maps);
							keyMapInfo.setDescriptor(bean.getDescriptor());
							keyMapInfo.setName(bean.getName());
							keyMapInfo.setName(bean.getOs());
							gamepad.keyMapInfoInDb = keyMapInfo;
						}
					} else {
						onFail("return null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFail(e.getMessage());
				}
			}

			@Override
			public void onFail(String data) {
				if (DEBUG) Logger.warn(TAG,"getKeyEventValueConverter from Net onFail:" + data);
			}
		});
	}

	/**
	 * get VGP
	 * @param addressIP
	 * @return
	 */
	public GamePad getVirtualGamePad(String addressIP) {
		if (DEBUG) Logger.warn(TAG, "getVirtualGamePad:addressIP:" + addressIP);
		// Linear scan over all pads. It returns the first virtual pad whose address string equals
		// the argument, or null.
		for (int i = 0; i < mGamePads.size(); i++) {
			GamePad pad = mGamePads.valueAt(i);
			if (pad.isVirtual && pad.sAddress.toString().equals(addressIP)) {
				return pad;
			}
		}
		return null;
	}

	public HashMap<String, GamePad> getVirtualGamePads() {
		HashMap<String, GamePad> map = new HashMap<String, GamePad>();
		// Keys by identifier. Pads are visited in ascending device id, so on a shared identifier
		// the higher device id wins.
		for (int i = 0; i < mGamePads.size(); i++) {
			GamePad pad = mGamePads.valueAt(i);
			if (pad.isVirtual) {
				map.put(pad.getIdentifier(), mGamePads.valueAt(i));
			}
		}
		return map;
	}

	/**
	 * 切换虚拟手柄使用的窗口回调
	 * @param callback
	 */
	public void switchContext(Window.Callback callback) {
		if (DEBUG) Logger.warn(TAG, "switchContext:" + callback);
		// Without virtual gamepad support configured, the call does nothing.
		if (isSurptVGP) {
			VirtualGamePadManger.getInstacnce(context).switchWindowToken(callback);			
		}
	}

	/**
	 * 获取管理VGP管理类
	 * @return
     */
	public VirtualGamePadManger getVirTualGameManger() {
		return (isSurptVGP) ? VirtualGamePadManger.getInstacnce(context) : null;
	}

	/**
	 *
	 * @param iOnTgcRequestDataProxy
	 */
	public void setVGPGameRequestDataProxy(IOnVGPRequestDataListenerAidl iOnTgcRequestDataProxy) {
		if (isSurptVGP) {
			VirtualGamePadManger.getInstacnce(context).setVGPGameRequestDataProxy(iOnTgcRequestDataProxy);
		} else {
			if (DEBUG) Logger.warn(TAG, "Must congfig VGP surropt before setVGPGameRequestDataProxy ");
		}
	}

	// InputDevice操作
	private void onInputDeviceAdded(InputDevice inDevice) {
		// Creates and stores a GamePad for usable devices only, replacing any pad with the same
		// id. The key map is resolved before the pad is stored, which may start network requests.
		// No Player is created here.
		if (isUtilizableGamepad(inDevice)) {
			GamePad pad = new GamePad(inDevice);
			pad.keyMapInfo = getKeyEventValueConverter(pad,inDevice);
			int id = inDevice.getId();
			mGamePads.put(id, pad);

			for (OnGamePadListener listener : mOnGamePadListenerList) {
				listener.onGamePadAdd(id);
			}
			if (DEBUG) Logger.debug(TAG, "onInputDeviceAdded:" + inDevice);
			if (mStatisticsGamePad != null) mStatisticsGamePad.recordGpAdd(pad.name, pad.descriptor, String.valueOf(pad.productId), String.valueOf(pad.vendorId));
		}
	}

	//--------->PlayerListener For Native 
	public static void initNativeGamdPadManager(Application context) {
		// Forwards only enter and exit to native code, as player ids; the key and motion callbacks
		// ignore events. In this class, native key delivery comes only from callbackDispatchEvent
		// and the dpad listener in callbackDispatchMontion.
		GamePadManager.getInstance(context).registOnPlayerListener(new OnPlayerListener() {
			@Override
			public boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent) {
				return false;
			}

			@Override
			public boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) {
				return false;
			}

			@Override
			public void OnPlayerExit(Player player) {
				if (player != null) {
					NativeOnPlayerExit(player.id);
				}
			}

			@Override
			public void OnPlayerEnter(Player player) {
				if (player != null) {
					NativeOnPlayerEnter(player.id);
				}
			}
		});
	}

	public static boolean isHasMapping(int deviceID) {
		boolean retvalue = false;
		GamePad[] gamePadList = GamePadManager.getInstance().getGamePadList();
		// True when any pad with this device id already has an active key map. It requires the
		// singleton to exist.
		if (gamePadList.length > 0) {
			for (GamePad gamePad : gamePadList) {
				if (gamePad != null && gamePad.deviceId == deviceID && gamePad.keyMapInfo != null) {
					return true;
				}
			}
		}
		return retvalue;
	}

	/**
	 * 获去未激活的 GamePad 数组信息（not Player）
	 *
	 * @param outDeviceIDArray
	 *            DeviceID[]
	 * @param outDeviceIDArrayLen
	 * @return
	 */
	public static int getUnliveDeviceArray(int[] outDeviceIDArray,
										   int outDeviceIDArrayLen) {
		// Fills at most outDeviceIDArrayLen entries but returns the full count. For example, with
		// 3 inactive pads and a length of 2, two ids are written and 3 is returned. The length
		// must not exceed the array's real size.
		ArrayList<GamePad> gamePadList = GamePadManager.getInstance()
				.getCurrentUnaliveGamepadList();
		if (gamePadList != null && gamePadList.size() > 0) {
			for (int i = 0; i < gamePadList.size(); i++) {
				if (i < outDeviceIDArrayLen) outDeviceIDArray[i] = gamePadList
						.get(i) != null ? gamePadList.get(i).deviceId : -1;
			}
			return gamePadList.size();
		}
		return 0;
	}

	/**
	 * 获取存活的设备数组(Get Active Player)
	 *
	 * @param outDeviceIDArray
	 *            DeviceID[]
	 * @param outDeviceIDArrayLen
	 * @return
	 */
	public static int getAliveDeviceArray(int[] outDeviceIDArray,
										  int outDeviceIDArrayLen) {
		// Same contract as getUnliveDeviceArray, with ids in device-id order. A player without a
		// pad yields -1.
		Player[] playerList = GamePadManager.getInstance().getCurrentPlayerList();
		if (playerList != null && playerList.length > 0) {
			for (int i = 0; i < playerList.length; i++) {
				if (i < outDeviceIDArrayLen) outDeviceIDArray[i] = playerList[i] != null && playerList[i].getGamePad() != null ? playerList[i].getGamePad().deviceId
						: -1;
			}
			return playerList.length;
		}
		return 0;
	}

	public static boolean saveMapping(int deviceID, int[] mappingValues) {
		String descriptor = "";
		// Finds the descriptor by device id among the stored pads. With no pad or an empty
		// descriptor it returns false without recording statistics. The uid sent is "native".
		GamePad[] gamePadList = GamePadManager.getInstance().getGamePadList();
		if (gamePadList.length > 0) {
			for (GamePad gamePad : gamePadList) {
				if (gamePad != null && deviceID == gamePad.deviceId) descriptor = gamePad.descriptor;
			}
		}
		return TextUtils.isEmpty(descriptor) ? false : GamePadManager.getInstance().saveMapping(deviceID, "native", descriptor, mappingValues);
	}

	public static int callbackDispatchEvent(int action, int keyCode,int repeatCount,
											long downTime,long eventTime,int scanCode,int source,int deviceId,int dType,long pEvent) {
		// Rebuilds a KeyEvent from native fields with meta state and flags set to zero. No mode,
		// double-key filter or system filter applies on this path.
		KeyEvent event = new KeyEvent(downTime, eventTime, action, keyCode, repeatCount, 0, deviceId, scanCode, 0, source);
		event.setSource(source);

		// Uses the same promotion rule as dispatchKeyEvent. getDevice() resolves the device id, so
		// native events from a real input device can create a Player here.
		boolean isOk = getInstance().setInputDeviceAlive(event);
		if (isOk || event.getDevice() != null) {
			//有关节能模式，再度拉起设备节点监听
			if (getInstance().mLegacyDeviceMonitor != null) {
				getInstance().mLegacyDeviceMonitor.setDefaultPollInterval();
			}

			// Without a Player the key goes to native code with player id -1, and its code is
			// returned. When the key map drops the key, native code still receives the original
			// event, but -1 is returned. Otherwise the mapped event is forwarded and its code
			// returned. -1 is also returned when there is no device at all.
			Player player = getInstance().playerDeviceIdMap.get(event.getDeviceId());
			if (player == null) {
				NativeOnPlayerKeyEvent(-1, event.getAction(), event.getKeyCode(),
						event.getDeviceId(), event.getEventTime(), event.getDownTime(), event.getSource());
				return event.getKeyCode();
			} else {
				KeyMapInfo keyMapInfo = player.getGamePad().keyMapInfo;
				if (keyMapInfo != null) {
					KeyEvent mappedEvent = (KeyEvent) keyMapInfo.filter(event);
					if (mappedEvent == null) {
						NativeOnPlayerKeyEvent(player.id, event.getAction(),
								event.getKeyCode(), event.getDeviceId(), event.getEventTime(), event.getDownTime(), event.getSource());
						return -1;
					} else {
						NativeOnPlayerKeyEvent(player.id, mappedEvent.getAction(),
								mappedEvent.getKeyCode(), mappedEvent.getDeviceId(), mappedEvent.getEventTime(), mappedEvent.getDownTime(), mappedEvent.getSource());
						return mappedEvent.getKeyCode();
					}
				} else {
					NativeOnPlayerKeyEvent(player.id, event.getAction(),
							event.getKeyCode(), event.getDeviceId(), event.getEventTime(), event.getDownTime(), event.getSource());
					return event.getKeyCode();
				}
			}
		}
		return -1;
	}

	public static int callbackDispatchMontion(int source,int deviceID,int action,
											  long downTime,long eventTime,float xoffset,float yoffset,float XPrecision,float YPrecision,
											  float x,float y,float AxisX,float AxisY,float hitX,float hitY){
		// The buffer, the converter and its listener are created once and shared across all calls.
		// Only AxisX, AxisY, hitX and hitY feed the converter, as the stick and hat axes. The
		// method always returns 0 and needs the singleton for getPlayerID.
		if (mAxisValues == null) mAxisValues = new SparseArray<Float>();
		if (mJoystick2DpadEvent == null) mJoystick2DpadEvent = new Joystick2DpadEvent();
		if (mOnDpadKeyListener == null) {
			mOnDpadKeyListener = new Joystick2DpadEvent.OnDpadKeyListener() {
				@Override
				public void onDpadKey(int id, KeyEvent event) {
					// The player id used is whatever the converter passes, taken from the value
					// handed to handleMotionEvent.
					NativeOnPlayerKeyEvent(id, event.getAction(),
							event.getKeyCode(), event.getDeviceId(), event.getEventTime(), event.getDownTime(), event.getSource());
				}
			};
			mJoystick2DpadEvent.setOnDpadKeyListener(mOnDpadKeyListener);
		}
		mAxisValues.clear();
		mAxisValues.put(MotionEvent.AXIS_X, AxisX);
		mAxisValues.put(MotionEvent.AXIS_Y, AxisY);
		mAxisValues.put(MotionEvent.AXIS_HAT_X, hitX);
		mAxisValues.put(MotionEvent.AXIS_HAT_Y, hitY);

		mJoystick2DpadEvent.handleMotionEvent(getPlayerID(deviceID), mAxisValues);

		return 0;
	}

	/**
	 * Get PlayID
	 * @param deviceID
     * @return
     */
	public static int getPlayerID(int deviceID) {
		// Returns 0, not -1, for a device with no Player.
		Player player = getInstance().getPlayer(deviceID);
		return player == null ? 0 : player.id;
	}

	/**
	 * get the Mapping Config
	 *
	 * @param deviceID
	 * @param outDeviceIDArray
	 * @param outDeviceIDArrayLen
	 * @return
     */
	public static int getMappingConfig(int deviceID, int[] outDeviceIDArray,
									   int outDeviceIDArrayLen) {
		// For each standard key index i, writes the raw code that the server-fetched map sends to
		// STAND_MAPPING_KEY_DEFINE[i], or 0 if there is none. For example, if raw 188 maps to the
		// first standard key, entry 0 becomes 188. With no pad or no server map the array is
		// untouched. The method always returns 0.
		GamePad pad = getInstance().mGamePads.get(deviceID);
		if (pad != null && pad.keyMapInfoInDb != null) {
			// The loop bounds assume neither the array length nor outDeviceIDArrayLen exceeds the
			// length of STAND_MAPPING_KEY_DEFINE.
			for (int i = 0; i < outDeviceIDArray.length && i < outDeviceIDArrayLen; i++) {
				int index = pad.keyMapInfoInDb.keyMapping.indexOfValue(KeyMapInfo.STAND_MAPPING_KEY_DEFINE[i]);
				outDeviceIDArray[i] = index < 0 ? 0 : pad.keyMapInfoInDb.keyMapping.keyAt(index);
			}
		}
		return 0;
	}

	//------- native 方法
	public native static boolean NativeOnPlayerEnter(int playerId);

	public native static boolean NativeOnPlayerExit(int playerId);

	public native static boolean NativeOnPlayerKeyEvent(int playerId, int action,
														int keyCode, int deviceId, long eventTime, long downTime, long source);

	public native static boolean NativeOnPlayerMotionEvent(int pid, int action, int deviceId,
														   int source, long eventTime, long downTime, float x, float y, float AxisX,
														   float AxisY, float hitX, float hitY);	

	/**
	 * Implements both interfaces so that the initial enumeration can pass InputDevice objects
	 * through DeviceListener, while framework callbacks arrive as ids through InputManager.
	 */
	@TargetApi(16)
	class InputManagerListener implements InputManager.InputDeviceListener, DeviceListener {

		Context context;

		InputManagerListener(Context context) {
			this.context = context;
		}

		@Override
		public void onDeviceAdded(InputDevice inDevice) {
			GamePadManager.this.onInputDeviceAdded(inDevice);
		}

		@Override
		public void onDeviceRemoved(InputDevice inDevice) {
			// Removes only the GamePad. Full removal, including the Player, comes through
			// onInputDeviceRemoved.
			if (inDevice != null) removeGamePad(inDevice.getId());
		}

		/**
		 * On a change the pad is rebuilt, with its key map re-resolved, while any Player stays
		 * mapped.
		 */
		public void reAddDevice(InputDevice inDevice) {
			removeInputDevice(inDevice);
			addInputDevice(inDevice);
		}

		@Override
		public void onInputDeviceAdded(int deviceId) {
			// The provider returns null for a device that is already gone, and onInputDeviceAdded
			// ignores null.
			addInputDevice(inputDeviceProvider.getInputDevice(deviceId));
		}

		@Override
		public void onInputDeviceRemoved(int deviceId) {
			removePlayer(deviceId);
		}

		@Override
		public void onInputDeviceChanged(int deviceId) {
			// If the changed device can no longer be resolved, both steps ignore the null, so the
			// old pad stays.
			reAddDevice(inputDeviceProvider.getInputDevice(deviceId));
		}

		private void removeInputDevice(InputDevice inputDevice) {
			onDeviceRemoved(inputDevice);
		}

		private void addInputDevice(InputDevice inputDevice) {
			onDeviceAdded(inputDevice);
		}
	}

	/**
	 * Used with DeviceMonitor on API 12 to 15. Its removal drops both Player and pad, unlike
	 * InputManagerListener.onDeviceRemoved.
	 */
	class LegacyDeviceListener implements DeviceListener {
		Context context;

		LegacyDeviceListener(Context context) {
			this.context = context;
		}

		@Override
		public void onDeviceAdded(InputDevice inputDevice) {
			onInputDeviceAdded(inputDevice);
		}

		@Override
		public void onDeviceRemoved(InputDevice inputDevice) {
			if (inputDevice != null) removePlayer(inputDevice.getId());
		}
	}
}
