package com.symetor.ccbnetpay;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共类
 */
@SuppressWarnings("serial")
public class Constant {

	/**
	 * 银行URL -- 生产使用
	 */

	public static String bankURL = "https://ibsbjstar.symetor.com.cn";

	/** 聚合支付对应App包名*/
	public static final String ALIAPP_PACKAGE_NAME = "com.eg.android.AlipayGphone";
	public static final String CCBAPP_PACKAGE_NAME = "com.chinamworld.main";

	/** 判断服务器返回码 成功 */
	public static final int PAY_SUCCESS = 0;

	/** 判断服务器返回码 失败 */
	public static final int PAY_FAILED = 1;

	/** 判断支付为取消状态 */
	public static final int PAY_CANCEL = 2;

	/** 是否打印log日志 */
	public static final boolean LOG = false;

	public static final boolean CCB_IS_FZ = false;

	/** 获取Sdk版本号 日志使用**/
	public static final String SDK_VERSION = "2.4.0";

	/** UserAgent标识 */
	public static final String USERAGENT = "CCBSDK/" + SDK_VERSION;

	/** 主动检测 地址 对比**/
	public static final String sdkCheckURL = bankURL + "/CCBIS/ccbMain";

	/** 下单url **/
	public static final String URL = bankURL + "/CCBIS/B2CMainPlat_00";

	/** 此处根据测试需要 设置为是否分行点 0为否 */
	public static int IS_CCBPAY = 0;

	/** app标识 */
	public static final String APP_TYPE = "1";

	/**
	 * 发到服务器的标识 与 服务器参数 选择的映射 <br>
	 * key 发到服务器的标识 <br>
	 * value 调用银行服务参数规则 <br>
	 */
	public static Map<String, String> CHANNEL_Map = new HashMap<String, String>() {
		{
			// Keys P1_52 to P1_63 map to P1_ plus the suffix minus 50, for example P1_55 to P1_5.
			// P1_51 maps to plain P1. Every value here must exist as a key in SERVLET_NAME_Map.
			put("P1_51", "P1");
			put("P1_52", "P1_2");
			put("P1_53", "P1_3");
			put("P1_54", "P1_4");
			put("P1_55", "P1_5");
			put("P1_56", "P1_6");
			put("P1_57", "P1_7");
			put("P1_58", "P1_8");
			put("P1_59", "P1_9");
			put("P1_60", "P1_10");
			put("P1_61", "P1_11");
			put("P1_62", "P1_12");
			put("P1_63", "P1_13");
		}
	};

	/**
	 * 发到银行的servlet <br>
	 * key CHANNEL_Map map参数值 <br>
	 * value 银行标识名字 <br>
	 */
	public static Map<String, String> SERVLET_NAME_Map = new HashMap<String, String>() {
		{
			// Servlet names are not unique. P1 and P1_0 share one, and P1_13 reuses the P1_2
			// servlet. P1_0 and P1_T are never produced by CHANNEL_Map.
			put("P1", "B2CMainPlatP1_EPAY");
			put("P1_0", "B2CMainPlatP1_EPAY");//默认
			put("P1_2", "B2CMainPlat_02_EPAY");//个行二类账户
			put("P1_3", "B2CMainPlat_03_EPAY");//个行二类卡
			put("P1_4", "B2CMainPlat_04_EPAY");//龙支付
			put("P1_5", "B2CMainPlat_05_EPAY");//乐相随按需
			put("P1_6", "B2CMainPlat_06_EPAY");//乐相随包年
			put("P1_7", "B2CMainPlat_07_EPAY");//e商id
			put("P1_8", "B2CMainPlat_08_EPAY");//e商宝
			put("P1_9", "B2CMainPlat_09_EPAY");//e商通
			put("P1_10", "B2CMainPlat_10_EPAY");//通付宝
			put("P1_11", "B2CMainPlat_11_EPAY");//香港
			put("P1_12", "B2CMainPlat_12_EPAY");//银联闪付
			put("P1_13", "B2CMainPlat_02_EPAY");//香港个人
			put("P1_T", "B2CMainPlat_T_EPAY");//新一代无卡快捷
		}
	};

}
