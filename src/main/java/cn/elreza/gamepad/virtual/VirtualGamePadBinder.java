/*
 * Binder that bound apps talk to, holding two listener lists. Player listeners receive player
 * enter, exit, key and motion events, and data listeners answer game-list, game-launch and
 * startKoTvGamebox requests. It also implements both listener interfaces, so IVGPSImp's server
 * callbacks call these same methods, and each call fans out to the listeners in registration
 * order. notifyGameEntered and notifyGameExited carry data the other way, from an app into
 * GamePadServer.
 */
package cn.elreza.gamepad.virtual;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.server.GamePadServer;
import cn.elreza.gamepad.server.MGameInfo;
import cn.elreza.gamepad.server.MGameSummary;
import cn.elreza.gamepad.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualGamePadBinder extends IVGPAidl.Stub implements IOnPlayerListenerAidl, IOnVGPRequestDataListenerAidl {

    /**
     * Copy-on-write lists let register and unregister calls, which arrive on binder threads, run
     * while a dispatch loop is reading. The loops re-read size() on each step.
     */
    CopyOnWriteArrayList<IOnPlayerListenerAidl> listenerList = new CopyOnWriteArrayList<IOnPlayerListenerAidl>();
    CopyOnWriteArrayList<IOnVGPRequestDataListenerAidl> mVGPRequestDatalistenerList = new CopyOnWriteArrayList<IOnVGPRequestDataListenerAidl>();

    public VirtualGamePadBinder() {
    }

    @Override
    public void registListener(IOnPlayerListenerAidl listener) throws RemoteException {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:registListener:" + listener);
        }
        // There is no duplicate check: a listener registered twice receives every event twice, and
        // one unregister removes only one copy.
        listenerList.add(listener);
    }

    @Override
    public void unregistListrener(IOnPlayerListenerAidl listener) throws RemoteException {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:unregistListrener:" + listener);
        }
        // Removes by equals, so the same listener object must be passed. An unknown listener is
        // ignored.
        listenerList.remove(listener);
    }

    private void dispatchMontionEvent(Player p, MotionEvent me) {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:dispatchMontionEvent:" + me);
        }
        IOnPlayerListenerAidl listener = null;
        // Any exception ends the loop, so listeners after the failing one miss this event. Only a
        // DeadObjectException also unregisters that listener. Every dispatch method below follows
        // the same pattern.
        try {
            for (int i = 0; i < listenerList.size(); i++) {
                // Assigned before the call, so the catch block knows which listener failed.
                listener = listenerList.get(i);
                listener.onPlayerMotionEvent(p, me);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void dispatchKeyEvent(Player p, KeyEvent ke) {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:dispatchKeyEvent:" + ke);
        }
        IOnPlayerListenerAidl listener = null;
        try {
            for (int i = 0; i < listenerList.size(); i++) {
                listener = listenerList.get(i);
                listener.onPlayerKeyEvent(p, ke);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Announces a new player to each player listener. IVGPSImp calls it once for each pad added,
     * for the first matching player.
     */
    @Override
    public void OnPlayerEnter(Player p) throws RemoteException {
        IOnPlayerListenerAidl listener = null;
        try {
            for (int i = 0; i < listenerList.size(); i++) {
                listener = listenerList.get(i);
                listener.OnPlayerEnter(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of OnPlayerEnter, called from IVGPSImp after the player has been removed from
     * GamePadManager.
     */
    @Override
    public void OnPlayerExit(Player p) throws RemoteException {
        IOnPlayerListenerAidl listener = null;
        try {
            for (int i = 0; i < listenerList.size(); i++) {
                listener = listenerList.get(i);
                listener.OnPlayerExit(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onPlayerMotionEvent(Player p, MotionEvent me) throws RemoteException {

        // Always returns true, whether or not any listener received the event.
        dispatchMontionEvent(p, me);
        return true;
    }


    /**
     * Entry point for the KeyEvents that IVGPSImp builds from pad input, including D-pad events
     * from joystick motion. It returns true whatever the delivery outcome.
     */
    @Override
    public boolean onPlayerKeyEvent(Player p, KeyEvent ke) throws RemoteException {
        dispatchKeyEvent(p, ke);
        return true;
    }

    @Override
    public void registVGPRequestDataListener(IOnVGPRequestDataListenerAidl listener) throws RemoteException {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:registVGPRequestDataListener:" + listener);
        }
        mVGPRequestDatalistenerList.add(listener);
    }

    @Override
    public void unregistVGPRequestDataListrener(IOnVGPRequestDataListenerAidl listener) throws RemoteException {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:unregistVGPRequestDataListrener:" + listener);
        }
        // Removes by equals, like the player list. The dispatch catch blocks also call it for dead
        // listeners.
        mVGPRequestDatalistenerList.remove(listener);
    }

    @Override
    public List<MGameSummary> onRequestMyGameList() throws RemoteException {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:onRequestMyGameList");
        }
        // Results are joined in registration order: listeners returning 3 and 2 games give a
        // 5-entry list. If the second listener throws, the list keeps the first 3 and is still
        // returned. A listener that returns null makes addAll throw, with the same effect.
        List<MGameSummary> list = new ArrayList<MGameSummary>();
        IOnVGPRequestDataListenerAidl listener = null;
        try {
            for (int i = 0; i < mVGPRequestDatalistenerList.size(); i++) {
                listener = mVGPRequestDatalistenerList.get(i);
                list.addAll(listener.onRequestMyGameList());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistVGPRequestDataListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public void startMyGameById(int gId) throws RemoteException {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:startMyGameById:" + gId);
        }
        IOnVGPRequestDataListenerAidl listener = null;
        try {
            for (int i = 0; i < mVGPRequestDatalistenerList.size(); i++) {
                // Every data listener is asked to launch the same game id, and the first exception
                // stops the rest.
                listener = mVGPRequestDatalistenerList.get(i);
                listener.startMyGameById(gId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistVGPRequestDataListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void startKoTvGamebox() throws RemoteException {
        if (ConfigBuilder.debug) {
            Logger.debug("Binnder:startKoTvGamebox");
        }
        // IVGPSImp calls this when a pad connects; failures are only logged.
        IOnVGPRequestDataListenerAidl listener = null;
        try {
            for (int i = 0; i < mVGPRequestDatalistenerList.size(); i++) {
                listener = mVGPRequestDatalistenerList.get(i);
                listener.startKoTvGamebox();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistVGPRequestDataListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyGameEntered(String name, int gId, int emuType) {
        // A new MGameInfo on each call carries the name, id and emulator type to
        // GamePadServer.updateGame.
        MGameInfo gi = new MGameInfo();
        gi.name = name;
        gi.emuType = emuType;
        gi.gameId = gId;
        GamePadServer.getInstance().updateGame(gi);
    }

    @Override
    public void notifyGameExited() {
        MGameInfo gi = new MGameInfo();
        // Only emuType is set, to EMU_T_SYS; the other fields keep their MGameInfo defaults.
        gi.emuType = MGameInfo.EMU_T_SYS;
        GamePadServer.getInstance().updateGame(gi);
    }
}
