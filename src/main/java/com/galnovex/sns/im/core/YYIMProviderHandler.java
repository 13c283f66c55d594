/*
 * Single holder of the providers the SDK asks for. The user and chat group providers are created
 * with the instance, and the token provider is whatever was last registered. Roster lookups go to
 * the YYIMRosterManager singleton.
 */
package com.galnovex.sns.im.core;

import com.galnovex.sns.im.provider.ChatGroupProvider;
import com.galnovex.sns.im.provider.IChatGroupMemberProvider;
import com.galnovex.sns.im.provider.IChatGroupProvider;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.sns.im.provider.IUserProvider;
import com.galnovex.sns.im.provider.UserProvider;

/**
 * SDK所用的提供者：token（应用注册）、用户名片、群与群成员
 */
public class YYIMProviderHandler {

    private static YYIMProviderHandler instance = new YYIMProviderHandler();

    /**
     * Null until registerTokenProvider runs; a later call replaces the earlier provider.
     */
    private ITokenProvider tokenProvider;
    private IUserProvider userProvider = new UserProvider();
    private IChatGroupProvider chatGroupProvider = new ChatGroupProvider();
    private IChatGroupMemberProvider chatGroupMemberProvider;

    private YYIMProviderHandler() {
    }

    public static YYIMProviderHandler getInstance() {
        return instance;
    }

    public void registerTokenProvider(ITokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public ITokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public IUserProvider getUserProvider() {
        return userProvider;
    }

    /**
     * 好友由 YYIMRosterManager 提供
     */
    public YYIMRosterManager getRosterProvider() {
        // Not stored here: each call returns the roster manager's shared instance.
        return YYIMRosterManager.getInstance();
    }

    public IChatGroupProvider getChatGroupProvider() {
        return chatGroupProvider;
    }

    public IChatGroupMemberProvider getChatGroupMemberProvider() {
        return chatGroupMemberProvider;
    }
}
