/*
 * Receiver with nothing to watch: monitor and cancelMonitor do nothing, and one eagerly created
 * instance is shared through getInstance.
 */
package com.galnovex.sns.im.core.manager.voip;

import com.galnovex.sns.im.core.manager.PacketHandler;

/**
 * 音视频会议的接收处理器。本应用不用音视频会议：没有要监听的包。
 */
public class YYIMVoipManage extends PacketHandler {

    private static final YYIMVoipManage instance = new YYIMVoipManage();

    public static YYIMVoipManage getInstance() {
        return instance;
    }

    @Override
    public void monitor() {
    }

    @Override
    public void cancelMonitor() {
    }
}
