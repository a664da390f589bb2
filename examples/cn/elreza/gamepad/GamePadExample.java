/*
 * Runs the gamepad SDK with virtual pads on, sends key events that reach a proxy window into
 * GamePadManager.callbackDispatchEvent, and drives it from a PhonePad client that searches,
 * connects, presses button 1, moves the stick, is told of a game and quits. The order matters: the
 * service binding is registered before the SDK starts, the SDK is configured before getInstance,
 * and the window callback is installed before the phone sends input. The native library appends
 * its calls to the file named by native.game.log; the test counts its lines first and prints only
 * the lines added during this run.
 */
package cn.elreza.gamepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.elreza.gamepad.server.KOMsgProtos;
import cn.elreza.gamepad.server.MGameInfo;
import cn.elreza.gamepad.virtual.IVGPSImp;
import cn.elreza.gamepad.virtual.VGPIntent;
import cn.elreza.gamepad.virtual.VirtualGamdPadService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import phone.PhonePad;

/**
 * The game's part for virtual gamepads: it configures the SDK with virtual pads on, starts it, and
 * passes the keys that reach its window to the native game through callbackDispatchEvent, and a
 * stick move through callbackDispatchMontion. A phone stand-in connects, presses A, moves the
 * stick and quits. Run: mvn -B test -Dtest=GamePadExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GamePadExample {
    static {
        // Loaded in the static initializer so the native methods resolve before any test code
        // calls them.
        System.loadLibrary("GamePad-Native"); // the game loads it
    }

    /**
     * Counts dispatchKeyEvent calls seen by the proxy window; the wait loop stops once four have
     * arrived.
     */
    private int keys;

    @Test
    public void virtualGamePads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File nativeLog = new File(System.getProperty("native.game.log"));
        // Lines already in the log from earlier runs, skipped when the calls are printed at the
        // end.
        int logged = nativeLog.exists() ? Files.readAllLines(nativeLog.toPath()).size() : 0;
        // Android's part: VGPIntent binds VirtualGamdPadService, whose onBind hands out IVGPSImp's binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirtualGamdPadService.class), IVGPSImp.mBinder);

        // the game starts the SDK
        GamePadManager.config(new ConfigBuilder().setSurroptVGP(true));
        GamePadManager manager = GamePadManager.getInstance(app);
        GamePadManager.initNativeGamdPadManager(app);
        // Only create is run on the service; it is destroyed in the finally block.
        ServiceController<VirtualGamdPadService> service = Robolectric.buildService(VirtualGamdPadService.class, new VGPIntent()).create();
        // The proxy stands in for the whole window: only dispatchKeyEvent is forwarded to the
        // native game, with the last two arguments passed as 0.
        manager.switchContext((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchKeyEvent")) {
                        KeyEvent ke = (KeyEvent) args[0];
                        int code = GamePadManager.callbackDispatchEvent(ke.getAction(), ke.getKeyCode(), ke.getRepeatCount(),
                                ke.getDownTime(), ke.getEventTime(), ke.getScanCode(), ke.getSource(), ke.getDeviceId(), 0, 0);
                        System.out.println("window: key " + ke.getKeyCode() + " action " + ke.getAction()
                                + " from device " + ke.getDeviceId() + " -> callbackDispatchEvent returned " + code);
                        keys++;
                    }
                    // Any method with a boolean return gets true, reporting the event as handled;
                    // every other method gets null.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        idle();

        // The phone is given idle so it can run the main looper while it waits for replies;
        // try-with-resources closes it even when a step throws.
        try (PhonePad phone = new PhonePad("phone", "127.0.0.2").setPump(GamePadExample::idle)) {
            KOMsgProtos.SearchResp found = phone.search();
            System.out.println("phone found server: " + found.getName() + " / " + found.getPid());
            KOMsgProtos.ConnectResp resp = phone.connect();
            System.out.println("phone connected: player " + resp.getGame().getPlayer() + " in " + resp.getGame().getName());

            phone.buttons(KeyEvent.ACTION_DOWN, 1);
            phone.buttons(KeyEvent.ACTION_UP, 1);
            phone.stick(1f, 0f);
            phone.stick(0f, 0f);
            // Runs the looper every 10 ms until four keys have reached the window or TIMEOUT_MS
            // passes; a timeout does not fail the test, so fewer key lines are printed.
            for (long end = System.currentTimeMillis() + PhonePad.TIMEOUT_MS; keys < 4 && System.currentTimeMillis() < end; Thread.sleep(10)) {
                idle();
            }

            long now = SystemClock.uptimeMillis();
            // Sends a stick-up move directly, y axis -1, from device id -2, with the same uptime
            // as down time and event time.
            int r = GamePadManager.callbackDispatchMontion(InputDevice.SOURCE_JOYSTICK, -2, MotionEvent.ACTION_MOVE, now, now,
                    0, 0, 1, 1, 0, 0, 0f, -1f, 0, 0);
            System.out.println("callbackDispatchMontion(stick up, device -2) returned " + r);

            // Announcing a game through the binder makes the server push game info; the phone then
            // waits for the reply whose connect response carries it.
            IVGPSImp.mBinder.notifyGameEntered("Racer", 1, MGameInfo.TYPE_APK);
            KOMsgProtos.GameInfo game = phone.await(4).getCresp().getGame();
            System.out.println("phone told of game: " + game.getName() + " (id " + game.getGameId() + ", emuType " + game.getEmuType() + ")");
            System.out.println("phone quits: state " + phone.quit().getState());
            idle();
        } finally {
            // Teardown runs even if a phone step throws, so the manager and the service do not
            // outlive the test.
            manager.destory();
            service.destroy();
        }
        List<String> calls = Files.readAllLines(nativeLog.toPath());
        System.out.println("native game calls:");
        // Prints only the lines appended since the count taken at the start.
        calls.subList(logged, calls.size()).forEach(call -> System.out.println("  " + call));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
