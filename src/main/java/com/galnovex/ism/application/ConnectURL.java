/*
 * Holds the UPush server host name and port as static values that other code reads.
 */
package com.galnovex.ism.application;

public class ConnectURL {

    /**
     * UPush推送服务器
     */
    public static final class UPush {
        /**
         * UPush url
         */
        public static final String url = "notify.service.example";
        /**
         * UPush 端口号
         */
        public static int port = 5000;
    }
}
