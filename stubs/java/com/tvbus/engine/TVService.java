// A stand-in for the TVBus P2P engine's service, which can't be had here.
package com.tvbus.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Ao ser iniciado, o TVCore informa onInited ao seu listener.
 */
public class TVService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TVCore.getInstance().inited();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
