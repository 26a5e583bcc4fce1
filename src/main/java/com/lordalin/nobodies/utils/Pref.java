/*
 * Keeps a static in-memory cache in front of the libGDX Preferences store named NOBODY. Every
 * setter writes the value to the store and also to the cache. Every getter returns the cached
 * value when the key is present there, and otherwise reads the store. flush empties the cache and
 * then persists the store.
 */
package com.lordalin.nobodies.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Set;

public class Pref {
	private static ObjectMap<String, Object> local = new ObjectMap<String, Object>();

    /**
     * Initialized when the class loads, so Gdx.app must already exist before any Pref method is
     * first used.
     */
    static Preferences pref = Gdx.app.getPreferences("NOBODY");
	
	public static void flush() {
		local.clear();
		pref.flush();
	}
	/**
	 * The store and the cache are both cleared.
	 */
	public static void clear() {
		local.clear();
		pref.clear();
	}
	public static void set(String k, String v) {
		pref.putString(k, v);
		local.put(k, v);
	}
	
	public static void set(String k, long v) {
		pref.putLong(k, v);
		local.put(k, v);
	}
	public static void set(String k, int v) {
		pref.putInteger(k, v);
		local.put(k, v);
	}
    /**
     * getInt supplies the starting value, which the store gives as 0 for a missing key. The sum is
     * written back only when i is nonzero; for example, incrby("k", 3) on an absent key stores and
     * returns 3.
     */
    public static int incrby(String k, int i) {
        int v = getInt(k);
        if (i != 0) {
            v += i;
            set(k, v);
        }
        return v;
    }
    public static void remove(String k) {
        pref.remove(k);
        local.remove(k);
    }

    public static void set(String k, boolean v) {
        pref.putBoolean(k, v);
        local.put(k, v);
    }

	
	public static String get(String k) {
		// Cached values keep the boxed type they were set with, so reading a key with a getter of
		// a different type throws ClassCastException.
		return local.containsKey(k)? (String)local.get(k):pref.getString(k);
	}


	public static String get(String k, String def) {
		return local.containsKey(k)? (String)local.get(k, def):pref.getString(k, def);
	}

    public static boolean getBool(String k) {
        return  local.containsKey(k)? (Boolean)local.get(k):pref.getBoolean(k);
    }

    public static boolean getBool(String k, boolean def) {
        return  local.containsKey(k)? (Boolean)local.get(k, def):pref.getBoolean(k, def);
    }
	public static long getLong(String k) {
		return  local.containsKey(k)? (Long)local.get(k):pref.getLong(k);
	}

	public static int getInt(String k) {
		return  local.containsKey(k)? (Integer)local.get(k):pref.getInteger(k);
	}
	
	public static Set<String> keys() {
		// Keys come from the store only, not from the cache.
		return pref.get().keySet();
	}
}
