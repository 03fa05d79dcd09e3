/*
 * Static helpers that gather device, locale, network and app-version details from Android system
 * services; the only state they keep is the persisted device id. Most lookups swallow failures and
 * return a fallback ("", -1 or UNKNOWN). getLanguage, getCountry and isNetworkAvailable do not
 * check for a null context. Network classification runs from getNetworkTypeString to
 * getNetworkType to getMobileNetwork, turning system constants into the private NETWORKTYPE codes
 * and then into labels.
 */
package com.tortetix.http.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.UUID;

public class Machine {

	private static final String DEVICE_ID = "device_id";

	private static final String FILE_NAME = "services_app_machine";

	private static final int DEVICE_TYPE = 1;
	/**
	 * These internal codes come back from getNetworkType, and getNetworkTypeString turns them into
	 * "2G", "3G", "4G", "WIFI" or "UNKNOWN".
	 */
	private static final int NETWORKTYPE_UNKNOWN = 0;
	private static final int NETWORKTYPE_2G = 1;
	private static final int NETWORKTYPE_3G = 2;
	private static final int NETWORKTYPE_4G = 3;
	private static final int NETWORKTYPE_WIFI = 4;

	/**
	 * The first call stores ANDROID_ID under device_id in the services_app_machine preferences, or
	 * a random UUID when ANDROID_ID is null or empty. Every later call returns the stored value. A
	 * null context returns "" without touching storage.
	 */
	public static String getDeviceId(Context context) {
		String android_id = "";
		if (context == null) {
			return android_id;
		}
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		android_id = preferences.getString(DEVICE_ID, null);
		if (android_id == null) {
			android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (android_id == null || android_id.equals("")) {
				android_id = UUID.randomUUID().toString();
			}
			// apply() writes asynchronously, so the value is cached in memory at once but reaches
			// disk later.
			preferences.edit().putString(DEVICE_ID, android_id).apply();
		}
		return android_id;
	}

	/**
	 * Any exception, such as a missing phone-state permission or no telephony service, leaves the
	 * result as "".
	 */
	public static String getIMEI(Context context) {
		String ret = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ret = telephonyManager.getDeviceId();
		} catch (Exception e) {

		}
		return ret;
	}

	public static int getDeviceType() {
		return DEVICE_TYPE;
	}

	public static String getLanguage(Context context) {
		Resources resources = context.getResources();
		// The language is lowercased and the country below is uppercased, so a locale of en_US
		// gives "en" and "US".
		return resources.getConfiguration().locale.getLanguage().toLowerCase();
	}

	public static String getCountry(Context context) {
		Resources resources = context.getResources();
		return resources.getConfiguration().locale.getCountry().toUpperCase();
	}

	/**
	 * 优先使用sim卡所在国家
	 */
	public static String getCountryFromSim(Context context) {
		String ret_countryCode = "";
		try {
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ret_countryCode = telephonyManager.getSimCountryIso();
		} catch (Exception e) {
		}

		// A SIM value that lists several countries separated by commas is cut to its first
		// non-blank entry: "cn,us" gives "cn" and ",us" gives "us", and both are uppercased below.
		if (null != ret_countryCode && !ret_countryCode.trim().equals("")) {
			if (ret_countryCode.contains(",")) {
				String[] array = ret_countryCode.split(",");
				if (array.length > 1) {
					if (null != array[0] && !array[0].trim().equals("")) {
						ret_countryCode = array[0];
					} else if (null != array[1]
							&& !array[1].trim().equals("")) {
						ret_countryCode = array[1];
					}
				}
			}
		}

		// A null or blank value from getSimCountryIso, or the "" left by an exception, falls
		// back to the locale.
		if (null == ret_countryCode || ret_countryCode.trim().equals("")) {
			return getCountry(context);
		}
		ret_countryCode = ret_countryCode.toUpperCase();
		return ret_countryCode;
	}

	/**
	 * Labels the active connection. Any code other than the four known ones, including
	 * NETWORKTYPE_UNKNOWN, gives "UNKNOWN".
	 */
	public static String getNetworkTypeString(Context context) {
		String result = "UNKNOWN";
		int networkType = getNetworkType(context);

		switch (networkType) {
		case NETWORKTYPE_2G:
			result = "2G";
			break;
		case NETWORKTYPE_3G:
			result = "3G";
			break;
		case NETWORKTYPE_4G:
			result = "4G";
			break;
		case NETWORKTYPE_WIFI:
			result = "WIFI";
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Returns UNKNOWN for a null context or manager, no active network, a network that is not
	 * connected, or a type other than WIFI or MOBILE (matched ignoring case). Mobile connections
	 * are refined by radio technology.
	 */
	private static int getNetworkType(Context context) {
		try {
			if (context == null) {
				return NETWORKTYPE_UNKNOWN;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return NETWORKTYPE_UNKNOWN;
			}

			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			if (null == networkInfo) {
				return NETWORKTYPE_UNKNOWN;
			}

			if (!networkInfo.isConnected()) {
				return NETWORKTYPE_UNKNOWN;
			}

			String netName = networkInfo.getTypeName();
			if (netName.equalsIgnoreCase("WIFI")) {
				return NETWORKTYPE_WIFI;
			} else if (netName.equalsIgnoreCase("MOBILE")) {
				return getMobileNetwork(context);
			}
		} catch (Exception e) {
			// This handler also covers exceptions from getMobileNetwork, which has no handler of
			// its own.
			return NETWORKTYPE_UNKNOWN;
		}

		return NETWORKTYPE_UNKNOWN;
	}

	/**
	 * Maps the radio technology to a generation: GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G;
	 * UMTS, the EVDO kinds, the HSPA kinds and eHRPD count as 3G; LTE counts as 4G. Anything not
	 * listed falls through to UNKNOWN.
	 */
	private static int getMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		switch (networkType) {
			/**
			 * UNKNOWN
			 */
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return NETWORKTYPE_UNKNOWN;
			/**
			 * 2G network types
			 */
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return NETWORKTYPE_2G;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return NETWORKTYPE_2G;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return NETWORKTYPE_2G;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NETWORKTYPE_2G;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORKTYPE_2G;
			/**
			 * 3G network types
			 */
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NETWORKTYPE_3G;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NETWORKTYPE_3G;
			/**
			 * 4G network types
			 */
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORKTYPE_4G;
		default:
			break;
		}

		return NETWORKTYPE_UNKNOWN;
	}

	/**
	 * Uses isAvailable rather than isConnected, so it can report true while getNetworkType still
	 * returns UNKNOWN for a network that is not yet connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable();
	}

	public static String getSystemVersionName() {
		String version = Build.VERSION.RELEASE;
		return version;
	}

	public static String getPhoneModel() {
		String model = Build.MODEL;
		return model;
	}

	/**
	 * Returns -1 when there is no package manager or the package lookup fails.
	 */
	public static int getAppVersion(Context context) {
		int verCode = -1;

		PackageManager packageManager = context.getPackageManager();

		if (null == packageManager) {
			return verCode;
		}

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if (null != packageInfo) {
				verCode = packageInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * Does the same lookup as getAppVersion and returns "" on failure.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";

		PackageManager packageManager = context.getPackageManager();

		if (null == packageManager) {
			return versionName;
		}

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if (null != packageInfo) {
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	public static String getPackageName(Context context) {
		if (context != null) {
			return context.getPackageName();
		}
		return "";
	}

	/**
	 * Formats the current time as year-month-day and 24-hour hours:minutes:seconds in the device's
	 * default time zone, creating a new formatter on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSystemTime() {
		long time = System.currentTimeMillis();
		SimpleDateFormat formatTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return formatTime.format(time);
	}
}
