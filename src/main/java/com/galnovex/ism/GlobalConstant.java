package com.galnovex.ism;

/**
 * 服务器结果的状态
 */
public class GlobalConstant {

	/** 结果状态：成功 */
	public static final int STATUS_SUCCESS = 0;
}
