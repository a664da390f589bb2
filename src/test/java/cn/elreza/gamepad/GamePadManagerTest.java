/*
 * Robolectric tests that drive GamePadManager through input devices added to the shadow
 * InputManager, key and motion events built here, a local GamepadApi whose MAPPINGS, PADS and
 * signKey shape network answers, and the native library, whose calls are read back from the file
 * named by the native.game.log property. setUp clears the manager singleton and its config flag,
 * configures a default ConfigBuilder, starts GamepadApi with empty mappings, and records how long
 * the native log already is. manager() plugs PAD before building the manager, so every test has
 * that pad, and it records each listener callback as a string in heard. Tests then assert on
 * heard, on the events dispatch returns, on stored mappings and on the native trace written after
 * the mark.
 */
package cn.elreza.gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.bean.SupportedGamePadEntry;
import cn.elreza.gamepad.device.DeviceListener;
import cn.elreza.gamepad.device.DeviceMonitor;
import cn.elreza.gamepad.net.NetApiRequseter;
import cn.elreza.gamepad.net.NetResponseCallBack;
import cn.elreza.gamepad.sign.SignUtils;
import cn.elreza.gamepad.stat.StatReporter;
import cn.elreza.gamepad.utils.AppUtils;
import cn.elreza.gamepad.utils.SpUtils;
import cn.elreza.gamepad.vo.GamePad;

import gamepadapi.GamepadApi;
import statserver.StatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GamePadManagerTest {
	static {
		// Loaded once for the class so GamePadManager's native calls resolve; their trace is what
		// nativeLog reads.
		System.loadLibrary("GamePad-Native");
	}

	/**
	 * Device ids for plug, key and motion; a test plugs only the ones it needs, always before
	 * calling manager().
	 */
	static final int PAD = 5, KEYBOARD = 6, TABLE_PAD = 7;
	static final String TABLE_DESC = "5d2e4c8a1f9b3e7d6c0a2b4f8e1d3c5a7b9f0e2d"; // in config.dat: BUTTON_1 -> A ...

	Application app;
	/**
	 * Ordered record of listener callbacks; "key1:96:0" means player 1, keycode 96 (BUTTON_A),
	 * action 0 (ACTION_DOWN).
	 */
	final List<String> heard = new ArrayList<>();
	static long clock = 1_000_000; // the double-key filter is static: keep key times apart across tests
	/**
	 * Native log length at setUp; nativeCalls cuts the log here so earlier tests' calls are not
	 * seen.
	 */
	long nativeMark;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fresh singleton per test, so getInstance scans only this test's plugged devices.
		ReflectionHelpers.setStaticField(GamePadManager.class, "mInstance", null);
		// Cleared with the instance so each test starts unconfigured before the config call below.
		ReflectionHelpers.setStaticField(GamePadManager.class, "hasConfig", false);
		GamePadManager.config(new ConfigBuilder());
		GamepadApi.start();
		// Emptied so a mapping uploaded or planted by another test cannot answer this test's
		// lookups.
		GamepadApi.MAPPINGS.clear();
		nativeMark = nativeLog().length();
	}

	/**
	 * Sources and keyboardType decide how the manager treats the device: the alphabetic keyboard
	 * keeps its keys in system mode while the pads are remapped.
	 */
	static InputDevice device(int id, String descriptor, int sources, int keyboardType) {
		return InputDeviceBuilder.newBuilder().setId(id).setName("dev" + id).setDescriptor(descriptor)
				.setSources(sources).setKeyboardType(keyboardType).build();
	}

	void plug(InputDevice device) {
		// Registering with the shadow InputManager makes InputDevice.getDevice and the manager's
		// device scan see it.
		shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(device);
	}

	GamePadManager manager() {
		// Plugged before getInstance so the manager finds the pad when it is built; the lookup
		// test's indexes show the pad list ordered by device id, PAD first.
		plug(device(PAD, "pad-five", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
		GamePadManager manager = GamePadManager.getInstance(app);
		manager.registOnPlayerListener(new OnPlayerListener() {
			public boolean onPlayerMotionEvent(Player p, MotionEvent e) {
				// Returning true from add marks the event as consumed by the listener.
				return heard.add("motion" + p.id + ":" + e.getAxisValue(MotionEvent.AXIS_X));
			}

			public boolean onPlayerKeyEvent(Player p, KeyEvent e) {
				return heard.add("key" + p.id + ":" + e.getKeyCode() + ":" + e.getAction());
			}

			public void OnPlayerExit(Player p) {
				heard.add("exit" + p.id);
			}

			public void OnPlayerEnter(Player p) {
				heard.add("enter" + p.id);
			}
		});
		return manager;
	}

	KeyEvent key(int deviceId, int keyCode) {
		// Each call moves the clock 100 ms, so two separately built events never share a time;
		// only resending one object counts as a double key.
		clock += 100;
		// Down and event time both equal the clock; repeat 0, meta 0, scancode 30, flags 0,
		// gamepad source.
		return new KeyEvent(clock, clock, KeyEvent.ACTION_DOWN, keyCode, 0, 0, deviceId, 30, 0, InputDevice.SOURCE_GAMEPAD);
	}

	static MotionEvent motion(int deviceId, float x, float hatX) {
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
		// One pointer, ACTION_MOVE, joystick source, carrying only AXIS_X and AXIS_HAT_X.
		MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {props},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
		((ShadowInputEvent) Shadow.extract(ev)).setDevice(InputDevice.getDevice(deviceId)); // as Android gives it
		return ev;
	}

	static String nativeLog() throws Exception {
		File log = new File(System.getProperty("native.game.log"));
		// A missing log reads as empty, so the mark is 0 before the native side has written
		// anything.
		return log.exists() ? Files.readString(log.toPath()) : "";
	}

	String nativeCalls() throws Exception {
		return nativeLog().substring((int) nativeMark);
	}

	static void await(BooleanSupplier done) throws Exception {
		// Polls every 50 ms for up to 5 s, running main-looper work each round so posted callbacks
		// can finish the condition.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void padsBecomePlayersOnFirstInputAndLeaveOnRemoval() throws Exception {
		GamePadManager manager = manager();
		// Links the manager to the native side; the last assertion expects its enter and exit
		// calls.
		GamePadManager.initNativeGamdPadManager(app);
		manager.registOnGamePadListener(new OnGamePadListener() {
			public void onGamePadAdd(int id) {
			}

			public void onGamePadRemove(int id) {
				heard.add("removed" + id);
			}
		});
		assertEquals("pad-five", manager.getGamePadList()[0].descriptor);
		// A Player with no gamepad is not added to the player list.
		manager.addVirtualPlayer(new Player()); // no gamepad: not a player
		assertEquals(0, manager.getCurrentPlayerList().length);

		// The pad's first key makes it player 1 and fires enter before the key itself.
		manager.dispatchKeyEvent(key(PAD, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(1, manager.getPlayerId(PAD));
		assertEquals("enter1", heard.get(0));

		((InputManager.InputDeviceListener) manager.baseGamePadDeviceListener).onInputDeviceRemoved(PAD);
		assertEquals(-1, manager.getPlayerId(PAD));
		assertEquals(0, manager.getGamePadList().length);
		assertTrue(heard.toString(), heard.containsAll(List.of("exit1", "removed" + PAD)));
		// (?s) lets .* span lines; the trace must show enter then exit for player 1 and end there,
		// apart from whitespace.
		assertTrue(nativeCalls(), nativeCalls().matches("(?s)NativeOnPlayerEnter\\(1\\).*NativeOnPlayerExit\\(1\\)\\s*"));
	}

	@Test
	public void deviceMonitorTellsItsListeners() throws Exception {
		List<String> seen = new ArrayList<>();
		DeviceMonitor.getInstance().addListener(new DeviceListener() {
			public void onDeviceAdded(InputDevice d) {
				seen.add("added" + d.getId());
			}

			public void onDeviceRemoved(InputDevice d) {
				seen.add("removed" + d.getId());
			}
		});
		plug(device(41, "mon", InputDevice.SOURCE_GAMEPAD, 0));
		// DeviceMonitor reports on the main looper, which await keeps idling.
		await(() -> seen.contains("added41"));
		shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).removeInputDevice(41);
		await(() -> seen.contains("removed41"));
	}

	@Test
	public void keysFollowTheModeFiltersAndKeyMaps() throws Exception {
		plug(device(KEYBOARD, "kbd", InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
		plug(device(TABLE_PAD, TABLE_DESC, InputDevice.SOURCE_GAMEPAD, 0));
		GamePadManager manager = manager();

		// game mode: to the listeners, consumed; a double key is dropped
		KeyEvent a = key(PAD, KeyEvent.KEYCODE_BUTTON_A);
		// The same KeyEvent object sent twice: the second is the double key and is dropped, so
		// heard gains only one key entry.
		assertSame(GamePadManager.UNVAILE_KEYEVENT, manager.dispatchKeyEvent(a));
		assertSame(GamePadManager.UNVAILE_KEYEVENT, manager.dispatchKeyEvent(a));
		assertEquals(List.of("enter1", "key1:96:0"), heard);
		// the pad's key map (config.dat) and the keyboard's general map
		manager.dispatchKeyEvent(key(TABLE_PAD, KeyEvent.KEYCODE_BUTTON_1));
		manager.dispatchKeyEvent(key(KEYBOARD, KeyEvent.KEYCODE_J));
		assertTrue(heard.toString(), heard.containsAll(List.of("key2:96:0", "key3:96:0")));

		// system mode: A -> DPAD_CENTER, B -> BACK, Start consumed; keyboards keep their keys
		manager.setMode(GamePadManager.EVENT_MODE_SYSTEM);
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, manager.dispatchKeyEvent(key(PAD, KeyEvent.KEYCODE_BUTTON_A)).getKeyCode());
		assertEquals(KeyEvent.KEYCODE_BACK, manager.dispatchKeyEvent(key(PAD, KeyEvent.KEYCODE_BUTTON_B)).getKeyCode());
		// The table pad's BUTTON_1 first becomes A through its map, then DPAD_CENTER through the
		// system-mode rule.
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, manager.dispatchKeyEvent(key(TABLE_PAD, KeyEvent.KEYCODE_BUTTON_1)).getKeyCode());
		assertSame(GamePadManager.UNVAILE_KEYEVENT, manager.dispatchKeyEvent(key(PAD, KeyEvent.KEYCODE_BUTTON_START)));
		assertEquals(KeyEvent.KEYCODE_J, manager.dispatchKeyEvent(key(KEYBOARD, KeyEvent.KEYCODE_J)).getKeyCode());

		// mapping mode: raw
		manager.setMode(GamePadManager.EVENT_MODE_MAPPING);
		KeyEvent raw = key(TABLE_PAD, KeyEvent.KEYCODE_BUTTON_1);
		// In mapping mode the very object passed in comes back untouched.
		assertSame(raw, manager.dispatchKeyEvent(raw));
	}

	@Test
	public void motionTurnsHatAndStickIntoKeysAndTheRestGoesToListeners() {
		GamePadManager manager = manager();
		// Trace: hat 1 presses DPAD_RIGHT (22, down) and returns the unavailable event; x 0.2 with
		// hat 0 releases it; x -0.9 presses DPAD_LEFT (21); x -0.3 releases it; only x -0.1
		// reaches the listener as motion.
		assertSame(GamePadManager.UNVAILE_MOTIONEVENT, manager.dispatchGenericMotionEvent(motion(PAD, 0, 1)));
		manager.dispatchGenericMotionEvent(motion(PAD, 0.2f, 0));
		manager.dispatchGenericMotionEvent(motion(PAD, -0.9f, 0));
		manager.dispatchGenericMotionEvent(motion(PAD, -0.3f, 0));
		manager.dispatchGenericMotionEvent(motion(PAD, -0.1f, 0));
		assertEquals(List.of("enter1", "key1:22:0", "key1:22:1",
				"key1:21:0", "key1:21:1", "motion1:-0.1"), heard);
	}

	@Test
	public void saveMappingChecksSavesAndUploads() throws Exception {
		GamePadManager manager = manager();
		manager.dispatchKeyEvent(key(PAD, KeyEvent.KEYCODE_BUTTON_A));
		// Twelve raw codes, one per button slot; slot 1 holds 189 and slot 7 holds 195.
		int[] values = {188, 189, 190, 191, 192, 193, 194, 195, 0, 0, 0, 0};
		// Too few values, and below a negative value, are both rejected before anything is stored,
		// as the next check shows.
		assertFalse(GamePadManager.saveMapping(PAD, new int[] {188, 189}));
		assertFalse(GamePadManager.saveMapping(PAD, new int[] {188, 189, 190, 191, 192, 193, 194, 195, 0, 0, 0, -1}));
		assertEquals("", SpUtils.get(app, "pad-five", ""));

		// On success the map is saved to SharedPreferences under the descriptor and uploaded; slot
		// 7's 195 goes up as koCode 108 (BUTTON_START).
		assertTrue(GamePadManager.saveMapping(PAD, values));
		assertEquals(manager.getPlayer(PAD).getGamePad().keyMapInfo.toString(), SpUtils.get(app, "pad-five", ""));
		await(() -> GamepadApi.MAPPINGS.containsKey("pad-five"));
		assertTrue(GamepadApi.MAPPINGS.get("pad-five").contains("\"rawCode\":195,\"koCode\":108"));
		// BUTTON_2 is raw 189, saved in slot 1, so it arrives as 97 (BUTTON_B).
		manager.dispatchKeyEvent(key(PAD, KeyEvent.KEYCODE_BUTTON_2));
		assertEquals("key1:97:0", heard.get(heard.size() - 1));
	}

	@Test
	public void lookUpGoesSharedPreferencesThenConfigDatThenServer() throws Exception {
		// Only the server knows this descriptor: raw 188 maps to 100 (BUTTON_Y).
		GamepadApi.MAPPINGS.put("from-server", "{\"descriptor\":\"from-server\",\"name\":\"S\",\"mapping\":[{\"rawCode\":188,\"koCode\":100}]}");
		// A SharedPreferences map with 188 in slot 1 (BUTTON_B) for the descriptor config.dat also
		// covers; the SP value wins.
		SpUtils.save(app, TABLE_DESC, new KeyMapInfo(TABLE_DESC, new int[] {0, 188, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}).toString());
		plug(device(TABLE_PAD, TABLE_DESC, InputDevice.SOURCE_GAMEPAD, 0));
		plug(device(8, "8fc8f592930f33fcc1f11fb0203987361bb18b0c", InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD,
				InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
		plug(device(9, "from-server", InputDevice.SOURCE_GAMEPAD, 0));
		GamePadManager manager = manager();
		GamePad[] pads = manager.getGamePadList();
		assertEquals(KeyEvent.KEYCODE_BUTTON_B, pads[1].keyMapInfo.keyMapping.get(188)); // SP
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, pads[2].keyMapInfo.keyMapping.get(KeyEvent.KEYCODE_DPAD_CENTER)); // config.dat
		assertEquals("Remote as pad", pads[2].label);
		// The server answer comes back asynchronously, so the pad's map is polled for.
		await(() -> pads[3].keyMapInfo != null); // server
		assertEquals(KeyEvent.KEYCODE_BUTTON_Y, pads[3].keyMapInfo.keyMapping.get(188));
		// The fetched map is also written to SharedPreferences for later lookups.
		await(() -> SpUtils.get(app, "from-server", "").contains("188"));
		// pad-five is in no source, so it has no map.
		assertNull(pads[0].keyMapInfo);
	}

	@Test
	public void nativeStaticsAnswerArraysIdsMappingConfigAndKeyCodes() throws Exception {
		GamepadApi.MAPPINGS.put("pad-five", "{\"descriptor\":\"pad-five\",\"mapping\":[{\"rawCode\":190,\"koCode\":96},{\"rawCode\":191,\"koCode\":97}]}");
		plug(device(TABLE_PAD, TABLE_DESC, InputDevice.SOURCE_GAMEPAD, 0));
		GamePadManager manager = manager();
		int[] ids = new int[4];
		// Before any input both pads are unlive; the count is returned and unused slots stay 0.
		assertEquals(2, GamePadManager.getUnliveDeviceArray(ids, 4));
		assertArrayEquals(new int[] {PAD, TABLE_PAD, 0, 0}, ids);

		// Arguments follow action, keycode, then the remaining event fields with the device id
		// eighth; BUTTON_1 returns mapped as 96 and makes TABLE_PAD player 1.
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, GamePadManager.callbackDispatchEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BUTTON_1, 0, 1, 1, 30, InputDevice.SOURCE_GAMEPAD, TABLE_PAD, 0, 0));
		assertEquals(1, GamePadManager.getPlayerID(TABLE_PAD));
		// PAD has no player yet, and the static getter answers 0.
		assertEquals(0, GamePadManager.getPlayerID(PAD));
		assertTrue(GamePadManager.isHasMapping(TABLE_PAD));
		assertFalse(GamePadManager.isHasMapping(99));
		assertEquals(1, GamePadManager.getAliveDeviceArray(ids, 4));
		assertEquals(TABLE_PAD, ids[0]);
		assertEquals(1, GamePadManager.getUnliveDeviceArray(ids, 4));
		assertEquals(PAD, ids[0]);
		// The native key call carries player 1, action 0, code 96 and the device id.
		assertTrue(nativeCalls(), nativeCalls().startsWith("NativeOnPlayerKeyEvent(1,0,96," + TABLE_PAD + ",1,1,"));

		// The server mapping for pad-five arrives asynchronously into keyMapInfoInDb.
		await(() -> manager.getGamePadList()[0].keyMapInfoInDb != null);
		int[] config = new int[12];
		// Returns 0 and writes raw codes by slot: koCode 96 (A) puts 190 in slot 0 and 97 (B) puts
		// 191 in slot 1.
		assertEquals(0, GamePadManager.getMappingConfig(PAD, config, 12));
		assertArrayEquals(new int[] {190, 191, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, config);
	}

	@Test
	public void supportedPadsComeWithFullImageUrlsAndABadSignFails() throws Exception {
		// Server entry of name and relative image path; the client must prefix the resource host.
		GamepadApi.PADS.add(new String[] {"USB Joystick", "img/usb.png"});
		CompletableFuture<Object> answer = new CompletableFuture<>();
		NetResponseCallBack callBack = new NetResponseCallBack() {
			public void onSuccess(List<SupportedGamePadEntry> entries) {
				answer.complete(entries);
			}

			public void onFail(String errorMsg) {
				answer.complete(errorMsg);
			}
		};
		NetApiRequseter.getSupportGamePads(callBack);
		List<?> entries = (List<?>) answer.get(5, TimeUnit.SECONDS);
		SupportedGamePadEntry entry = (SupportedGamePadEntry) entries.get(0);
		assertEquals("USB Joystick", entry.name);
		assertEquals("http://res.gamepad.example/img/usb.png", entry.imgUrl);

		// With the server signing on a different key the answer fails its check and reaches
		// onFail.
		GamepadApi.signKey = "another key";
		CompletableFuture<Object> failed = new CompletableFuture<>();
		NetApiRequseter.getSupportGamePads(new NetResponseCallBack() {
			public void onSuccess(List<SupportedGamePadEntry> entries) {
				failed.complete(entries);
			}

			public void onFail(String errorMsg) {
				failed.complete(errorMsg);
			}
		});
		try {
			assertEquals("bad sign", failed.get(5, TimeUnit.SECONDS));
		} finally {
			// Restored in finally so later tests get signed answers even when this assertion
			// fails.
			GamepadApi.signKey = GamepadApi.KEY;
		}
	}

	@Test
	public void recordedEventsUploadAsStatPackets() throws Exception {
		StatServer.start();
		StatServer.PACKETS.clear();
		StatReporter reporter = new StatReporter(app);
		reporter.recordGpAdd("Pad One", "desc-1", "12", "34");
		reporter.recordGpMapFail("no map", "desc-2", "1", "0");
		// Records are cached until upload; each becomes one packet, in record order.
		reporter.uploadCache();
		Map<String, String> first = StatServer.PACKETS.poll(5, TimeUnit.SECONDS);
		assertEquals(Map.of("action", "gpAdd", "chanel", "minigore2TV", "app_pkgname", app.getPackageName(),
				"app_version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				"gp_desc", "desc-1", "gp_name", "Pad One", "gp_pid", "12", "gp_vid", "34", "pid", AppUtils.getPid(app)), first);
		assertEquals("gpMapFail", StatServer.PACKETS.poll(5, TimeUnit.SECONDS).get("action"));
		reporter.uploadCache();
		// The second upload sends nothing, so the first emptied the cache.
		assertNull(StatServer.PACKETS.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void aWrongAppKeyFailsTheSignatureCheckAndConstructionGoesOn() {
		// A wrong app key makes verifySign throw IllegalAccessException.
		assertThrows(IllegalAccessException.class, () -> SignUtils.verifySign(app, "0123456789abcdef0123456789abcdef"));
		GamePadManager.config(new ConfigBuilder().setKeyKOAppKey("0123456789abcdef0123456789abcdef"));
		// Configured with that key, the manager is still built and still lists the pad.
		assertNotNull(manager().getGamePadList()[0]);
	}
}
