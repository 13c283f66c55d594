/*
 * Keeps the app's single IM connection. init builds it from YYIMSettings and marks the manager
 * inited. connectSync fetches a token through YYIMSessionManager, then connects, runs
 * YYIMChatManager.init and logs in; on success it records a preference flag and runs afterLogin.
 * release disconnects and clears both the connection and the flag, so init must run again before
 * the next connectSync.
 */
package com.galnovex.sns.im.core;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonConstants;

import java.io.IOException;

import org.jump.JUMPConnection;
import org.jump.JUMPException;

/**
 * IM长连接的生命周期：init 按设置准备连接，connectSync 取token后连接、注册监听、认证并做登录后的加载，
 * release 断开。
 */
public class JUMPManager {

    private static final String TAG = "JUMPManager";
    private static JUMPManager instance = new JUMPManager();
    /**
     * Static and volatile so that isInited can read it without taking the instance lock.
     */
    private static volatile boolean inited = false;

    private JUMPConnection connection;
    private String account;

    private JUMPManager() {
    }

    public static JUMPManager getInstance() {
        return instance;
    }

    public static boolean isInited() {
        return inited;
    }

    /**
     * 按IM设置（服务器、端口、是否SSL）准备连接
     *
     * @param account 用户账号（不带应用与企业）
     */
    public synchronized void init(String account) {
        this.account = account;
        YYIMSettings settings = YYIMSettings.getInstance();
        boolean ssl = settings.isSLLConnect();
        // With SSL the port comes from getSLLSocketPort; otherwise the server port text is trimmed
        // and parsed, so " 5222" gives 5222.
        int port = ssl ? settings.getSLLSocketPort() : Integer.parseInt(settings.getImServerPort().trim());
        connection = new JUMPConnection(settings.getImServer(), port, ssl);
        inited = true;
    }

    /**
     * 取token（主动登录时取新token），再连接、注册监听、以 "账号.应用.企业" 与token认证，成功后做登录后的加载
     */
    public void connectSync(boolean active, final YYIMCallBack callBack) {
        // The token arrives through a callback; if getting it fails, the error goes straight to
        // the caller and nothing is connected.
        YYIMSessionManager.getInstance().getToken(active, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                connect(token, callBack);
            }

            @Override
            public void onError(int errno, String errmsg) {
                if (callBack != null) {
                    callBack.onError(errno, errmsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void connect(String token, YYIMCallBack callBack) {
        try {
            // Connect, the chat manager's init and login run under the instance lock, so they
            // cannot interleave with init or release.
            synchronized (this) {
                connection.connect();
                YYIMChatManager.getInstance().init();
                connection.login(YYIMSettings.getInstance().getFullAccount(account), token, CommonConstants.ANDROID_RES_VERSION);
            }
        } catch (IOException e) {
            YYIMLogger.d(TAG, e);
            connection.disconnect();
            if (callBack != null) {
                callBack.onError(4001, e.getMessage());
            }
            return;
        } catch (JUMPException e) {
            YYIMLogger.d(TAG, e);
            connection.disconnect();
            if (callBack != null) {
                callBack.onError(e instanceof JUMPException.NoResponseException ? 2000 : 4003, e.getMessage());
            }
            return;
        }
        // Reached only after login returns without throwing; the flag is set before afterLogin and
        // before the caller's onSuccess, which receives null.
        YYIMPreferenceConfig.getInstance().setBoolean("IS_EVER_LOGIN_SUCCESS", true);
        YYIMChatManager.getInstance().afterLogin();
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public JUMPConnection getConnection() {
        return connection;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public boolean isAuthenticated() {
        return connection != null && connection.isAuthenticated();
    }

    /**
     * 断开连接
     */
    public synchronized void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        inited = false;
    }
}
