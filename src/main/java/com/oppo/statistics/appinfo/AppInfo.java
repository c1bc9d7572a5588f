/*
 * Reads the running app's own package name, version name and version code, and the integer AppCode
 * meta-data entry, from PackageManager. Every lookup catches any exception, logs it under the
 * NearMeStatistics tag and returns a fallback of "0" or 0.
 */
package com.oppo.statistics.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppInfo {
	public static String getAppPackageName(Context context) {
		String pkgName = "0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pkgName = info.packageName;
		}
		catch(Exception e) {
			Logger.logException("NearMeStatistics", e);
		}
		return pkgName;
	}
	public static String getAppVersionName(Context context) {
		String versionName = "0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch(Exception e) {
			Logger.logException("NearMeStatistics", e);
		}
		return versionName;
	}
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		}
		catch(Exception e) {
			Logger.logException("NearMeStatistics", e);
		}
		return versionCode;
	}
	public static int getAppCode(Context context) {
		int appCode = 0;
		// The package name is resolved first. If that lookup fails it is "0", and
		// getApplicationInfo for "0" then throws and is logged below.
		String pkgName = getAppPackageName(context);
		try {
			ApplicationInfo info;
			info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			// Bundle.getInt yields 0 for a missing key. So absent meta-data, a missing AppCode and
			// an AppCode of 0 all end up as 0, and each of them shows the toast.
			appCode = info.metaData == null ? 0 : info.metaData.getInt("AppCode");
			if(0 == appCode) {
				Toast.makeText(context, "AppCode not set. please read the document of NearMeStatistics SDK.", Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e) {
			Logger.logException("NearMeStatistics", e);
		}
		return appCode;
	}
}
