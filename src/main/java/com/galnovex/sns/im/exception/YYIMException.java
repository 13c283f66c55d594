/*
 * Checked exception that carries only a message; YYIMMessageException extends it.
 */
package com.galnovex.sns.im.exception;

/**
 * IM操作失败
 */
public class YYIMException extends Exception {

    public YYIMException(String message) {
        super(message);
    }
}
