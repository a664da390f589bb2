package cn.elreza.gamepad.virtual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface VirtualGamdPadService hands to bound apps: they register their player and
 * request-data listeners on it and tell it which game runs.
 */
public interface IVGPAidl extends IInterface {

    void registListener(IOnPlayerListenerAidl listener) throws RemoteException;

    void unregistListrener(IOnPlayerListenerAidl listener) throws RemoteException;

    void registVGPRequestDataListener(IOnVGPRequestDataListenerAidl listener) throws RemoteException;

    void unregistVGPRequestDataListrener(IOnVGPRequestDataListenerAidl listener) throws RemoteException;

    /** The game with this name, id and emulator type has started: the phones are told. */
    void notifyGameEntered(String name, int gId, int emuType) throws RemoteException;

    /** The game has ended: the phones are told. */
    void notifyGameExited() throws RemoteException;

    /**
     * The service side. The service runs in the app's own process, so a bound app gets this very
     * object back from asInterface.
     */
    abstract class Stub extends Binder implements IVGPAidl {
        public static final String DESCRIPTOR = "cn.elreza.gamepad.virtual.IVGPAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVGPAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IVGPAidl ? (IVGPAidl) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
