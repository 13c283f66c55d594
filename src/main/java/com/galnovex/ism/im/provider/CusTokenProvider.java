/*
 * Supplies IM login tokens to the IM library. getToken reads the token service URL and the iSM
 * user token from preferences, sends a GET with the token as the Authorization header, and hands
 * the YYToken from the reply's data field to the callback. Every failure, from missing settings to
 * network errors and bad replies, reaches the same callback's onError with code 4003 and a message
 * naming the cause.
 */
package com.galnovex.ism.im.provider;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.im.utils.IMConfigUtil;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYToken;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.provider.ITokenProvider;

public class CusTokenProvider extends ITokenProvider {

    @Override
    public void getToken(final YYIMCallBack yyimCallBack) {
        Log.e(CusTokenProvider.class.getName(), "--------------call getToken----------------");
        // Both values come from preferences with an empty-string default, hence the blank checks;
        // the URL is checked first, so when both are missing only the URL error is reported.
        String ism_imusertoken_url = IMConfigUtil.getIMTokenServlet();
        String ism_token = IMConfigUtil.getISMToken();
        if (ism_imusertoken_url == null || ism_imusertoken_url.trim().length() == 0) {
            yyimCallBack.onError(4003, "获取IM用户token的请求地址为空");
        } else {


            if (ism_token != null && ism_token.trim().length() != 0) {
                BaseBuilder builder = YYHttpClient.get().url(ism_imusertoken_url);
                // The token is sent as the header value exactly as stored, with no scheme prefix
                // added.
                builder.addHeader("Authorization", ism_token);
                builder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {

                                // Branches are tried in order on the exception message text, and a
                                // null or empty message skips all three checks and is reported as
                                // a wrong username or password. For example, "401 Unauthorized:
                                // user not found" lacks "UnauthorizedException", so it falls
                                // through to the third branch.
                                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("UnknownHostException")) {
                                    yyimCallBack.onError(4003, "网络不通，请检查您的设置");
                                } else if (!TextUtils.isEmpty(e.getMessage()) &&
                                        e.getMessage().contains("Unauthorized") && !TextUtils.isEmpty(e.getMessage())
                                        && e.getMessage().contains("UnauthorizedException")) {
                                    //应用不存在
                                    yyimCallBack.onError(4003, "登录失败:应用不存在");
                                } else if (!TextUtils.isEmpty(e.getMessage()) &&
                                        e.getMessage().contains("Unauthorized") && !TextUtils.isEmpty(e.getMessage())
                                        && e.getMessage().contains("user not found")) {
                                    //用户不存在
                                    yyimCallBack.onError(4003, "登录失败:用户不存在");
                                } else {
                                    //密码账户错误
                                    yyimCallBack.onError(4003, "登录失败:用户名或密码错误");
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                // An empty body, or one that parses to null, is reported
                                // through onError.
                                if (response != null && response.trim().length() > 0) {
                                    JSONObject resJSON = JSON.parseObject(response);
                                    if (resJSON != null) {
                                        String code = resJSON.getString("code");
                                        String message = resJSON.getString("message");
                                        // Success requires the code field to be "000" after
                                        // trimming, so " 000 " passes but "0" or a missing code
                                        // does not.
                                        if (code != null && "000".equals(code.trim())) {
                                            //刷新yytoken
                                            YYToken yyToken = resJSON.getObject("data", YYToken.class);
                                            // The data field is mapped onto YYToken; if it is
                                            // absent or maps to null, the reply is reported as
                                            // unparseable.
                                            if (yyToken != null) {
                                                yyimCallBack.onSuccess(yyToken);

                                            } else {
                                                Log.e(CusTokenProvider.class.getName(), "无法解析iSM服务器返回的yytoken: response=" + response);
                                                yyimCallBack.onError(4003, "无法解析iSM服务器返回的yytoken");
                                            }
                                        } else {
                                            // For code "101" with no message field, the callback
                                            // text is "error:101,null".
                                            yyimCallBack.onError(4003, "error:" + code + "," + message);
                                        }
                                    } else {
                                        yyimCallBack.onError(4003, "无法解析iSM服务器返回的yytoken");
                                    }
                                } else {
                                    yyimCallBack.onError(4003, "无法解析iSM服务器返回的yytoken");
                                }

                            }
                        });


            } else {
                yyimCallBack.onError(4003, "iSM用户token为空");
            }


        }
    }
}
