package com.galnovex.ma.platform.common;

/**
 * 
 * <ul>
 * <li>统计模块的常量</li>
 * </ul>
 * 
 */
public interface UtilConstant {
}
