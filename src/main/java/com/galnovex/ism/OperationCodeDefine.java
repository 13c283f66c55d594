package com.galnovex.ism;

/**
 * 发送手机验证码的业务编码
 */
public class OperationCodeDefine {

	/** 重置密码 */
	public static final int OPERATION_CODE_RESETPASSWD = 2;
}
