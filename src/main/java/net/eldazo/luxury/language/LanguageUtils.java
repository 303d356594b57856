/*
 * Turns the stored language code into the numeric string sent as the "lang" request parameter; for
 * example "ja" gives "3", and an unlisted code gives "".
 */
package net.eldazo.luxury.language;

import net.eldazo.luxury.utils.PreferenceUtils;

public class LanguageUtils {
	/**
	 * 获取语言对应的id
	 * @return 空:默认，1:中文，2:英语，3:日语，4:韩语
	 */
	public static String getLanguageCode(){
		// With nothing stored, the fallback "cn" yields "1".
		return  "cn".equals(PreferenceUtils.getString("language", "cn")) ? "1"
			  		:("en".equals(PreferenceUtils.getString("language", "cn")) ? "2" 
			  		:("ja".equals(PreferenceUtils.getString("language", "cn")) ? "3" 
			  		:("ko".equals(PreferenceUtils.getString("language", "cn")) ? "4" : "")));  						      
	}
}
