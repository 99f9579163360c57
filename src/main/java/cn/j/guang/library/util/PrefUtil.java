/*
 * Stores and reads simple values in one private SharedPreferences file opened through
 * DailyNew.appContext, which must be set before any call. put picks the typed setter from the
 * value's runtime class, and get converts a stored value to the default's type when they differ.
 */
package cn.j.guang.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.j.guang.DailyNew;

/**
 * SharedPreferences 存取：get 返回与默认值相同的类型
 */
public class PrefUtil {
	private static final String NAME = "guang_prefs";

	private static SharedPreferences prefs() {
		return DailyNew.appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取 key 的值，没有时返回 defValue。存的类型与 defValue 不同时按 defValue 的类型转换。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defValue) {
		// getAll reads the value without knowing which typed getter it was stored with, avoiding
		// the ClassCastException a mismatched getInt or getString would throw.
		Object value = prefs().getAll().get(key);
		if (value == null) {
			return defValue;
		}
		// A null default gives no type to convert to, so the raw stored object is returned.
		if (defValue == null || defValue.getClass().isInstance(value)) {
			return (T) value;
		}
		// Conversion goes through the text form: a stored "15" read with default 0 gives 15, while
		// "abc" fails to parse and the default is used. Boolean.valueOf never throws; any text but
		// "true" (any case) gives false.
		String text = String.valueOf(value);
		try {
			if (defValue instanceof String) {
				return (T) text;
			} else if (defValue instanceof Integer) {
				return (T) Integer.valueOf(text);
			} else if (defValue instanceof Long) {
				return (T) Long.valueOf(text);
			} else if (defValue instanceof Float) {
				return (T) Float.valueOf(text);
			} else if (defValue instanceof Boolean) {
				return (T) Boolean.valueOf(text);
			}
		} catch (NumberFormatException e) {
			// 无法转换时用默认值
		}
		// Also reached for default types not handled above, such as Double, whose stored value is
		// then ignored.
		return defValue;
	}

	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any other type is stored as its toString text.
			editor.putString(key, value.toString());
		}
		editor.apply();
	}
}
