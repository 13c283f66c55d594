/*
 * Wraps the current user's notification and conversation-preference REST calls: global silence, a
 * do-not-disturb time window, muting and sticking single conversations, and fetching the user
 * profile. All eight public methods follow the same two-step path. Each first asks
 * YYIMSessionManager for a token. Only inside that token callback does it fill a settings URL
 * template with the enterprise key, app key and user id and send the request through YYHttpClient.
 * Token failures reach the caller unchanged, HTTP failures become code -1, 9008 or 9010, and after
 * a successful reply several methods also store the new state in DeliverHandler; every caller
 * callback may be null.
 */
package com.galnovex.sns.im.core.manager.deliver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.PacketOffer;
import com.galnovex.sns.im.entity.user.YYUserProfile;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.DeleteBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>消息传递的二级封装</p>
 *
 */
public class DeliverOffer extends PacketOffer {
    private static final String TAG = DeliverOffer.class.getSimpleName();
    /**
     * Shared instance, created lazily by the first getInstance call and reused for every later
     * call.
     */
    private static DeliverOffer instance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private DeliverOffer() {
    }

    /**
     * Returns the shared instance, creating it on the first call; every later call returns that
     * same object.
     */
    public static DeliverOffer getInstance() {
        if (instance == null) {
            instance = new DeliverOffer();
        }
        return instance;
    }


    /**
     * 设置免打扰模式
     * @param isSilence 是否免打扰 true 免打扰 false 取消免打扰
     * @param yyimCallBack 回调
     */
    public void setSilenceMode(final boolean isSilence, final YYIMCallBack yyimCallBack) {
        // Turns global silence on or off against one URL: true sends a POST, false a DELETE. Both
        // carry the raw token as the Authorization header. DeliverHandler's silence flag changes
        // only after the server answers with result "success", so a failed or rejected request
        // leaves the local flag as it was.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onSuccess(String token) {
                // Settings and the user id are read when the token arrives, not when
                // setSilenceMode was called.
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                // The template from getSilenceModeUrl receives three arguments in the order
                // enterprise key, app key, user id; a template with more placeholders would make
                // String.format throw MissingFormatArgumentException.
                String url = String.format(YYIMSettings.getInstance().getSilenceModeUrl(), etp, app, userid);

                // Typed as the common BaseBuilder so the POST and DELETE branches share the url,
                // header and execute steps that follow.
                BaseBuilder builder;
                if (isSilence) {
                    builder = YYHttpClient.post();
                } else {
                    builder = YYHttpClient.delete();
                }
                builder
                        .url(url);
                // Here the token is the bare Authorization header value; closeNoInterrption and
                // setNoInterruptionTime instead pass it as a "token" parameter.
                builder.addHeader("Authorization",token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            // Transport failures reach the caller as -1 with the throwable's
                            // message, which can be null.
                            yyimCallBack.onError(-1,e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The response is parsed even when the caller passes no callback, so the
                        // local silence flag follows the server in both cases.
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only the exact value "success" counts. optString yields "" for a
                            // missing field, which leads to onError(-1, ""). For example,
                            // {"result":"fail"} gives onError(-1, "fail").
                            if ("success".equals(json.optString("result"))) {
                                DeliverHandler.getInstance().setSilence(isSilence);
                                if (yyimCallBack != null) {
                                    // The success carries no payload; the caller receives null.
                                    yyimCallBack.onSuccess(null);
                                }
                            } else if (yyimCallBack != null) {
                                yyimCallBack.onError(-1,json.optString("result"));
                            }
                        } catch (Exception e) {
                            // Also reached when the body is not a JSON object at all; the caller
                            // then gets the parser's message.
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(-1,e.getMessage());
                            }
                        }
                    }
                });
            }
            // Token progress is not forwarded to the caller.
            @Override
            public void onProgress(int progress, String status) {

            }
            @Override
            public void onError(int errno, String errmsg) {
                // Token acquisition failed, so no request is sent; the session manager's own errno
                // and message are passed through.
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errno,errmsg);
                }

            }
        });
    }
    /**
     * 取消夜间静音
     * @param yyimCallBack 回调
     */
    public void closeNoInterrption(final YYIMCallBack<String> yyimCallBack){
        // Turns off the do-not-disturb window with a PUT to the same URL template that
        // setNoInterruptionTime posts to, passing the token as a "token" parameter. The response
        // body is handed over raw: no result field is checked and no local state is updated, so
        // the caller must read the body itself to learn the server's verdict.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String object) {
                String userId = YYIMSessionManager.getInstance().getUserId();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                // Same argument order as the other templates: enterprise key, app key, user id.
                String url = String.format(YYIMSettings.getInstance().getSetNoInterrptionUrl(),etp,app,userId);
                YYHttpClient.put().url(url)
                        .addParams("token",object)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if(yyimCallBack!=null){
                                    // TextUtils.isEmpty covers both null and "" messages, which
                                    // are replaced by a fixed fallback text so the caller never
                                    // gets an empty error message.
                                    yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage())?"关闭勿扰模式失败":e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if(yyimCallBack!=null){
                                    // Passed through as-is, including an empty body.
                                    yyimCallBack.onSuccess(response);
                                }
                            }
                        });
            }
            @Override
            public void onProgress(int progress, String status) {

            }

            // Token failure forwarded unchanged, and the PUT is never sent.
            @Override
            public void onError(int errno, String errmsg) {
                if(yyimCallBack!=null){
                    yyimCallBack.onError(errno,errmsg);
                }

            }
        });
    }
    /**
     * 设置勿扰时段
     * @param beginTimeHour
     * @param beginTimeMinute
     * @param endTimeHour
     * @param endTimeMinute
     * @param yyimCallBack
     */
    public void setNoInterruptionTime(final int beginTimeHour, final int beginTimeMinute, final int endTimeHour, final int endTimeMinute,final YYIMCallBack<String> yyimCallBack){
        // Sets the do-not-disturb window by POSTing a JSON body with four integer fields. The
        // values are sent exactly as given, and nothing here checks that hours and minutes are in
        // range or that the begin time precedes the end time. For example, (22, 30, 7, 0) produces
        // {"beginTimeHour":22,"beginTimeMinute":30,"endTimeHour":7,"endTimeMinute":0}.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String userId = YYIMSessionManager.getInstance().getUserId();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                // The same URL that closeNoInterrption targets with PUT; the HTTP method chosen
                // here tells the two operations apart.
                String url = String.format(YYIMSettings.getInstance().getSetNoInterrptionUrl(),etp,app,userId);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("beginTimeHour",beginTimeHour);
                    jsonObject.put("beginTimeMinute",beginTimeMinute);
                    jsonObject.put("endTimeHour",endTimeHour);
                    jsonObject.put("endTimeMinute",endTimeMinute);
                } catch (JSONException e) {
                }
                // The token is attached with addParams next to the JSON body rather than as an
                // Authorization header.
                PostStringBuilder builder = YYHttpClient.postString();
                builder
                        .content(jsonObject.toString())
                        .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                        .url(url)
                        .addParams("token",token);
                builder
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if(yyimCallBack!=null){
                                    // Same fallback as closeNoInterrption when the exception has
                                    // no message.
                                    yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage())?"设置勿扰时间失败":e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if(yyimCallBack!=null){
                                    // The body is returned unparsed; the window is not kept
                                    // anywhere locally.
                                    yyimCallBack.onSuccess(response);
                                }
                            }
                        });
            }
            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errno, String errmsg) {
                // Token failure forwarded unchanged.
                if(yyimCallBack!=null){
                    yyimCallBack.onError(errno,errmsg);
                }

            }
        });
    }

    /**
     * <p>通过http get请求获取用户业务JSON</p>
     * @param yyimCallBack 业务接口
     */
    public void getUserProfile(final YYIMCallBack<YYUserProfile> yyimCallBack) {
        // Fetches the current user's profile with a GET, passing the token as a parameter, and
        // maps the whole body onto YYUserProfile with fastjson. The parsed profile is stored in
        // DeliverHandler before the caller is notified, so code running in onSuccess can already
        // read it from there.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onSuccess(String token) {
                String app = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // app and etp are read in reverse order above, but they are still passed to the
                // template as enterprise key, app key, user id.
                String url = String.format(YYIMSettings.getInstance().getUserProfileUrl(), etp, app, userId);
                BaseBuilder builder = YYHttpClient.get()
                        .url(url);
                builder.addParams("token",token);
                builder.build()
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Request request, Throwable e) {
                                // Logged at debug level; profile failures use 9008, unlike the -1
                                // used by the silence and mute calls.
                                YYIMLogger.d(TAG, "getUserProfile", e);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(9008, TextUtils.isEmpty(e.getMessage()) ? "获取用户profile失败" : e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                YYUserProfile userProfile;
                                try {
                                    // Any exception thrown during mapping takes the early return
                                    // below. DeliverHandler then keeps its previous profile, and
                                    // onSuccess is not called for that body.
                                    userProfile = JSON.parseObject(response, YYUserProfile.class);
                                } catch (Exception e) {
                                    YYIMLogger.d(TAG, "getUserProfile", e);
                                    if (yyimCallBack != null) {
                                        yyimCallBack.onError(9008, TextUtils.isEmpty(e.getMessage()) ? "获取用户profile失败" : e.getMessage());
                                    }
                                    return;
                                }
                                // Stored even when the caller passed no callback, so
                                // getUserProfile(null) still refreshes the profile held in
                                // DeliverHandler.
                                DeliverHandler.getInstance().setUserProfile(userProfile);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(userProfile);
                                }
                            }
                        });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errno, String errmsg) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errno, errmsg);
                }
            }
        });
    }


    /**
     * <p>设置会话消息免打扰</p>
     * @param chatId         用户id、群组id或公众号id
     * @param type             singlechat --> chat<br/>
     *                       groupchat<br/>
     *                       pubaccountchat (公众号)<br/>
     * @param yyimCallBack
     * */
    public void setProfileMute(final String chatId, final String type, final YYIMCallBack yyimCallBack) {
        // Mutes one conversation by POSTing {"bareJID": ...} to the mute URL, with the token as
        // the Authorization header. JUMPHelper turns chatId into the bareJID according to type:
        // "chat" uses processUserId, "groupchat" uses processChatGroupId and "pubaccountchat" uses
        // processPubAccountId. For any other type the body is sent as {}.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getSetUserMessageMuteUrl(),etpKey,appKey,userid);
                JSONObject json = new JSONObject();
                try {
                    // The comparisons call equals on the literal, so a null type matches no branch
                    // instead of throwing.
                    if("chat".equals(type)){
                        json.put("bareJID", JUMPHelper.processUserId(chatId));
                    }else if("groupchat".equals(type)){
                        json.put("bareJID", JUMPHelper.processChatGroupId(chatId));
                    }else if("pubaccountchat".equals(type)){
                        json.put("bareJID", JUMPHelper.processPubAccountId(chatId));
                    }
                } catch (JSONException e) {
                    // A failed put is only logged; the request is still sent with whatever the
                    // object holds.
                    YYIMLogger.e(TAG, e.getMessage());
                }
                BaseBuilder builder = YYHttpClient.postString()
                        .content(json.toString())
                        .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                        .url(url);
                builder.addHeader("Authorization",token);
                builder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if(yyimCallBack!=null){
                                    yyimCallBack.onError(-1,e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                // An empty response body is reported to the caller as an error.
                                if (TextUtils.isEmpty(response) && yyimCallBack != null) {
                                    yyimCallBack.onError(-1, response);
                                }
                                if (!TextUtils.isEmpty(response)) {
                                    // Starts as "" so a body that fails to parse falls to the else
                                    // branch, where the caller receives the raw body.
                                    String result = "";
                                    try {
                                        result = new JSONObject(response).optString("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Example: {"result":"success"} with type "groupchat" updates
                                    // the group's local mute flag, then returns the raw body
                                    // through onSuccess; {"result":"denied"} returns onError(-1,
                                    // body).
                                    if ("success".equals(result)) {
                                        // Only single and group chats get local state here; the
                                        // second argument is true, and cancelProfileMute passes
                                        // false. A "pubaccountchat" success reaches the caller
                                        // without any DeliverHandler change.
                                        if ("chat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatProfileMute(chatId, true, true);

                                        } else if ("groupchat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatGroupProfileMute(chatId, true, true);

                                        }
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onSuccess(response);
                                        }
                                    } else {
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onError(-1, response);
                                        }
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errno, String errmsg) {
                // Token failure forwarded unchanged, and the POST is never sent.
                if(yyimCallBack!=null){
                    yyimCallBack.onError(errno,errmsg);
                }

            }


        });
    }

    /**
     * <p>取消会话消息免打扰</p>
     * @param chatId         用户id、群组id或公众号id
     * @param type             singlechat --> chat<br/>
     *                       groupchat<br/>
     *                       pubaccountchat (公众号)<br/>
     * @param yyimCallBack
     * */
    public void cancelProfileMute(final String chatId, final String type, final YYIMCallBack yyimCallBack) {
        // Unmutes a conversation with a DELETE to the same mute URL that setProfileMute posts to.
        // The bareJID travels in the query string instead of a JSON body. The type mapping is the
        // same, but an unrecognized or null type leaves jid as "", so the URL ends in "?bareJID=".
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getSetUserMessageMuteUrl(), etp, app, userid);
                String jid = "";
                if("chat".equals(type)){
                    jid = JUMPHelper.processUserId(chatId);
                }else if("groupchat".equals(type)){
                    jid =JUMPHelper.processChatGroupId(chatId);
                }else if("pubaccountchat".equals(type)){
                    jid = JUMPHelper.processPubAccountId(chatId);
                }
                StringBuilder strBuilder = new StringBuilder(url);
                // A literal "?" is appended, so a template that already held a query would end up
                // with a second "?"; the jid is appended exactly as JUMPHelper returned it.
                strBuilder.append("?bareJID=").append(jid);
                BaseBuilder builder = YYHttpClient.delete()
                        .url(strBuilder.toString());
                // Authorization header with the raw token, as in setProfileMute.
                builder.addHeader("Authorization",token);
                builder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if(yyimCallBack!=null){
                                    yyimCallBack.onError(-1, e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                // As in setProfileMute, an empty body is reported to the
                                // caller as an error.
                                if (TextUtils.isEmpty(response) && yyimCallBack != null) {
                                    yyimCallBack.onError(-1, response);
                                }
                                if (!TextUtils.isEmpty(response)) {
                                    String result = "";
                                    try {
                                        result = new JSONObject(response).optString("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Same result check as setProfileMute. On "success" the local
                                    // mute flag is cleared, with false as the second argument, for
                                    // "chat" and "groupchat" only.
                                    if ("success".equals(result)) {
                                        if ("chat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatProfileMute(chatId, false, true);

                                        } else if ("groupchat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatGroupProfileMute(chatId, false, true);

                                        }
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onSuccess(response);
                                        }
                                    } else {
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onError(-1, response);
                                        }
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errno, String errmsg) {
                // Token failure forwarded unchanged.
                if(yyimCallBack!=null){
                    yyimCallBack.onError(errno,errmsg);
                }

            }

        });
    }

    /**
     * <p>设置会话消息置顶</p>
     * @param chatId         用户id、群组id或公众号id
     * @param type             singlechat --> chat<br/>
     *                       groupchat<br/>
     *                       pubaccountchat (公众号)<br/>
     *                       其他类型直接使用chatId
     * @param yyimCallBack
     * */
    public void setProfileStick(final String chatId, final String type, final YYIMCallBack yyimCallBack) {
        // Sticks (pins) a conversation by POSTing {"bareJID": ...} to the stick URL, with the
        // Authorization header. Unlike the mute methods, an unrecognized type does not leave the
        // field out: chatId itself is sent as the bareJID. The comparisons call type.equals, so
        // type must not be null; a null type throws NullPointerException inside the token callback
        // before any request is built.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getSetUserMessageStickUrl(),etp,app,userId);
                // Creating the builder first is harmless, because nothing is sent until execute is
                // called.
                PostStringBuilder builder = YYHttpClient.postString();
                JSONObject jsonObject = new JSONObject();
                try {
                    if(type.equals("groupchat")){
                        jsonObject.put("bareJID", JUMPHelper.processChatGroupId(chatId));
                    }else if(type.equals("pubaccountchat")){
                        jsonObject.put("bareJID",JUMPHelper.processPubAccountId(chatId));
                    }else if(type.equals("chat")){
                        jsonObject.put("bareJID",JUMPHelper.processUserId(chatId));
                    }else{
                        jsonObject.put("bareJID",chatId);
                    }
                } catch (JSONException e) {
                }
                builder
                        .content(jsonObject.toString())
                        .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                        .url(url)
                        .addHeader("Authorization", token);
                builder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                YYIMLogger.d(TAG, "setUserMessageStick", e);
                                if (yyimCallBack != null) {
                                    // Stick failures use 9010, shared with cancelProfileStick,
                                    // with a fixed fallback text when the message is empty.
                                    yyimCallBack.onError(9010, TextUtils.isEmpty(e.getMessage()) ? "设置用户消息置顶失败" : e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                // As in the mute methods, an empty body becomes onError(-1,
                                // response).
                                if (TextUtils.isEmpty(response) && yyimCallBack != null) {
                                    yyimCallBack.onError(-1, response);
                                }
                                if (!TextUtils.isEmpty(response)) {
                                    String result = "";
                                    try {
                                        result = new JSONObject(response).optString("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only "chat" and "groupchat" update DeliverHandler's stick
                                    // flag (true here). Public accounts and pass-through ids are
                                    // reported to the caller without a local change.
                                    if ("success".equals(result)) {
                                        if ("chat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatProfileStick(chatId, true, true);

                                        } else if ("groupchat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatGroupProfileStick(chatId, true, true);
                                        }
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onSuccess(response);
                                        }
                                    } else {
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onError(-1, response);
                                        }
                                    }
                                }
                            }
                        });
            }
            @Override
            public void onProgress(int progress, String status) {

            }
            @Override
            public void onError(int errno, String errmsg) {
                // Token failure forwarded unchanged.
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errno, errmsg);
                }
            }
        });
    }

    /**
     * <p>取消会话消息置顶</p>
     * @param chatId         用户id、群组id或公众号id
     * @param type             singlechat --> chat<br/>
     *                       groupchat<br/>
     *                       pubaccountchat (公众号)<br/>
     *                       其他类型直接使用chatId
     * @param yyimCallBack
     * */
    public void cancelProfileStick(final String chatId, final String type, final YYIMCallBack yyimCallBack) {
        // Removes a conversation's stick with a DELETE to the same stick URL. Both bareJID and
        // token go into a parameter map that UrlUtils.plusExtendUrlParam turns into the request
        // URL, so unlike setProfileStick no Authorization header is sent. The type mapping and the
        // non-null requirement on type are the same as in setProfileStick.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getSetUserMessageStickUrl(),etp,app,userId);
                DeleteBuilder builder = YYHttpClient.delete();

                Map<String, String> map = new HashMap<String, String>();
                if(type.equals("groupchat")){
                    map.put("bareJID", JUMPHelper.processChatGroupId(chatId));
                }else if(type.equals("pubaccountchat")){
                    map.put("bareJID",JUMPHelper.processPubAccountId(chatId));
                }else if(type.equals("chat")){
                    map.put("bareJID",JUMPHelper.processUserId(chatId));
                }else{
                    // Unrecognized types pass chatId through unchanged, matching setProfileStick.
                    map.put("bareJID",chatId);
                }
                // The token is a URL parameter here, which differs from the header used by the
                // other stick, mute and silence calls.
                map.put("token", token);
                builder.url(UrlUtils.plusExtendUrlParam(url, map));
                builder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                YYIMLogger.d(TAG, "setUserMessagePush", e);
                                if (yyimCallBack != null) {
                                    // Same 9010 code and fallback text as setProfileStick.
                                    yyimCallBack.onError(9010, TextUtils.isEmpty(e.getMessage()) ? "设置用户消息置顶失败" : e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (TextUtils.isEmpty(response) && yyimCallBack != null) {
                                    yyimCallBack.onError(-1, response);
                                }
                                if (!TextUtils.isEmpty(response)) {
                                    String result = "";
                                    try {
                                        result = new JSONObject(response).optString("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // On "success" the local stick flag is cleared, with false as
                                    // the second argument, for single and group chats only; the
                                    // caller then receives the raw body.
                                    if ("success".equals(result)) {
                                        if ("chat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatProfileStick(chatId, false, true);


                                        } else if ("groupchat".equals(type)) {
                                            DeliverHandler.getInstance().updateChatGroupProfileStick(chatId, false, true);

                                        }
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onSuccess(response);
                                        }
                                    } else {
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onError(-1, response);
                                        }
                                    }
                                }
                            }
                        });
            }
            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errno, String errmsg) {
                // Token failure forwarded unchanged, and the DELETE is never sent.
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errno, errmsg);
                }

            }
        });
    }
}
