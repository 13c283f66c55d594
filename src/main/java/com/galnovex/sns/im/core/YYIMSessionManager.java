/*
 * Keeps the session's account, user id, token, expiration and anonymous flag in
 * YYIMPreferenceConfig under fixed keys, and runs login and logout. login and loginAnonymously set
 * the anonymous flag and call syncLogin on a new thread; syncLogin releases the JUMPManager
 * connection when the account changes and reports success at once if the same account is already
 * authenticated. Otherwise it initialises, starts the service, stores lower-cased ids and
 * connects. Tokens come from the provider in YYIMProviderHandler: first a synchronous fetch that
 * updates the cache, then an asynchronous call when that yields nothing. logout clears the keys
 * and releases the connection on a background thread.
 */
package com.galnovex.sns.im.core;

import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.entity.YYToken;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.Locale;

import org.jump.util.StringUtils;

public class YYIMSessionManager {
    private static final String TAG = "YYIMSessionManager";
    private static YYIMSessionManager instance;

    private YYIMSessionManager() {
    }

    /**
     * Created lazily on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized YYIMSessionManager getInstance() {
        if (instance == null) {
            instance = new YYIMSessionManager();
        }
        return instance;
    }

    /**
     * 获取当前登录用户账号
     * (不带域名)
     *
     * @return
     */
    public String getAccount() {
        // Empty string when no account has been stored.
        return YYIMPreferenceConfig.getInstance().getString("ACCOUNT", "");
    }

    /**
     * 获取当前登录用户完整账号
     * (带域名@域名@resource)
     *
     * @return
     */
    public String getFullUserId() {
        // Same expansion as getFullAccount, but from the user id, which may have been filled from
        // the live connection.
        return JUMPHelper.getFullId(getUserId());
    }

    /**
     * 获取当前登录用户完整账号
     * (带域名@域名@resource)
     *
     * @return
     */
    public String getFullAccount() {
        return JUMPHelper.getFullId(getAccount());
    }

    /**
     * 获取当前登录用户账号ID
     * (不带域名)
     *
     * @return
     */
    public String getUserId() {
        // When no id is stored, takes the bare name of the connection's user and saves it, so
        // later calls read it from preferences. The result is lower-cased with the default locale,
        // or empty when neither source has a value.
        String accountId = YYIMPreferenceConfig.getInstance().getString("USER_ID", "");
        if (TextUtils.isEmpty(accountId)) {
            if (JUMPManager.getInstance().getConnection() != null) {
                accountId = StringUtils.parseBareName(JUMPManager.getInstance().getConnection().getUser());
                setUserId(accountId);
            }
        }

        return TextUtils.isEmpty(accountId) ? "" : accountId.toLowerCase(Locale.getDefault());
    }

    /**
     * 设置当前登录用户账号
     *
     * @param account
     */
    public void setUserId(String account) {
        // Empty or null input is ignored, so any stored id stays.
        if (!TextUtils.isEmpty(account)) {
            YYIMPreferenceConfig.getInstance().setString("USER_ID", account.toLowerCase(Locale.getDefault()));
        }
    }


    /**
     * 验证当前Token是否过期
     *
     * @return
     */
    private boolean valiteToken() {
        // Expiration is an epoch-millisecond string; the default "0" makes a missing value count
        // as expired. Example: expiration now+60000 with a non-empty token gives true.
        String expiration = YYIMPreferenceConfig.getInstance().getString("EXPIRATION", "0");
        String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        return Long.parseLong(expiration) > System.currentTimeMillis()
                && !TextUtils.isEmpty(token);
    }

    /**
     * 获取最新的Token
     *
     * @return
     */
    public String getToken() {
        // Fetches synchronously from the provider and overwrites the cached token and expiration
        // only with non-empty values, so a blank result keeps the old cache. It returns the fresh
        // token even when empty, or null after an exception.
        String token=null;
        try {
            String cachedToken = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
            String cachedExpiration = YYIMPreferenceConfig.getInstance().getString("EXPIRATION", "");
            String newToken = YYIMProviderHandler.getInstance().getTokenProvider().getToken();
            if (!TextUtils.isEmpty(newToken)) {
                YYIMPreferenceConfig.getInstance().setString("TOKEN", newToken);
            }
            String newExpiration = YYIMProviderHandler.getInstance().getTokenProvider().getExpiration();
            if (!TextUtils.isEmpty(newExpiration)) {
                YYIMPreferenceConfig.getInstance().setString("EXPIRATION", newExpiration);
            }

            token=newToken;
        } catch (Exception e) {
            YYIMLogger.e(TAG,e);
        }
        return token;
    }

    /**
     * 获取实时Token
     *
     * @param yyimCallBack
     */
    private void getToken(final YYIMCallBack<String> yyimCallBack) {
        // Uses the synchronous result when present and answers on the caller's thread; only an
        // empty result falls back to the provider's asynchronous fetch.
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            if (yyimCallBack != null)
                yyimCallBack.onSuccess(token);
            return;
        }
        YYIMProviderHandler.getInstance().getTokenProvider().getToken(new YYIMCallBack() {
            @Override
            public void onSuccess(Object object) {
                String token = null;
                String expiration = null;
                // Accepts either a plain String or a YYToken; any other type leaves the token null
                // and reports error 4003. A plain String carries no expiration.
                if (object instanceof String) {
                    token = (String) object;
                } else if (object instanceof YYToken) {
                    token = ((YYToken) object).getToken();
                    expiration = ((YYToken) object).getExpiration();
                }

                if (!TextUtils.isEmpty(token)) {
                    YYIMPreferenceConfig.getInstance().setString("TOKEN", token);
                    YYIMPreferenceConfig.getInstance().setString("EXPIRATION", expiration);
                    if (yyimCallBack != null) {
                        final String finalToken = token;
                        // Success is delivered on a fresh thread, not on the provider's callback
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                yyimCallBack.onSuccess(finalToken);
                            }
                        }).start();

                    }
                } else {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4003, "获取token为空");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(errno, errmsg);
            }

            @Override
            public void onProgress(int progress, String status) {
                if (yyimCallBack != null)
                    yyimCallBack.onProgress(progress, status);
            }
        });
    }

    /**
     * 获取Token（优先读取缓存）
     *
     * @param userRealTimeToken
     */
    public void getToken(boolean userRealTimeToken, YYIMCallBack<String> yyimCallBack) {
        // true always fetches from the provider; false answers from the cache while valiteToken
        // holds and fetches otherwise.
        if (userRealTimeToken) {
            getToken(yyimCallBack);
        } else {
            if (valiteToken()) {
                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(YYIMPreferenceConfig.getInstance().getString("TOKEN", ""));
            } else {
                getToken(yyimCallBack);
            }
        }
    }

    /**
     * 是否匿名用户(访客)
     */
    public boolean isAnonymous() {
        return YYIMPreferenceConfig.getInstance().getBoolean("IS_ANONYMOUS_LOGIN", false);
    }

    void setAnonymous(boolean flag) {
        YYIMPreferenceConfig.getInstance().setBoolean("IS_ANONYMOUS_LOGIN", flag);
    }

    void setAccount(String account) {
        YYIMPreferenceConfig.getInstance().setString("ACCOUNT", account.toLowerCase(Locale.getDefault()));
    }

    /**
     * Also removes IS_EVER_LOGIN_SUCCESS, which nothing else in this class writes.
     */
    public void clearSession() {
        YYIMPreferenceConfig.getInstance().remove("ACCOUNT");
        YYIMPreferenceConfig.getInstance().remove("USER_ID");
        YYIMPreferenceConfig.getInstance().remove("TOKEN");
        YYIMPreferenceConfig.getInstance().remove("EXPIRATION");
        YYIMPreferenceConfig.getInstance().remove("IS_ANONYMOUS_LOGIN");
        YYIMPreferenceConfig.getInstance().remove("IS_EVER_LOGIN_SUCCESS");
    }

    /**
     * 登录
     *
     * @param account
     * @param active
     * @param ymCallBack
     */
    synchronized void login(final String account, final boolean active, final YYIMCallBack ymCallBack) {
        // The lock covers only starting the thread; syncLogin is synchronized too, so overlapping
        // logins run one after another.
        YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());

        new Thread() {

            @Override
            public void run() {
                setAnonymous(false);
                syncLogin(account, active, ymCallBack);
            }
        }.start();
    }

    /**
     * 匿名登录
     *
     * @param active
     * @param ymCallBack
     */
    synchronized void loginAnonymously(final boolean active, final YYIMCallBack ymCallBack) {
        YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());

        new Thread() {

            @Override
            public void run() {
                setAnonymous(true);
                // Anonymous login passes an empty account, so a stored account triggers the
                // release below.
                syncLogin("", active, ymCallBack);
            }
        }.start();
    }

    private synchronized void syncLogin(String account, boolean active, YYIMCallBack ymCallBack) {
        YYIMLogger.d(TAG, "session sync login!" + Thread.currentThread().getId());

        //切换账号前登出xmpp连接
        if (!getAccount().equalsIgnoreCase(account))
            JUMPManager.getInstance().release();

        // Compared case-insensitively because getAccount is stored lower-case.
        if (getAccount().equalsIgnoreCase(account) && isAuthenticated()) {
            YYIMLogger.d(TAG, "this account is authenticated!success!");
            if (ymCallBack != null)
                ymCallBack.onSuccess(null);
        } else {
            // Order matters: init with the bare id, start the service, then replace USER_ID and
            // ACCOUNT with the lower-cased account before connectSync, which reports the result
            // through ymCallBack.
            JUMPManager.getInstance().init(JUMPHelper.getBareId(account));
            YYIMChatManager.getInstance().doStartService();
            YYIMPreferenceConfig.getInstance().remove("USER_ID");
            setUserId(account.toLowerCase(Locale.getDefault()));
            setAccount(account.toLowerCase(Locale.getDefault()));
            JUMPManager.getInstance().connectSync(active, ymCallBack);
        }

    }

    void logout() {

        // Returns at once; session keys and connection are cleared later on the new thread.
        Thread th = new Thread() {
            public void run() {
                clearSession();
                JUMPManager.getInstance().release();
            }
        };
        th.start();
    }

    private boolean isAuthenticated() {
        return JUMPManager.getInstance().isAuthenticated();
    }

}
