package com.galnovex.sns.im.core.manager;

/**
 * 经REST接口完成的操作的基类
 */
public abstract class RestHandler {
}
