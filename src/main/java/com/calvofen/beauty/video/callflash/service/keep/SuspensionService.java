package com.calvofen.beauty.video.callflash.service.keep;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive below Android O, where BaseApplication starts it; it does no work
 * of its own.
 */
public class SuspensionService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
