/*
 * Static helpers that read this app's package data from PackageManager (version code, version
 * name, one manifest meta-data value, whether another package is installed), build a URL-encoded
 * string from a request method, URL and parameters, hex-encode an MD5 digest, and map an error
 * code to a description. The methods share no state. When a package lookup fails, the exception is
 * printed and the method returns its default value.
 */
package com.letv.tvos.paysdk.application.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;

import com.letv.tvos.paysdk.AppConfig.ErrorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 工具类集合
 */
public class AppUtil {

	/**
	 * 得到应用版本号
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the lookup throws NameNotFoundException, so callers cannot tell a failed
		// lookup from a real version code of 0.
		int versionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pInfo.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 得到应用版本名
	 */
	public static String getVersionName(Context context) {
		// Returned unchanged, as an empty string, when the lookup fails.
		String versionName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获得Meta_data 数据信息
	 */
	public static String getMetaData(Context context, String key) {
		String val = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (packageInfo.applicationInfo.metaData != null) {
				Bundle metaData = packageInfo.applicationInfo.metaData;
				if (metaData != null) {
					// String.valueOf turns a missing key into the text "null" rather than null,
					// and an integer value 5 into "5". So null comes back only when the app has no
					// meta-data at all or the lookup fails.
					val = String.valueOf(metaData.get(key));
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * 判断包是否安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// The whole installed list is fetched before the name is checked. An empty or null name
		// returns false, and the search stops at the first match.
		List<ApplicationInfo> allApps = getAllInstalledAppInfo(context);
		if (allApps == null || allApps.size() == 0) {
			return false;
		}
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		boolean isInstall = false;
		for (ApplicationInfo applicationInfo : allApps) {
			if (applicationInfo.packageName.equals(packageName)) {
				isInstall = true;
				break;
			}
		}
		return isInstall;
	}

	// 获得所有的安装的apk信息
	public static List<ApplicationInfo> getAllInstalledAppInfo(Context context) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.getInstalledApplications(0);
	}

	/**
	 * 拼接请求方式、地址与排序后的参数，并进行URL编码
	 */
	public static String getSign(String method, String url,
			Map<String, String> params) {
		// Builds method + url + the "k=v" pairs joined with no separators, then URL-encodes it;
		// nothing is hashed here. Method "a", url "b" and {x=1} give "abx=1", which encodes to
		// "abx%3D1". A null value appends "null". Returns null if encoding fails.
		String sign = null;
		StringBuilder strSource = new StringBuilder();
		strSource.append(method);
		strSource.append(url);
		List<String> paramsList = new ArrayList<String>();
		// params must not be null, because entrySet() on null throws a NullPointerException.
		for (Entry<String, String> entry : params.entrySet()) {
			paramsList.add(entry.getKey() + "=" + entry.getValue());
		}
		// Pairs are appended in the order ParamsComparator defines. Because the sort is stable,
		// the map's iteration order matters only for pairs the comparator ranks as equal.
		Collections.sort(paramsList, new ParamsComparator());
		for (String readyParam : paramsList) {
			strSource.append(readyParam);
		}
		try {
			sign = URLEncoder.encode(strSource.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, always 32 characters because each of the
	 * 16 digest bytes yields two digits.
	 */
	public static String MD5(String sourceStr)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] source = sourceStr.getBytes("UTF-8");
		MessageDigest md = MessageDigest
				.getInstance("MD5");
		md.reset();
		md.update(source);
		byte digest[] = md.digest();
		StringBuffer sb = new StringBuffer(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// Masking turns a signed byte into 0–255, so byte -1 becomes 255 and prints "ff".
			// Values below 16 get a leading '0', so 10 prints "0a" rather than "a".
			int value = digest[i] & 0xff;
			if (value < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}

	/**
	 * 网络info信息匹配
	 */
	public static String getNetDetailErrorDescription(int errorCode) {
		// Returns "" when no ErrorInfo has this code. If several entries share the code, the first
		// in declaration order wins.
		String desc = "";
		for (int i = 0; i < ErrorInfo.values().length; i++) {
			if (ErrorInfo.values()[i].getErrorCode() == errorCode) {
				desc = ErrorInfo.values()[i].getDetailDesc();
				break;
			}
		}
		return desc;
	}

}
