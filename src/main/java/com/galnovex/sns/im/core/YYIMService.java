/*
 * Stays started and does nothing else: START_STICKY asks the system to restart it if it is killed,
 * and onBind returns null to refuse binding.
 */
package com.galnovex.sns.im.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录期间运行的服务（登录时启动、注销时停止），使应用进程连同IM长连接在后台保持运行
 */
public class YYIMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
