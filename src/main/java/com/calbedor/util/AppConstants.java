/*
 * Holds app-wide constants: a debug flag, connection-retry counts, key strings for settings and
 * share credentials, a base web address with a URL built from it, and two enums for language and
 * content module. Only ModuleType carries logic, mapping between its members and integer codes in
 * both directions.
 */
package com.calbedor.util;

import java.io.Serializable;

public class AppConstants  {
	
	public static final boolean ISDEBUG = true;

	public static final int CONNECTION_BEGIN = 0;// 进入应用页面的请求次数标志
	
	public static final int CONNECTION_MAX = 2;// 获取异常时最大连接数据

	public static final String NOTIFY_URL = "notifyurl";  // 根据这个地址去推送接口去获取版本号和更新地址
	
	public static final String UPDATEURL = "updateurl";  // 正式更新地址
	
	public static final String NOTIFY_LPT_URL = "notifylpturl"; //根据这地址去获取需要推送的最后消息id
	
	public static final String WCMADDRESS_VALUE = "http://m.media-portal.example/";  // wcm地址
	
	public static final long PUSH_SLEEP_TIME = 30000L;

	public static final String WEIBO_TYPE = "wbtype";
	public static final String WBAPPKEY = "wbappkey";
	public static final String WBAPPSECRET = "wbappsecret";
	public static final String WBCALLBACK = "wbcallback";
	
	
	public static final String OFFICE_UID = "wouid";
	
	// UID
	public static final String UID = "wuid";

	// 接收的offical token
	public static final String TOKEN = "wtoken";

	// 接收的offical secret
	public static final String TOKEN_SECRET = "wbtokensecret";

	// 接收的offical过期
	public static final String EXPIRE = "wexp";

	//接收第三方分享的APP_PACKAGE_NAME
	public static final String APP_PACKAGE_NAME = "com.calbedor.xizang.voice";
	
	/**
	 * Share-target codes 0 to 2; each must stay distinct so that one code names one target.
	 */
	public static final int SHARE_TO_NETEASE = 0;
	
	public static final int SHARE_TO_SINA = 1;
	
	public static final int SHARE_TO_QQ = 2;
	
	public static final String ACCESS_TOKEN = "token";
	
	public static final String ACCESS_TOKEN_SECRET = "secret";
	
	public static final String ACCESS_USERID = "userid" ;
	
	/**
	 * Concatenated onto WCMADDRESS_VALUE when the class loads, and ends with an empty masId
	 * parameter so an id can be appended.
	 */
	public static final String MUSIC_COVER_URL = WCMADDRESS_VALUE + "search/music/list?masId=";
	
	/** 语言类型 **/
	public static enum LanguageType {
		/** 中文 **/
		CN,
		/** 藏语 **/
		BO
	}
	
	public static enum ModuleType implements Serializable{
		DEFAULT(0),TV(1),VEDIO(2),RADIO(3),NEWS(4),PIC(5);

		int index;
		private ModuleType(int _index){
			index = _index;
		}
		public  int getIndex(){
			return index;
		}
		
		/**
		 * Inverse of getIndex for codes 1 to 5; any other value, including 0, negatives and
		 * numbers above 5, yields DEFAULT, so getType(7) returns DEFAULT rather than failing.
		 */
		public static final ModuleType getType(int _index) {
			switch (_index) {
			case 1:
				return TV;
			case 2:
				return VEDIO;
			case 3:
				return RADIO;
			case 4:
				return NEWS;
			case 5:
				return PIC;
			default:
				return DEFAULT;
			}
		}
	}
}
