/*
 * Holds the token and its expiration as plain strings; nothing here parses the expiration or
 * checks whether the token has expired.
 */
package com.galnovex.sns.im.entity;

/**
 * IM token 与过期时间（毫秒时间戳字符串）
 */
public class YYToken extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String token;

    private String expiration;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }
}
