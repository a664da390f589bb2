package cn.elreza.gamepad.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.server.KOMsgProtos;
import cn.elreza.gamepad.server.MGameInfo;
import cn.elreza.gamepad.server.MGameSummary;
import cn.elreza.gamepad.utils.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import phone.PhonePad;

/** A phone stand-in against VirtualGamdPadService's GamePadServer, as the game binds it. */
@RunWith(RobolectricTestRunner.class)
public class VirtualGamePadTest {
    static {
        // Needed for the manager's native enter, exit and key calls checked through nativeLog.
        System.loadLibrary("GamePad-Native");
    }

    private Application app;
    private ServiceController<VirtualGamdPadService> service;
    private final List<PhonePad> phones = new ArrayList<>();
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * KeyEvents the manager dispatched to the game window proxy, in order.
     */
    private final List<KeyEvent> window = new ArrayList<>();
    /**
     * Calls the manager made on the game's request-data proxy.
     */
    private final List<String> game = Collections.synchronizedList(new ArrayList<>());

    // a bound app's player listener
    private final IOnPlayerListenerAidl boundApp = new IOnPlayerListenerAidl() {
        public void OnPlayerEnter(Player p) { heard.add("enter " + p.id); }
        public void OnPlayerExit(Player p) { heard.add("exit " + p.id); }
        public boolean onPlayerKeyEvent(Player p, KeyEvent ke) { heard.add("key " + ke.getKeyCode()); return true; }
        public boolean onPlayerMotionEvent(Player p, MotionEvent me) { return true; }
    };

    // the game's request-data proxy: games 1 to gameCount
    private int gameCount = 5;
    private final IOnVGPRequestDataListenerAidl gameBox = new IOnVGPRequestDataListenerAidl() {
        public List<MGameSummary> onRequestMyGameList() {
            List<MGameSummary> list = new ArrayList<>();
            for (int i = 1; i <= gameCount; i++) {
                list.add(new MGameSummary(i, "game" + i, "Game " + i, "http://img/" + i, 4.5f, "en"));
            }
            return list;
        }
        public void startMyGameById(int gId) { game.add("start " + gId); }
        public void startKoTvGamebox() { game.add("gamebox"); }
    };

    @Before
    public void bindAsTheGame() throws Exception {
        // The singleton is cleared by reflection so getInstance builds a new manager under this
        // test's config.
        Field instance = GamePadManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Android's part: VGPIntent binds VirtualGamdPadService, whose onBind hands out IVGPSImp's binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirtualGamdPadService.class), IVGPSImp.mBinder);
        GamePadManager.config(new ConfigBuilder().setSurroptVGP(true));
        GamePadManager.getInstance(app);
        // The service receives the same VGPIntent the manager binds with.
        service = Robolectric.buildService(VirtualGamdPadService.class, new VGPIntent()).create();
        GamePadManager.initNativeGamdPadManager(app);
        // A dynamic proxy stands in for the window: dispatchKeyEvent is recorded, boolean methods
        // answer true, and all others return null.
        GamePadManager.getInstance().switchContext((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchKeyEvent")) {
                        window.add((KeyEvent) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        // Registered after the manager's own listener, making two listeners in all.
        IVGPSImp.mBinder.registListener(boundApp);
        // Runs the pending bind callback so the manager is connected before the test starts.
        idle();
    }

    @After
    public void unbind() throws Exception {
        IVGPSImp.mBinder.unregistListrener(boundApp);
        phones.forEach(PhonePad::close);
        // Unbinds and unregisters the manager before the service is destroyed.
        GamePadManager.getInstance().destory();
        service.destroy();
        // Restores the default config so other test classes do not inherit virtual-pad support.
        GamePadManager.config(new ConfigBuilder());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("gps")) {
                // Waits up to 2 s for each thread named gps, so it can end before the next test
                // creates a service.
                t.join(2000);
            }
        }
    }

    @Test
    public void managerBindsRegistersHandsOnProxyAndUnbindsOnStop() {
        assertSame(IVGPSImp.mBinder, service.get().onBind(new VGPIntent()));
        // onBind answers only the VGPIntent action; any other action gets null.
        assertNull(service.get().onBind(new Intent("other.action")));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(2, IVGPSImp.mBinder.listenerList.size());
        GamePadManager.getInstance().setVGPGameRequestDataProxy(gameBox);
        assertEquals(Arrays.asList(gameBox), IVGPSImp.mBinder.mVGPRequestDatalistenerList);

        // destory removes the manager's listener and data proxy and unbinds, leaving boundApp
        // alone.
        GamePadManager.getInstance().destory();
        assertEquals(Arrays.asList(boundApp), IVGPSImp.mBinder.listenerList);
        assertTrue(IVGPSImp.mBinder.mVGPRequestDatalistenerList.isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void phoneFindsServerConnectsAndBecomesPlayer() throws Exception {
        // Native log line count before the phone acts, so only its lines are compared.
        int logged = nativeLog().size();
        PhonePad phone = phone("p1", "127.0.0.2");
        // The server identifies itself to a searching phone by the app name.
        assertEquals(AppUtils.getAppName(app), phone.search().getPid());

        KOMsgProtos.ConnectResp resp = phone.connect();
        // Virtual pads are looked up by device id -2.
        Player player = GamePadManager.getInstance().getPlayer(-2);
        assertTrue(player.getGamePad().isVirtual);
        assertEquals(player.id, resp.getGame().getPlayer());
        assertEquals("KOGameBox", resp.getGame().getName());
        assertEquals(Arrays.asList("enter " + player.id), heard);
        // Exactly one native line, the enter for this player.
        assertEquals(Arrays.asList("NativeOnPlayerEnter(" + player.id + ")"), nativeLog().subList(logged, nativeLog().size()));
    }

    @Test
    public void keysAndStickReachBoundAppAndGameWindow() throws Exception {
        PhonePad phone = phone("p1", "127.0.0.2");
        int id = phone.connect().getGame().getPlayer();
        // Bit 0 is A and bit 9 is Start; both reach the window in that order with the virtual
        // source and device -2.
        phone.buttons(KeyEvent.ACTION_DOWN, 1 | 1 << 9); // A and Start
        until(() -> window.size() == 2);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, window.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_BUTTON_START, window.get(1).getKeyCode());
        assertEquals(GamePadManager.SOURCE_VIRTUAL, window.get(0).getSource());
        assertEquals(-2, window.get(0).getDeviceId());

        // A full right stick is dispatched as a DPAD_RIGHT key down, not as motion.
        phone.stick(1f, 0f);
        until(() -> window.size() == 3);
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, window.get(2).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, window.get(2).getAction());
        assertEquals(GamePadManager.SOURCE_VIRTUAL, window.get(2).getSource());
        // boundApp hears the same three keys: 96 (A), 108 (Start), 22 (DPAD_RIGHT).
        assertEquals(Arrays.asList("enter " + id, "key 96", "key 108", "key 22"), heard);
    }

    @Test
    public void eventFromUnconnectedPhoneGetsStateResponse() throws Exception {
        PhonePad phone = phone("p2", "127.0.0.3");
        phone.buttons(KeyEvent.ACTION_DOWN, 1);
        // The server answers a phone that never connected with state 0 and forwards nothing to the
        // window.
        assertEquals(0, phone.await(6).getQresp().getState());
        idle();
        assertTrue(window.isEmpty());
    }

    @Test
    public void gameListComesInChunksOfFour() throws Exception {
        GamePadManager.getInstance().setVGPGameRequestDataProxy(gameBox);
        PhonePad phone = phone("p1", "127.0.0.2");
        phone.connect();
        List<KOMsgProtos.GameListResponse> chunks = phone.gameList();
        // Five games split into chunks of four: operation 1 carries games 1 to 4, operation 2
        // carries game 5.
        assertEquals(2, chunks.size());
        assertEquals(1, chunks.get(0).getOperation());
        assertEquals(2, chunks.get(1).getOperation());
        assertEquals(AppUtils.getAppName(app), chunks.get(0).getServerId());
        assertEquals("game4", PhonePad.games(chunks.get(0)).get(3).gameName);
        assertEquals(5, PhonePad.games(chunks.get(1)).get(0).gameId);
        assertEquals(1, PhonePad.games(chunks.get(1)).size());

        gameCount = 2; // fewer than four: one first chunk
        chunks = phone.gameList();
        assertEquals(1, chunks.size());
        assertEquals(1, chunks.get(0).getOperation());
        assertEquals(2, PhonePad.games(chunks.get(0)).size());
    }

    @Test
    public void connectStartsGameBoxAndPhoneStartsGame() throws Exception {
        GamePadManager.getInstance().setVGPGameRequestDataProxy(gameBox);
        PhonePad phone = phone("p1", "127.0.0.2");
        phone.connect();
        phone.startGame(3);
        // Connecting starts the game box, then the phone's request starts game 3, so two calls
        // arrive in that order.
        until(() -> game.size() == 2);
        assertEquals(Arrays.asList("gamebox", "start 3"), game);
    }

    @Test
    public void phoneQuits() throws Exception {
        int logged = nativeLog().size();
        PhonePad phone = phone("p1", "127.0.0.2");
        int id = phone.connect().getGame().getPlayer();
        // Quit is answered with state 0, then the player is removed with exit heard and logged
        // natively.
        assertEquals(0, phone.quit().getState());
        until(() -> GamePadManager.getInstance().getPlayer(-2) == null);
        assertEquals(Arrays.asList("enter " + id, "exit " + id), heard);
        assertTrue(nativeLog().subList(logged, nativeLog().size()).contains("NativeOnPlayerExit(" + id + ")"));
    }

    @Test
    public void silentPhoneTimesOutAfterNineSeconds() throws Exception {
        PhonePad phone = phone("p1", "127.0.0.2");
        int id = phone.connect().getGame().getPlayer();
        // Three seconds of looper time run a timeout check while the pad is still fresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a check while it is fresh
        assertNotNull(GamePadManager.getInstance().getPlayer(-2));

        Thread.sleep(9100); // the server times pads by the wall clock
        // After 9.1 s of wall time the next check drops the pad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(GamePadManager.getInstance().getPlayer(-2));
        assertEquals(Arrays.asList("enter " + id, "exit " + id), heard);
    }

    @Test
    public void gameEnteredAndExitedReachConnectedPhones() throws Exception {
        PhonePad p1 = phone("p1", "127.0.0.2");
        PhonePad p2 = phone("p2", "127.0.0.3");
        int id1 = p1.connect().getGame().getPlayer();
        int id2 = p2.connect().getGame().getPlayer();

        // Each connected phone receives the entered game with its own player id.
        IVGPSImp.mBinder.notifyGameEntered("Racer", 12, MGameInfo.TYPE_APK);
        for (PhonePad p : Arrays.asList(p1, p2)) {
            KOMsgProtos.GameInfo entered = p.await(4).getCresp().getGame();
            assertEquals("Racer", entered.getName());
            assertEquals(12, entered.getGameId());
            assertEquals(MGameInfo.TYPE_APK, entered.getEmuType());
            assertEquals(p == p1 ? id1 : id2, entered.getPlayer());
        }
        IVGPSImp.mBinder.notifyGameExited();
        // After exit every phone receives the system emulator type.
        assertEquals(MGameInfo.EMU_T_SYS, p1.await(4).getCresp().getGame().getEmuType());
        assertEquals(MGameInfo.EMU_T_SYS, p2.await(4).getCresp().getGame().getEmuType());
    }

    private PhonePad phone(String name, String host) throws Exception {
        // The pump idles the main looper while the phone waits for replies, so server work posted
        // there can run.
        PhonePad phone = new PhonePad(name, host).setPump(VirtualGamePadTest::idle);
        phones.add(phone);
        return phone;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms until the condition holds, idling the looper each round, for at most
        // PhonePad.TIMEOUT_MS.
        for (long end = System.currentTimeMillis() + PhonePad.TIMEOUT_MS; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static List<String> nativeLog() throws Exception {
        File log = new File(System.getProperty("native.game.log"));
        // Read as lines so tests can slice from a saved count; a missing file is an empty list.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }
}
