package cn.elreza.gamepad.virtual;

import android.os.RemoteException;

import cn.elreza.gamepad.server.MGameSummary;

import java.util.List;

/**
 * 游戏盒子的数据代理: what a bound app answers when a phone asks for its games.
 * Registered on the service's binder (IVGPAidl.registVGPRequestDataListener).
 */
public interface IOnVGPRequestDataListenerAidl {

    /** The games the phone may list, in order. */
    List<MGameSummary> onRequestMyGameList() throws RemoteException;

    /** A phone picked the game with this id. */
    void startMyGameById(int gId) throws RemoteException;

    /** A phone has connected: the game box should come up. */
    void startKoTvGamebox() throws RemoteException;
}
