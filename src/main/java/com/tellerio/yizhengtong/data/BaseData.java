/*
 * Holds constants shared across the app: server addresses, store names and keys passed to SPUtils,
 * and arrays of icons and texts for the home and detail screens.
 */
package com.tellerio.yizhengtong.data;

import com.tellerio.yizhengtong.R;

/**
 * serverIcon and serverTitle have six entries each, as do addAppIcon_top, subTitle_top and
 * sub_top, so entries in each group pair by position.
 */
public class BaseData {


	public final static String POST_EMAIL_URL = "http://mail.service.example/v1/toMail";
	// 图标显示
	public static final int[] serverIcon = { R.drawable.social_security_icon,
			R.drawable.safe_login, R.drawable.encryption_decryption_file,
			R.drawable.medical_treatment, R.drawable.personnel_punch_card ,R.drawable.zty_email_icon};
	// 显示的标题
	public static final String[] serverTitle = { "社保权益单", "安全登录", "加解密文件", "订单签名", "员工打卡" ,"挂号邮件"};
	// 添加应用图标
	public static final int[] addAppIcon_top = { R.drawable.one, R.drawable.two,
			R.drawable.three, R.drawable.four, R.drawable.five ,R.drawable.six};
	/**
	 * Three entries, matching subTitle_down and sub_dowm by position.
	 */
	public static final int[] addAppIcon_dowm = { R.drawable.seven,
			R.drawable.eight, R.drawable.nine };
	// 详细页标题
	public static final String[] subTitle_top = { "社保权益单", "社保举报箱",
			"医保卡查询", "失业保险", "养老关系转移", "生育保险" };
	// 详细页标题
	public static final String[] subTitle_down = { "挂号邮件", "安全云盘",
			"安全管家" };
	// 图标详细信息
	public static final String[] sub_top = { "可以定期接收社保权益单明细并可完成线上签收",
			"实名举报与社保相关的违法违规事件", "查询医保卡余额、划账记录、消费记录",
			"足不出户在线完成申请和办理失业保险", "线上提交材料，申请养老保险关系转移",
			"查询生育保险报销详情", };
	// 图标详细信息
	public static final String[] sub_dowm = {
			"可以收发挂号邮件，防窃取防篡改，还具备跟纸质邮件相同的", "安全云盘", "安全管家" };


	/**
	 * BIND_STATE is built on this base, and the caller appends the user id after "userId=".
	 */
	public static final String BASE_URL = "https://api.service.example/";
	public static final String SERVER_URL = "https://api.service.example/user/";
	public static final String AUTHE_MSG = "authe_msg";
	public static final String BIND_SERVER = "bind_server";
	/**
	 * Kept as a String, so it is compared against text codes rather than ints.
	 */
	public static final String SECCUSS_CODE = "200";
	public static final String METHOD_NAME_LOGIN = "login";

	public static final String PIN_VECTOR = "0392039203920300";

	//盾是否绑定

	public static final String BIND_STATE = BASE_URL + "ss/getSSCardStatus?userId=";
	//锁界面
	public static final String LOCK = "lock";
	//锁界面的密码
	public static final String LOCK_KEY = LOCK +"_key";

	/**
	 * ShowResult passes this as the SPUtils store name when it reads the login account and that
	 * account's stored PIN check value.
	 */
	public static final String USER_MSG = "user_msg";
}
