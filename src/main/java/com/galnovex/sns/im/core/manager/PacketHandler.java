/*
 * Base for receivers that listen on the connection; getConnect reads JUMPManager's current
 * connection on each call, so it is null after release.
 */
package com.galnovex.sns.im.core.manager;

import com.galnovex.sns.im.core.JUMPManager;

import org.jump.JUMPConnection;

/**
 * 接收处理器：登录时在连接上注册监听（monitor），注销时取消（cancelMonitor）
 */
public abstract class PacketHandler {

    public abstract void monitor();

    public abstract void cancelMonitor();

    protected JUMPConnection getConnect() {
        return JUMPManager.getInstance().getConnection();
    }
}
