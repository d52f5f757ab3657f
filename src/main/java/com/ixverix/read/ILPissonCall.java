package com.ixverix.read;

/**
 * 登录回调函数接口.
 */
public interface ILPissonCall {

	/**
	 * 登录.
	 *
	 * @param userName 用户名
	 * @param code 状态码
	 */
	void onLogin(String userName, int code);

}
