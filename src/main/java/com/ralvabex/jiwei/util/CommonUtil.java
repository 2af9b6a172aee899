/*
 * Static helpers built around application-wide state that init(Application) fills in: the context,
 * version name and code, package name and manifest meta-data. Almost every other method reads
 * appContext, so init must run before them or they throw NullPointerException. On top of that
 * state the class derives a hashed device identifier through an IMEI, MAC and Android ID fallback
 * chain, converts between dp, px and sp using display density, and wraps one shared Gson instance.
 * It also reads the distribution channel from inside the APK and produces AES ciphertext through
 * AesCipher.
 */
package com.ralvabex.jiwei.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvabex.jiwei.log.LogUtil;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Common utils: system resources, device info and other common helpers,
 * e.g. Gson.
 */
public class CommonUtil {
	private static final String TAG = "common";

	/**
	 * One Gson instance is shared by fromJson and toJson.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Read through isDebug; in md5(String) it decides whether an encoding failure is logged.
	 */
	public static boolean debug = false;

	/**
	 * Holds the Application passed to init, so helpers that start activities or query services run
	 * against the application context rather than an Activity.
	 */
	private static Context appContext;

	private static String versionName;

	private static int versionCode;

	private static String packageName;

	private static Bundle metaData;

	private static boolean initialized = false;

	/**
	 * Empty means the channel has not been looked up yet; getChannel fills it on first call and
	 * returns it from then on.
	 */
	private static String channel = "";


	/**
	 * 设备标识都取不到时使用的统一标识。
	 */
	private static final String UNKNOWN_USER = "UNKOWN_ANDROID_USER";
	private static final String CPU_INFO_PATH = "/proc/cpuinfo";

	/**
	 * Setup util methods
	 */
	public static void init(Application app) {
		// Stored before the package lookups so that everything after it, and every later helper,
		// has a context to use.
		appContext = app;

		PackageManager pm = appContext.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			packageName = appContext.getPackageName();

			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			metaData = applicationInfo.metaData;

			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// 取应用签名
			Signature signature = packageInfo.signatures[0];
			String mdt = md5(signature.toByteArray());

			LogUtil.log("mdt length:"+mdt.length());

		} catch (PackageManager.NameNotFoundException e) {
		}
		// Set even when the package lookup threw NameNotFoundException; in that case versionName
		// and packageName stay null, versionCode stays 0 and metaData stays null.
		initialized = true;

	}

	/**
	 * 获得app包名
	 */
	public static String getPackageName() {
		return packageName;
	}


	public static Context getContext() {
		return appContext;
	}

	/**
	 * @return Return the version name of application which defined in
	 *         AndroidManifest.xml
	 */
	public static String getVersionName() {
		return versionName;
	}

	/**
	 * @return Return the version code of application which defined in
	 *         AndroidManifest.xml
	 */
	public static int getVersionCode() {
		return versionCode;
	}

	/**
	 * Return <code>true</code> if debug mode is on
	 */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * Return <code>true</code> if the manifest meta-data "debug_server" is true, i.e. requests
	 * go to the test server
	 */
	public static boolean isDebugServer() {
		// String.valueOf turns a Boolean true or the string "true" into "true", and a missing key
		// into "null", so only an explicit true value counts.
		return metaData != null && "true".equals(String.valueOf(metaData.get("debug_server")));
	}


	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * 获得手机运营商
	 */
	public static String getOperatorName() {
		TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	/**
	 * 先尝试取imei,如果没有则取mac 地址,如果取不到,则取相应的android id,结果做md5
	 */
	public static String getDeviceId() {
		// TextUtils.isEmpty treats null and "" alike, so each fallback runs when the previous
		// source gave nothing. The chosen value is passed through md5 instead of being returned as
		// is.
		String imei = getImei();
		if (TextUtils.isEmpty(imei)) {
			imei = getMacAddress();
		}

		if (TextUtils.isEmpty(imei)) {
			imei = getAndroidId();
		}

		if (TextUtils.isEmpty(imei)) {
			imei = UNKNOWN_USER;
		}

		return md5(imei);
	}

	public static String getMacAddress() {
		String macAddress = null;
		try {
			WifiManager wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			// getConnectionInfo can return null, and any exception is swallowed, so this returns
			// null and getDeviceId moves on to the next source.
			if (null != wifiInf) {
				macAddress = wifiInf.getMacAddress();
			}
		} catch (Exception e) {

		}

		return macAddress;
	}

	public static String getImei() {
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, such as a SecurityException when the phone-state permission is missing,
			// is swallowed and leaves null.
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {

		}

		return imei;
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static DisplayMetrics getDisplayMetrics() {
		return appContext.getResources().getDisplayMetrics();
	}

	public static String md5(byte[] input) {
		String rs = null;
		try {
			MessageDigest msgDigest = null;

			msgDigest = MessageDigest.getInstance("MD5");

			msgDigest.reset();
			msgDigest.update(input);

			byte[] byteDigest = msgDigest.digest();
			StringBuilder hash = new StringBuilder();

			for (byte aByteDigest : byteDigest) {
				// Each byte is masked to 0 to 255 and padded to two hex digits, so byte 0x0A
				// becomes "0a" and the result is 32 lowercase hex characters. If MD5 is
				// unavailable the exception is swallowed and null is returned.
				String num = Integer.toHexString(aByteDigest & 0xFF);

				if (num.length() == 1) {
					hash.append("0").append(Integer.toHexString(aByteDigest & 0xFF));
				} else {
					hash.append(Integer.toHexString(aByteDigest & 0xFF));
				}

			}

			rs = hash.toString();
		} catch (Exception e) {

		}

		return rs;

	}

	public static String md5(String str) {
		final String rs;
		// Null or empty input returns "" without hashing.
		if (TextUtils.isEmpty(str)) {
			rs = "";
		} else {
			try {
				rs = md5(str.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				if (isDebug()) {
					// 调试模式下，需要看到问题所在
					Log.e("CommonUtil", "md5 加密出错，[str:" + str + "]", e);
				}
				// null is returned here so that a failure stays distinct from the "" returned for
				// empty input.
				return null;// 加密失败应该返回null，保证不出现加密错误的值
			}
		}
		return rs;
	}

	/**
	 * @return 当前的联网方式 wifi, wimax, 移动网络子类型名 or other
	 */
	public static String getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		// With no active network there is nothing to inspect, so the result is "other".
		if (network == null) {
			return "other";
		}
		if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (network.getType() == ConnectivityManager.TYPE_WIMAX) {
			return "wimax";
		}
		if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
			// For mobile data the subtype name is returned as is, for example "LTE" or "HSPA".
			return network.getSubtypeName();
		}
		return "other";
	}

	/**
	 * Transform dp to px
	 *
	 * @param dpValue
	 * @return Return the pixel value in exact length
	 */
	public static int dp2px(float dpValue) {
		final float scale = appContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 10.3dp gives
		// 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float dpToPxFloat(float dpValue) {
		final float scale = appContext.getResources().getDisplayMetrics().density;
		return dpValue * scale;
	}

	public static int px2dp(float pxValue) {
		final float scale = appContext.getResources().getDisplayMetrics().density;
		// Rounds the same way: 25px at density 3.0 gives 8.33 + 0.5, so 8.
		return (int) (pxValue / scale + 0.5f);
	}

	public static float sp2px(float scaledPixels) {
		// scaledDensity includes the user's font-size setting, so unlike dp2px the result grows
		// with larger system text.
		return  scaledPixels * appContext.getResources().getDisplayMetrics().scaledDensity;
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSubclassOf(Class<?> subClass, Class<?> parentClass) {
		Class<?> currentClass = subClass;
		// Walks up the superclass chain. At each class it checks only that class's directly
		// declared interfaces, and it returns true as soon as the class or one of those interfaces
		// equals parentClass. A class passed as its own parent returns true at once.
		while (currentClass != parentClass) {
			Class[] interfaceClasses = currentClass.getInterfaces();
			for (Class itf : interfaceClasses) {
				if (itf == parentClass) {
					return true;
				}
			}

			currentClass = currentClass.getSuperclass();
			// An interface has no superclass, so its search ends at null.
			if (currentClass == Object.class || currentClass == null) {
				return false;
			}
		}

		return true;
	}

	public static boolean isNetworkConnected(){
	    ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = manager.getActiveNetworkInfo();//当前网络连接
        return info != null && info.isConnected();
    }

	/**
	 * 获取当前应用正在使用的渠道
	 */
	public static String getChannel() {
		// Returns the cached value; the APK is scanned at most once per process.
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		// 先默认为只有一个渠道
		channel = "jiwei";
		ZipFile zipFile = null;
		InputStream stream = null;
		ZipInputStream zipInStream = null;
		Enumeration<? extends ZipEntry> entries;
		ZipEntry zipEntry;
		String apkPath = appContext.getApplicationInfo().sourceDir;
		try {
			zipFile = new ZipFile(apkPath);
			stream = new BufferedInputStream(new FileInputStream(apkPath));
			zipInStream = new ZipInputStream(stream);
			entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				zipEntry = entries.nextElement();
				// The entry name is matched case-insensitively, and an empty entry is skipped,
				// which keeps the default.
				if (zipEntry.getName().equalsIgnoreCase("META-INF/channel_info") && zipEntry.getSize() > 0) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(zipFile.getInputStream(zipEntry)));
					String str;
					// Every line overwrites channel, so the last line of the entry becomes the
					// channel.
					while ((str = br.readLine()) != null) {
						channel = str;
					}
					br.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
			if (zipInStream != null) {
				try {
					zipInStream.closeEntry();
				} catch (Exception e) {
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
		return channel;
	}

	/**
	 * check if app on foreground.
	 */
	public static boolean isAppForeground() {
		ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is requested, and its top activity's package is
		// compared with this app's package.
		ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
		String name = topActivity.getPackageName();
		if (!TextUtils.isEmpty(name) && name.equals(appContext.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	public static String getEmptyString(String text) {
		return "";
	}

	public static String aesEncrypt(String key, String value) {
		// The IV is characters 5 to 12 of the key followed by an 8-character literal, 16
		// characters in all, matching the AES block size. The key must be at least 13 characters
		// or substring throws. With length 128, AesCipher uses the key's raw bytes, so the key's
		// byte length must itself be a valid AES key size.
		String iv = key.substring(5,13)+"dyrDYW16";

		AesCipher cipher = new AesCipher(key, 128, iv);
		String cipherText = cipher.encrypt(value);

		// trim removes the line break that Base64.DEFAULT adds to the encoded output.
		cipherText = cipherText.trim();
		LogUtil.log("\naesEncrypt:"+cipherText);

		return cipherText;
	}

	public static String randomString() {

		// SecureRandom picks each of the 16 characters independently from the 36 lowercase letters
		// and digits.
		Random random = new SecureRandom();
		StringBuffer bf = new StringBuffer();
		String characters = "abcdefghijklmnopqrstuvwxyz0123456789";
		int words = 16;//长度

		for (int i = 0; i < words; i++) {
			int index = random.nextInt(characters.length());
			char c = characters.charAt(index);
			bf.append(c);
		}

		String ret = bf.toString();

		LogUtil.log("randomString length:"+ret.length());

		return ret;

	}


	/**
	 * 获得CPU相关信息。
	 */
	public static String getCpuInfo() {

		try {
			FileReader cpuFileReader = new FileReader(CPU_INFO_PATH);
			BufferedReader cpuBuffReader = new BufferedReader(cpuFileReader);

			String cpu = cpuBuffReader.readLine();//获得第一排数据
			cpuBuffReader.close();

			// The limit of 2 splits only at the first colon. For a line such as "Processor\t:
			// ARMv7 rev 4", element 1 is "ARMv7 rev 4".
			String[] arrayOfString = cpu.split(":\\s+", 2);//按冒号及其后的空白分成两段
			for (int i = 0; i < arrayOfString.length; i++) {
				Log.w(TAG, " .....   " + arrayOfString[i]);
			}

			Log.w(TAG, cpu);

			// Returns only the value after the colon on the first line.
			return arrayOfString[1];

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only when the file cannot be opened or read.
		return null;
	}



}
