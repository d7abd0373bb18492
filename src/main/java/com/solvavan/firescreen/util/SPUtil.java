/*
 * Static helpers over one private SharedPreferences file, named by SHARED_PREFS_NAME and opened
 * through UIUtil.getContext(), that choose the typed put or get call from the runtime class of the
 * value or the default. put writes every given pair through one editor and a single commit, and
 * get returns null when the default's type is not handled. clear, remove and removeAll also commit
 * before returning.
 */
package com.solvavan.firescreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SPUtil {
	private final static String TAG = "SharedUtils";
	public static String SHARED_PREFS_NAME = "shared_prefs";

	private SPUtil() {
		throw new RuntimeException("can't construct this class");
	}

	public static <V> void put(String key, V value) {
		put(new String[] {key}, new Object[] {value});
	}

	/**
	 * Keys and values are paired by index, so value needs at least as many entries as key. Null
	 * values, values of unhandled types, and empty lists or sets are skipped, which leaves any
	 * stored value for that key untouched. The primitive class checks never match, because array
	 * elements are always boxed objects.
	 */
	public static <V> void put(String[] key, V[] value) {
		if (key != null && value != null) {
			SharedPreferences.Editor editor = getSharedPrefs().edit();
			for (int i = 0; i < key.length; i++) {
				if (value[i] != null) {
					Class c = value[i].getClass();
					if (c == Integer.class || c == int.class) {
						editor.putInt(key[i], (Integer) value[i]);
					} else if (c == Boolean.class || c == boolean.class) {
						editor.putBoolean(key[i], (Boolean) value[i]);
					} else if (c == Float.class || c == float.class) {
						editor.putFloat(key[i], (Float) value[i]);
					} else if (c == Long.class || c == long.class) {
						editor.putLong(key[i], (Long) value[i]);
					} else if (c == String.class) {
						editor.putString(key[i], (String) value[i]);
					} else if (value[i] instanceof List && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The list is copied into a HashSet, so duplicates collapse and order is
						// lost: ["a", "a", "b"] is stored as {"a", "b"}.
						List list = (List) value[i];
						if (!list.isEmpty()) {
							Set set = new HashSet();
							set.addAll(list);
							editor.putStringSet(key[i], set);
						}
					} else if (value[i] instanceof Set && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Set<String> set = (Set<String>) value[i];
						if (!set.isEmpty()) {
							editor.putStringSet(key[i], set);
						}
					}
				}
			}
			// commit writes to disk on the calling thread and blocks until the write finishes.
			editor.commit();
		}
	}

	private static SharedPreferences getSharedPrefs() {
		return UIUtil.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The default's runtime type picks the getter, so a null default or a List default returns
	 * null. Reading a key that was stored with another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static <T> T get(String key, T defaultValue) {
		SharedPreferences prefs = getSharedPrefs();
		if (defaultValue instanceof Integer) {
			return (T) Integer.valueOf(prefs.getInt(key, (Integer) defaultValue));
		} else if (defaultValue instanceof Boolean) {
			return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) defaultValue));
		} else if (defaultValue instanceof Float) {
			return (T) Float.valueOf(prefs.getFloat(key, (Float) defaultValue));
		} else if (defaultValue instanceof Long) {
			return (T) Long.valueOf(prefs.getLong(key, (Long) defaultValue));
		} else if (defaultValue instanceof String) {
			return (T) prefs.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Set && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return (T) prefs.getStringSet(key, (Set<String>) defaultValue);
		}
		return null;
	}

	public static void clear() {
		SharedPreferences.Editor editor = getSharedPrefs().edit();
		editor.clear().commit();
	}

	public static void remove(String key) {
		removeAll(key);
	}

	/**
	 * Every key is removed through one editor, and a single commit applies them all.
	 */
	public static void removeAll(String... key) {
		SharedPreferences.Editor editor = getSharedPrefs().edit();
		for (String k : key) {
			editor.remove(k);
		}
		editor.commit();
	}
}
