/*
 * Keeps one process-wide link from the game to the virtual gamepad service. Construction binds at
 * once, and when the binder arrives the player listener is registered on it, along with any
 * request-data proxy already set, so a proxy set before connecting is not lost. Virtual players'
 * key and motion events are posted to the main looper and given to the window callback that was
 * current when each event arrived. stop undoes the registrations, unbinds and clears the singleton
 * so the next getInstacnce starts over.
 */
package cn.elreza.gamepad.virtual;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.utils.Logger;

/**
 * The game's side of the virtual gamepads: binds VirtualGamdPadService, registers a player
 * listener on its binder and hands the virtual players' key and motion events to the window
 * callback that switchWindowToken sets (on the main thread). The game's request-data proxy is
 * registered on the binder too. stop unregisters both and unbinds.
 */
public class VirtualGamePadManger {

    private static final String TAG = "VirtualGamePadManger";

    /**
     * Guarded by the class lock, in getInstacnce and in stop.
     */
    private static VirtualGamePadManger mInstance;

    /**
     * Only the context from the call that creates the instance is bound and later unbound;
     * contexts passed to later getInstacnce calls are ignored.
     */
    private Context mContext;
    /**
     * Null until onServiceConnected yields an IVGPAidl, and null again after a disconnect or stop;
     * each use checks for null first.
     */
    private IVGPAidl mVGPService;
    private Window.Callback mWindowCallback;
    /**
     * Kept even while unbound so onServiceConnected can register it once the binder arrives.
     */
    private IOnVGPRequestDataListenerAidl mRequestDataProxy;
    // events arrive on the server's thread; the window takes them on the main thread
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized VirtualGamePadManger getInstacnce(Context context) {
        if (mInstance == null) {
            mInstance = new VirtualGamePadManger(context);
        }
        return mInstance;
    }

    private VirtualGamePadManger(Context context) {
        mContext = context;
        VirtualGamdPadService.bindServiceAsAPP(context, mConnection);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (ConfigBuilder.debug) {
                Logger.debug(TAG, "onServiceConnected: " + name);
            }
            // asInterface gives null unless queryLocalInterface returns an IVGPAidl, so a binder
            // that is not a local one leaves the manager with no service.
            mVGPService = IVGPAidl.Stub.asInterface(service);
            if (mVGPService == null) {
                Logger.warn(TAG, "no VGP binder from " + name);
                return;
            }
            try {
                mVGPService.registListener(mPlayerListener);
                if (mRequestDataProxy != null) {
                    mVGPService.registVGPRequestDataListener(mRequestDataProxy);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mVGPService = null;
        }
    };

    private final IOnPlayerListenerAidl mPlayerListener = new IOnPlayerListenerAidl() {
        @Override
        public void OnPlayerEnter(Player p) {
            if (ConfigBuilder.debug) {
                Logger.debug(TAG, "OnPlayerEnter: " + p.id);
            }
        }

        @Override
        public void OnPlayerExit(Player p) {
            if (ConfigBuilder.debug) {
                Logger.debug(TAG, "OnPlayerExit: " + p.id);
            }
        }

        @Override
        public boolean onPlayerKeyEvent(Player p, final KeyEvent ke) {
            // Read once, so the event goes to the callback set when it arrived even if
            // switchWindowToken changes it before the post runs.
            final Window.Callback callback = mWindowCallback;
            if (callback == null) {
                return false;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.dispatchKeyEvent(ke);
                }
            });
            // true is returned before dispatch runs, so it does not say whether the window
            // consumed the event.
            return true;
        }

        @Override
        public boolean onPlayerMotionEvent(Player p, final MotionEvent me) {
            final Window.Callback callback = mWindowCallback;
            if (callback == null) {
                return false;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Delivered as generic motion, not as a touch event.
                    callback.dispatchGenericMotionEvent(me);
                }
            });
            return true;
        }
    };

    /**
     * 切换接收虚拟手柄事件的窗口
     */
    public void switchWindowToken(Window.Callback callback) {
        mWindowCallback = callback;
    }

    /**
     * The game's answer to the phones' game-list and start-game requests; replaces the one before.
     */
    public void setVGPGameRequestDataProxy(IOnVGPRequestDataListenerAidl proxy) {
        try {
            if (mVGPService != null) {
                // The old proxy is unregistered before the new one is registered, so the binder
                // never holds both; passing null only removes the old one.
                if (mRequestDataProxy != null) {
                    mVGPService.unregistVGPRequestDataListrener(mRequestDataProxy);
                }
                if (proxy != null) {
                    mVGPService.registVGPRequestDataListener(proxy);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Stored even while unbound or after a failed remote call, so the next connection
        // registers it.
        mRequestDataProxy = proxy;
    }

    /**
     * Unregisters from the binder and unbinds; the next getInstacnce binds again.
     */
    public void stop() {
        try {
            if (mVGPService != null) {
                mVGPService.unregistListrener(mPlayerListener);
                if (mRequestDataProxy != null) {
                    mVGPService.unregistVGPRequestDataListrener(mRequestDataProxy);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Cleared here because onServiceDisconnected is not called for an unbind the app requests
        // itself.
        mVGPService = null;
        VirtualGamdPadService.unbindServiceConnect(mContext, mConnection);
        synchronized (VirtualGamePadManger.class) {
            // Stops an old, stopped instance from clearing a newer one that a later getInstacnce
            // created.
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }
}
