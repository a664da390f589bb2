/*
 * Connects the GamePadServer singleton, which reports virtual pads, their input and game-list
 * requests, to apps bound through the static VirtualGamePadBinder. The constructor sets server
 * info, starts the server and registers three inner listeners. VirtualGamePadChangeListener turns
 * pad arrivals and departures into players, GamePadEventDispatcher turns pad input into Android
 * KeyEvents, and RequestDataDispatcher answers game-list and launch requests. Each forwards to
 * mBinder, which fans the call out to the remote listeners that apps have registered. destory
 * detaches the listeners and stops the server.
 */
package cn.elreza.gamepad.virtual;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.mapping.Joystick2DpadEvent;
import cn.elreza.gamepad.server.GamePadEvent;
import cn.elreza.gamepad.server.GamePadServer;
import cn.elreza.gamepad.server.MGameInfo;
import cn.elreza.gamepad.server.MGameSummary;
import cn.elreza.gamepad.utils.AppUtils;
import cn.elreza.gamepad.utils.InputDeviceUtils;
import cn.elreza.gamepad.utils.Logger;
import cn.elreza.gamepad.vo.GamePad;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

public class IVGPSImp implements IVGPS {

    /**
     * Static, so every IVGPSImp and every bind share one binder and its listener lists. The inner
     * classes call it directly and onAPPBind hands it to clients.
     */
    public static final VirtualGamePadBinder mBinder = new VirtualGamePadBinder();
    private VirtualGamePadChangeListener mVirtualGamePadChangeListener;
    private GamePadEventDispatcher mVGPEventListener;
    /**
     * One virtual InputDevice per pad, keyed by pad.deviceId. An entry is created when a pad is
     * added and dropped when it is removed, even if no player matches that pad.
     */
    private SparseArray<InputDevice> inputDevices = new SparseArray<InputDevice>();
    private GamePadServer.GameListProvider mOnVGPRequestDataListener;

    public IVGPSImp(Context context) {
        // Server info goes in before start(), with an empty MGameInfo as the initial game. The
        // binder's notifyGameEntered and notifyGameExited later push new game info through
        // updateGame.
        GamePadServer.getInstance().setServerInfo(AppUtils.getDeviceName(), AppUtils.getAppName(context), new MGameInfo());
        GamePadServer.getInstance().start();
        if (mVirtualGamePadChangeListener == null) {
            mVirtualGamePadChangeListener = new VirtualGamePadChangeListener();
        }
        GamePadServer.getInstance().setPadListener(mVirtualGamePadChangeListener);

        //当游戏盒子和虚拟手柄的连接建立时通知游戏盒子获取游戏数据
        if (mOnVGPRequestDataListener == null) {
            mOnVGPRequestDataListener = new RequestDataDispatcher();
        }
        GamePadServer.getInstance().setGameListProvider(mOnVGPRequestDataListener);
        if (mVGPEventListener == null) {
            mVGPEventListener = new GamePadEventDispatcher();
        }
        GamePadServer.getInstance().setEventListener(mVGPEventListener);
    }

    //游戏盒子绑定的时候通知游戏盒子获取游戏数据
    class RequestDataDispatcher implements GamePadServer.GameListProvider {

        /**
         * Merges the game lists from every data listener registered on the binder. The result is
         * null only if the binder call itself throws; a listener that fails inside the binder
         * gives a partial list instead.
         */
        @Override
        public List<MGameSummary> getGameList() {
            List<MGameSummary> list = null;
            try {
                list = mBinder.onRequestMyGameList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public void startGame(int gameId) {
            try {
                mBinder.startMyGameById(gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPadConnected() {
            try {
                mBinder.startKoTvGamebox();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ;

    //收到电视盒子消息是分发请求 VirtualGamePadBinder
    class GamePadEventDispatcher implements GamePadServer.GamePadEventListener {
        SparseArray<Float> axisValues = new SparseArray<Float>();
        /**
         * Turns the axis map built in deliverMotionEvent into D-pad KeyEvents. These come back
         * through the OnDpadKeyListener set in the constructor and reach the binder as key events
         * for the player found by the event's device id.
         */
        Joystick2DpadEvent joystickEvent = new Joystick2DpadEvent(GamePadManager.SCANCODE_MONTION2KEYEVENT, GamePadManager.SOURCE_VIRTUAL);

        public GamePadEventDispatcher() {
            super();
            axisValues = new SparseArray<>();
            joystickEvent.setOnDpadKeyListener(new Joystick2DpadEvent.OnDpadKeyListener() {
                @Override
                public void onDpadKey(int jkCode, KeyEvent ev) {
                    try {
                        mBinder.onPlayerKeyEvent(GamePadManager.getInstance().getPlayer(ev.getDeviceId()), ev);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void onGamePadEvent(GamePad pad, GamePadEvent gamePadEvent) {
            if (ConfigBuilder.debug) {
                Logger.debug("onEvent: name=" + pad.name + ", keyCodes=" + gamePadEvent.keyCodes);
                Logger.debug("current time=" + System.currentTimeMillis());
            }
            if (gamePadEvent != null) {
                // deliverKeyEvent and deliverMotionEvent unpack exactly this two-element {pad,
                // event} array. They return false for any other shape.
                Object[] args = new Object[]{pad, gamePadEvent};
                // An event is delivered only when a current player's pad identifier equals the
                // sending pad's, so input from an unknown pad is dropped. Each matching player
                // triggers one delivery: two players with the same identifier make the same event
                // go out twice.
                List<Player> players = Arrays.asList(GamePadManager.getInstance().getCurrentPlayerList());
                for (Player localp : players) {
                    String gId = localp.getGamePad().getIdentifier();
                    if (gId.equals(pad.getIdentifier())) {
                        // type 1 is a key event, anything else is handled as motion
                        if (gamePadEvent.type == 1) {
                            deliverKeyEvent(args);
                        } else {
                            deliverMotionEvent(args);
                        }
                    }
                }
            }
        }

        /**
         * Expects the {pad, event} array built in onGamePadEvent. It writes the event's x and y
         * into axisValues with both hat axes at 0, then passes them to joystickEvent with the
         * pad's device id and its player's id. For example, x=1.0 and y=0.0 give {AXIS_X=1.0,
         * AXIS_Y=0.0, AXIS_HAT_X=0, AXIS_HAT_Y=0}.
         */
        public boolean deliverMotionEvent(Object event) {
            Object[] arg = (Object[]) event;
            if (arg != null && arg.length == 2) {
                GamePadEvent gamePadEvent = (GamePadEvent) arg[1];
                GamePad pad = (GamePad) arg[0];
                Player player = GamePadManager.getInstance().getPlayer(pad.deviceId);
                if (pad != null) {
                    // axisValues is reused across calls, so it is cleared to keep no axis value
                    // from an earlier event.
                    axisValues.clear();
                    if (ConfigBuilder.debug) {
                        Logger.debug("deliverMotionEvent() x = " + gamePadEvent.x);
                        Logger.debug("deliverMotionEvent() y = " + gamePadEvent.y);
                    }
                    axisValues.put(MotionEvent.AXIS_X, gamePadEvent.x);
                    axisValues.put(MotionEvent.AXIS_Y, gamePadEvent.y);
                    axisValues.put(MotionEvent.AXIS_HAT_X, 0.0F);
                    axisValues.put(MotionEvent.AXIS_HAT_Y, 0.0F);
                    joystickEvent.handleMotionEvent(pad.deviceId, player.getId(), axisValues);
                    return true;
                }
            }
            return false;
        }

        /**
         * Delivers only when the pad has a non-null sAddress. toKeyEvents expands the one pad
         * event into a deque of KeyEvents, and each one goes to the binder with the player found
         * by the pad's device id.
         */
        public boolean deliverKeyEvent(Object event) {
            Object[] arg = (Object[]) event;
            if (ConfigBuilder.debug) {
                Logger.debug("deliverKeyEvent() args = " + arg.toString());
            }
            if (arg != null && arg.length == 2) {
                GamePadEvent gamePadEvent = (GamePadEvent) arg[1];
                GamePad pad = (GamePad) arg[0];
                Player player = GamePadManager.getInstance().getPlayer(pad.deviceId);
                if (pad != null && pad.sAddress != null) {
                    ArrayDeque<KeyEvent> events = gamePadEvent.toKeyEvents(gamePadEvent, pad);
                    try {
                        while (!events.isEmpty()) {
                            // pollLast drains from the tail, so listeners receive the events in
                            // the reverse of the deque's order.
                            KeyEvent ev = events.pollLast();
                            mBinder.onPlayerKeyEvent(player, ev);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Also true after a caught exception: the result says only that the array and
                    // the pad passed the checks.
                    return true;
                }
            }
            return false;
        }
    }

    ;

    //虚拟手柄连接和断开回调函数，并分别分发到VirtualGamePadBinder 中
    class VirtualGamePadChangeListener implements GamePadServer.GamePadListener {
        @Override
        public void onPadAdded(GamePad pad) {
            if (ConfigBuilder.debug) {
                Logger.debug("onVGPAdded: " + pad);
            }
            //建立虚拟手柄和inputDevice关系
            inputDevices.put(pad.deviceId, InputDeviceUtils.createInputDevice(pad.deviceId, pad.name, pad.descriptor, GamePadManager.SOURCE_VIRTUAL));

            // The player is added before the list is read below, so the new pad can be found
            // there.
            GamePadManager.getInstance().addVirtualPlayer(pad);
            List<Player> players = Arrays.asList(GamePadManager.getInstance().getCurrentPlayerList());
            for (Player localp : players) {
                if (localp.getGamePad().getIdentifier().equals(pad.getIdentifier())) {
                    try {
                        // Only the first matching player is announced. A RemoteException falls
                        // through and the next match is tried.
                        mBinder.OnPlayerEnter(localp);
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPadRemoved(GamePad pad) {
            if (ConfigBuilder.debug) {
                Logger.debug("onVGPRemoved: " + pad);
            }
            inputDevices.remove(pad.deviceId);
            //移除该手柄的信息
            List<Player> players = Arrays.asList(GamePadManager.getInstance().getCurrentPlayerList());
            for (Player localp : players) {
                if (localp.getGamePad().getIdentifier().equals(pad.getIdentifier())) {
                    try {
                        // Removal from GamePadManager happens only for a matching player, and
                        // before the exit notification. If OnPlayerExit throws RemoteException,
                        // the loop goes on to the next match.
                        GamePadManager.getInstance().removeVirtualPlayer(pad.deviceId);
                        mBinder.OnPlayerExit(localp);
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public IVGPAidl.Stub onAPPBind(Intent itn) {
        // Only intents with VGPIntent.ACTION get the shared binder. Any other action gets null, so
        // that client receives no IBinder.
        if (VGPIntent.ACTION.equals(itn.getAction())) {
            if (ConfigBuilder.debug) {
                Logger.debug("onAPPBind: " + mBinder);
            }
            return mBinder;
        }
        return null;
    }

    @Override
    public void destory() {
        // The listeners and the game list provider are cleared before stop(). mBinder and the
        // listeners registered on it remain, since the binder is static.
        GamePadServer.getInstance().setEventListener(null);
        GamePadServer.getInstance().setPadListener(null);
        GamePadServer.getInstance().setEventListener(null);
        GamePadServer.getInstance().setGameListProvider(null);
        GamePadServer.getInstance().stop();
    }

}
