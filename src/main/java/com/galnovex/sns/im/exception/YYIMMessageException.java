/*
 * Checked subtype of YYIMException, so a catch of YYIMException also catches it.
 */
package com.galnovex.sns.im.exception;

/**
 * 消息不能发送或其资源不能传输
 */
public class YYIMMessageException extends YYIMException {

    public YYIMMessageException(String message) {
        super(message);
    }
}
