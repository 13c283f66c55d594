/*
 * Sends group-administration requests to a REST server: removing group admins, assigning group
 * admins and editing a group announcement. Each public method first asks the session manager for a
 * token, and only inside that token callback does it build the request, so nothing is sent until a
 * token is available. The URL comes from a settings format template filled with the enterprise
 * key, app key, current user id and group id in that order. A JSON body is sent as an HTTP PUT
 * with the token in the Authorization header. Results go to the caller's callback only when it is
 * non-null: a token failure passes its code and message through unchanged, while an HTTP failure
 * reports code -1.
 */
package com.galnovex.sns.im.core.manager.muc;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.PutStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupRestHandler extends RestHandler {

    public static final String TAG = ChatGroupRestHandler.class.getSimpleName();

    /**
     * Removes the listed users as admins of the group; the body is {"adminIds": [...]} and success
     * hands the raw response string to the caller.
     */
    public void delChatGroupAdmin(final String chatGroupId, final List<String> admins, final YYIMCallBack yyimCallBack){

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String app = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // The template's placeholders are filled positionally, so its specifiers must
                // expect enterprise key, app key, user id and group id in exactly this order.
                String url = String.format(YYIMSettings.getInstance().getChatGroupDelAdminUrl(), etp, app, userId,chatGroupId);

                JSONObject jsonObject = new JSONObject();
                try {
                    // JSONArray wraps each list element, so admins ["a","b"] becomes
                    // {"adminIds":["a","b"]}.
                    JSONArray jsonArray = new JSONArray(admins);
                    jsonObject.put("adminIds",jsonArray);
                } catch (Exception e) {}
                BaseBuilder builder = YYHttpClient.putString()
                        .content(jsonObject.toString())
                        .mediaType(PutStringBuilder.JSON_MEDIA_TYPE)
                        .url(url)
                        .addHeader("Authorization", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if(yyimCallBack!=null){
                            // The error text comes from JUMPHelper using the exception, with the
                            // given fixed text as fallback; the code is always -1 for transport
                            // failures.
                            yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e,"移除管理员失败"));
                        }
                    }

                    @Override
                    public void onSuccess( String response) {
                        if(yyimCallBack!=null){
                            yyimCallBack.onSuccess(response);
                        }
                    }
                });
            }

            // Progress from the token request is not forwarded to the caller.
            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                // Token failure ends the operation here; no HTTP request is made.
                if(yyimCallBack!=null){
                    yyimCallBack.onError(i,s);
                }
            }
        });

    }

    /**
     * Assigns the listed users as admins; identical flow to delChatGroupAdmin except for the URL
     * template and the fallback error text.
     */
    public void assignChatGroupAdmin(final String chatGroupId, final List<String> admins, final YYIMCallBack yyimCallBack){

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String app = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getChatGroupAddAdminUrl(), etp, app, userId,chatGroupId);

                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray(admins);
                    jsonObject.put("adminIds",jsonArray);
                } catch (Exception e) {}
                BaseBuilder builder = YYHttpClient.putString()
                        .content(jsonObject.toString())
                        .mediaType(PutStringBuilder.JSON_MEDIA_TYPE)
                        .url(url)
                        .addHeader("Authorization", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if(yyimCallBack!=null){
                            // Same -1 code convention as the removal call, with its own fallback
                            // text.
                            yyimCallBack.onError(-1,JUMPHelper.getExceptionMsg(e,"设置群组管理员失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if(yyimCallBack!=null){
                            yyimCallBack.onSuccess(response);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if(yyimCallBack!=null){
                    yyimCallBack.onError(i,s);
                }
            }
        });

    }

    /**
     * Replaces the group announcement with the given text; unlike the admin calls, the token is
     * sent twice and success reports null instead of the response.
     */
    public void editChatGroupAnnouncement(final String chatGroupId, final String content, final YYIMCallBack yyimCallBack){

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {

                String app = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getEditChatGroupAnnouncementUrl(), etp, app, userId,chatGroupId);

                Map<String,String> map = new HashMap<>();
                // The token goes into the query string here as well as into the Authorization
                // header below, so the server receives it both ways.
                map.put("token",token);
                url = UrlUtils.plusExtendUrlParam(url, map);
                PutStringBuilder builder = YYHttpClient.putString();
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body is {"content": "<text>"}; a null content leaves the key out of the
                    // object.
                    jsonObject.put("content", content);
                } catch (JSONException e) {
                }
                builder.content(jsonObject.toString()).mediaType(PutStringBuilder.JSON_MEDIA_TYPE).url(url).addHeader("Authorization", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if(yyimCallBack!=null){
                            // TextUtils.isEmpty treats both null and "" as empty, so an exception
                            // with no message falls back to the fixed text.
                            yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "修改公告失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess( String response) {
                        if(yyimCallBack!=null){
                            // The response body is discarded; callers only learn that the edit
                            // succeeded.
                            yyimCallBack.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if(yyimCallBack!=null){
                    yyimCallBack.onError(i,s);
                }
            }
        });
    }
}
