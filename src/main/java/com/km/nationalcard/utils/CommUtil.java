/*
 * Null-tolerant helpers for lists, maps, sets, arrays and strings, plus a few Android package and
 * process lookups and a JSON-based deep copy. The isEmpty overloads treat null and zero size
 * alike. They back getSize and the clone and compare helpers, so those don't fail on null input.
 * The package and process helpers query PackageManager or ActivityManager through the given
 * Context on each call and keep no state.
 */
package com.km.nationalcard.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title: 通用类
 * </p>
 */
public class CommUtil {
	private static final String TAG = "CommUtil";

	public static <K, V> K getLastKey(Map<K, V> params) {
		// Walks the whole key set and keeps the last key seen, so the result follows the map's
		// iteration order: insertion order for a LinkedHashMap, unspecified for a HashMap. A null
		// or empty map gives null.
		K key = null;
		if (!isEmpty(params)) {
			Iterator<K> iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				key = iterator.next();
			}
		}
		return key;
	}

	public static <T> List<T> cloneList(List<T> data) {
		// The result is always a new mutable list, empty for null input; the elements are shared,
		// not copied.
		List<T> list = new ArrayList<T>();
		if (!isEmpty(data)) {
			list.addAll(data);
		}
		return list;
	}

	public static <K, V> Map<K, V> cloneMap(Map<K, V> data) {
		Map<K, V> map = new HashMap<K, V>();
		if (!isEmpty(data)) {
			map.putAll(data);
		}
		return map;
	}

	public static <T> boolean equals(List<T> first, List<T> second) {
		boolean flag = false;
		// Two null or empty lists compare false. Matching ignores order and uses reference
		// identity (==), and each element of first only needs some identical element in second, so
		// [a,a] against [a,b] counts 2 and returns true.
		if (!isEmpty(first) && !isEmpty(second) && first.size() == second.size()) {
			int tempSize = 0;
			for (T i : first) {
				for (T j : second) {
					if (i == j) {
						tempSize += 1;
						break;
					}
				}
			}
			if (tempSize == first.size()) {
				flag = true;
			}
		}
		return flag;
	}

	public static <T> T getLastValue(List<T> list) {
		if (!isEmpty(list))
			return list.get(list.size() - 1);
		return null;
	}

	/**
	 * 比較两个对象
	 * 
	 * @param <T>
	 * 
	 * @param one
	 * @param another
	 * @return
	 */
	public static <T> boolean equals(T one, T another) {
		// A null first argument returns false even when the second is also null.
		if (one != null) {
			return one.equals(another);
		}
		return false;
	}

	/**
	 * 转成List
	 * 
	 * @param values
	 * @return
	 */
	public static <T> List<T> convertToList(T... values) {
		List<T> list = new ArrayList<T>();
		for (T t : values) {
			list.add(t);
		}
		// Calling with no arguments gives null rather than an empty list.
		return list.size() <= 0 ? null : list;
	}

	public static <T> List<T> addList(List<T> first, List<T> second) {
		List<T> list = new ArrayList<T>();
		if (!isEmpty(first)) {
			list.addAll(first);
		}
		if (!isEmpty(second)) {
			list.addAll(second);
		}
		return list;
	}

	public static <T> int getSize(List<T> list) {
		return isEmpty(list) ? 0 : list.size();
	}

	public static <K, V> int getSize(Map<K, V> map) {
		return isEmpty(map) ? 0 : map.size();
	}

	public static <T> int getSize(Set<T> set) {
		return isEmpty(set) ? 0 : set.size();
	}

	public static <T> int getSize(T[] arry) {
		return isEmpty(arry) ? 0 : arry.length;
	}

	public static <T> List<T> arrayToList(T[] args) {
		// Arrays.asList returns a fixed-size view backed by the array. add or remove throw
		// UnsupportedOperationException, and writes through set change the array.
		return Arrays.asList(args);
	}

	public static List<String> arrayToList(Context cx, int id) {
		return arrayToList(cx.getResources().getStringArray(id));
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isTrue(Boolean flag) {
		return flag != null && flag;
	}

	public static boolean isEmptyStringNull(String data) {
		// True for null, for an empty string, or for "null" in any letter case, such as "NULL".
		return TextUtils.isEmpty(data) || equals("null", data.toLowerCase(Locale.getDefault()));
	}

	public static <T> boolean isEmpty(T[] args) {
		return !(args != null && args.length > 0);
	}

	public static <T> boolean isEmpty(List<T> list) {
		return !(list != null && list.size() > 0);
	}

	public static <T> boolean isEmpty(Set<T> set) {
		return !(set != null && set.size() > 0);
	}

	public static <K, V> boolean isEmpty(Map<K, V> map) {
		return !(map != null && map.size() > 0);
	}

	/**
	 * 获取文件后缀名
	 * 
	 * @param url
	 * @return
	 */
	public static String getExternalName(String url) {
		String name = "";
		if (!TextUtils.isEmpty(url)) {
			int last = url.lastIndexOf('.');
			// The dot must come after the first character. So "a/b.tar.gz" gives ".gz" with the
			// dot, while ".bashrc" or a name without a dot gives "".
			if (last > 0)
				name = url.substring(last);
		}
		return name;
	}

	/**
	 * 通过pid获取进程名
	 * 
	 * @param context
	 * @param pid
	 * 
	 * @return
	 */
	public static String getAppName(Context context, int pid) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> listInfo = mActivityManager.getRunningAppProcesses();
		// Scans the running processes for a matching pid and returns its process name, or null
		// when none matches.
		for (ActivityManager.RunningAppProcessInfo info : listInfo) {
			try {
				if (info.pid == pid)
					return info.processName;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static android.content.pm.PackageInfo getAPKInfo(Context context, String apkpath) {
		PackageManager pm = context.getPackageManager();
		// Reads an archive file that need not be installed, including its activities;
		// PackageManager returns null when the file can't be parsed.
		android.content.pm.PackageInfo packageInfo = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
		return packageInfo;
	}

	/**
	 * 检查应用是否已安装
	 *
	 * @param context
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String pkName) {
		PackageManager pm = context.getPackageManager();
		try {
			// A missing package raises NameNotFoundException, which is printed and turned into
			// false.
			PackageInfo app = pm.getPackageInfo(pkName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (app != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 列出所有已安装的程序及版本信息
	 */
	public static List<PackageInfo> listAllInstalledApp(Context context, boolean printInfo) {
		final PackageManager pm = context.getPackageManager();
		// Flags of 0 request basic info for every installed package, and that list is returned as
		// is.
		final List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = installedPackages.get(i);
			if (!printInfo) {
				String packageName = packageInfo.versionName;
			}
		}
		return installedPackages;
	}

	/**
	 * 深度克隆
	 * 
	 * @param o
	 * @return
	 */
	public static <T> T copy(T o) {
		// The object is serialized to a JSON string and parsed back into its own runtime class. So
		// o must be non-null, and only the properties fastjson writes and can set again survive
		// the copy.
		T t = JSON.parseObject(JSON.toJSONString(o), (Class<T>) o.getClass());
		return t;
	}

	public static String objectToString(Object object) {
		return object == null ? null : object.toString();
	}
}
