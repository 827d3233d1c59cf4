package com.prirovio.partner;

/**
 * Broadcast action names share the "com.obdefen.action." prefix, not this package's name. Sender and
 * receiver must use the identical string.
 */
public class App {

	public static final boolean DEBUG = false;
	public static final String PAYPAL_ID_SANDBOX = "YOUR_PAYPAL_SANDBOX_CLIENT_ID";
	public static final String PAYPAL_ID_PRODUCTION = "YOUR_PAYPAL_PRODUCTION_CLIENT_ID";
	//欢迎页发生切换
	public static final String ACTION_MAIN_START = "com.obdefen.action.MAIN_START";
	//改变tab页面
	public static final String ACTION_MAIN_TAB_ATTACHED = "com.obdefen.action.MAIN_TAB_ATTACHED";
	//显示消息
	public static final String ACTION_MAIN_RECEIVE = "com.obdefen.action.MAIN_RECEIVE";
	public static final String ACTION_MAIN_TIMEOUT = "com.obdefen.action.MAIN_TIMEOUT";
	//双客第一阶段广播
	public static final String ACTION_UP_INFO_SENT = "com.obdefen.action.UP_INFO_SENT";
}
