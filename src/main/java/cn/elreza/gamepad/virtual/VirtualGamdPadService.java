/*
 * Android Service that hosts the virtual gamepad. onCreate initializes GamePadManager with the
 * application and builds an IVGPSImp, which starts the pad server; onBind hands back that object's
 * binder, and onDestroy shuts it down. The static helpers let a component bind to and unbind from
 * this service within its own package.
 */
package cn.elreza.gamepad.virtual;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elreza.gamepad.GamePadManager;

public class VirtualGamdPadService extends Service {

    private IVGPS mIVGPS;

    public VirtualGamdPadService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand:" + intent);
        // The compatibility form of START_STICKY, which doesn't promise that onStartCommand is
        // called again after the process is killed.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent itn) {
        System.out.println("onBind:" + getApplication().getPackageName() + ":" + itn.getAction() + "thread:" + Thread.currentThread().getId());
        // mIVGPS is set in onCreate, which runs before any onBind.
        return mIVGPS.onAPPBind(itn);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        System.out.println("onRebind:" + getApplication().getPackageName() + ":" + intent.getAction() + "thread:" + Thread.currentThread().getId());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialized with the application first, because IVGPSImp's listeners later call the
        // no-argument getInstance().
        GamePadManager.getInstance(getApplication());
        mIVGPS = new IVGPSImp(getApplicationContext());
        System.out.println("onCreate:" + getApplication().getPackageName());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("onUnbind:" + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mIVGPS.destory();
        mIVGPS = null;
        System.out.println("onDestroy");
        stopSelf();
        super.onDestroy();
    }

    public static boolean bindServiceAsAPP(Context ctx, ServiceConnection sc) {
        boolean bres = false;
        try {
            Intent itn = new VGPIntent();
            // setPackage keeps the bind inside the caller's own package. The method returns false
            // if bindService fails or throws.
            itn.setPackage(ctx.getPackageName());
            bres = ctx.bindService(itn, sc, Context.BIND_AUTO_CREATE);
            System.out.println("bindService" + bres);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bres;
    }


    public static boolean unbindServiceConnect(Context ctx, ServiceConnection sc) {
        ctx.unbindService(sc);
        return true;
    }
}
