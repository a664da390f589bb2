package cn.elreza.gamepad.virtual;

import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.bean.Player;

/**
 * A bound app's listener for virtual players, registered on the service's binder
 * (IVGPAidl.registListener).
 */
public interface IOnPlayerListenerAidl {

    void OnPlayerEnter(Player p) throws RemoteException;

    void OnPlayerExit(Player p) throws RemoteException;

    boolean onPlayerKeyEvent(Player p, KeyEvent ke) throws RemoteException;

    boolean onPlayerMotionEvent(Player p, MotionEvent me) throws RemoteException;
}
