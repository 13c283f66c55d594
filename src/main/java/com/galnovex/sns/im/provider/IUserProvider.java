package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;

import java.util.List;

/**
 * Card lookups come in three flavours: blocking server fetch, fire-and-forget fetch, and local
 * query with or without a background refresh.
 */
public abstract class IUserProvider {
    
    /**
     * 从服务器端拉取名片
     *
     * @param userId
     * @return
     */
    public abstract YYUser loadUser(String userId, YYIMCallBack callBack);

    /**
     * 仅从服务器拉去名片
     *
     * @param userId
     */
    public abstract void loadUser(String userId);

    /**
     * 查询名片，如果本地不存在，则从服务器拉去名片信息，并保存到本地
     *
     * @param userId
     *            jid or userId
     * @return
     */
    public abstract YYUser queryUser(String userId);
    
    /**
     * 查询名片，如本地不存在 不去服务器拉去。直接返回空
     */
    public abstract YYUser queryUserNotLoad(String userId);

    /**
     * 根据关键字查询用户
     *
     * @param keyString
     * @return
     */
    public abstract List<YYSearchEntity> searchUserByKey(String keyString)
            throws Exception;
    
    /**
     * 更新名片并保存
     * @param user
     * @throws Exception
     */
    public abstract void updateUser(YYUser user) throws Exception;
}
