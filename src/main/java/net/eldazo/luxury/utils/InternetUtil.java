/*
 * Reports the device's active network type and works out which network type string the app sends
 * with its requests. The is...Connected checks each query ConnectivityManager for the active
 * network. getNetworkStatus turns them into "1" for mobile, "2" for Wi-Fi or "" for neither.
 * getNetType uses that detected value only when the stored "nettype" preference is "3" or unset.
 */
package net.eldazo.luxury.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtil {
	/**
	 * Returns true whenever an active network exists, without checking its connected state; a null
	 * context gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                return true;
            }
        }
        return false;
    }
 
    /**
     * 获取wifi连接状态
     * 
     * @param context
     * @return boolean
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mWiFiNetworkInfo != null
                    && mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }
 
    /**
     * 获取移动数据连接状态
     * 
     * @param context
     * @return boolean
     */
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mMobileNetworkInfo != null
                    && mMobileNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }
 
    /**
     * 获取网络类型
     * @param context
     * @return Status 移动数据为1 Wifi为2
     */
    private static String getNetworkStatus(Context context) {
        // Mobile is checked first; both checks read the same active network, so at most one type
        // can match.
        if (isMobileConnected(context)) {
            return "1";
        } else if (isWifiConnected(context)) {
            return "2";
        }
        return "";
    }
    /**
     * 判断app当前网络访问类型
     * @param context
     */
	public static String getNetType(Context context) {
		// The "nettype" preference (default "3") is read up to three times: "1" gives "1", "2"
		// gives "2", "3" gives the detected type, and any other stored value gives "". For
		// example, when it is unset and the device is on Wi-Fi, the result is "2".
		return "1".equals(PreferenceUtils.getString("nettype", "3"))?"1":"2".equals(PreferenceUtils.getString("nettype", "3"))?"2":"3".equals(PreferenceUtils.getString("nettype", "3"))?getNetworkStatus(context):"";
	}

}
