/*
 * Stores string, int and boolean pairs in a private SharedPreferences file named after the app
 * package and keeps a static in-memory map of the values already written or read. Writes go to
 * disk with commit() before the map is updated, and reads check the map first. Every public method
 * synchronizes on the class. The preferences handle is opened from the first context passed in and
 * reused for all later calls.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 工具类
 */
public final class ZTSharedPrefs {

    private static SharedPreferences settings;
    /**
     * Values keep their Java type, so a key must be read with the getter that matches how it was
     * stored; reading an int key with getString throws ClassCastException.
     */
    private static Map<String, Object> preferenceMap = new HashMap<String, Object>();

    private static synchronized SharedPreferences getSharedPrefs(Context ctx) {
        if (settings == null) {
            settings = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        }
        return settings;
    }

    public synchronized static void deleteValue(Context ctx, String sharedKey) {
        SharedPreferences pref = getSharedPrefs(ctx);
        SharedPreferences.Editor ed = pref.edit().remove(sharedKey);
        ed.commit();
        preferenceMap.remove(sharedKey);
    }

    public synchronized static void putPair(final Context ctx, final String key, final String value) {
        SharedPreferences pref = getSharedPrefs(ctx);
        SharedPreferences.Editor ed = pref.edit().putString(key, value);
        ed.commit();
        preferenceMap.put(key, value);
    }

    public synchronized static void putPair(final Context ctx, final String key, final int value) {
        SharedPreferences pref = getSharedPrefs(ctx);
        SharedPreferences.Editor ed = pref.edit().putInt(key, value);
        ed.commit();
        preferenceMap.put(key, value);
    }
    
    public synchronized static void putPair(final Context ctx, final String key, final Boolean value) {
        SharedPreferences pref = getSharedPrefs(ctx);
        SharedPreferences.Editor ed = pref.edit().putBoolean(key, value);
        ed.commit();
        preferenceMap.put(key, value);
    }
    
    public synchronized static String getString(Context ctx, String sharedKey) {
    	   String value;
    	   if (preferenceMap.containsKey(sharedKey)) {
               value = (String) preferenceMap.get(sharedKey);
           } else {
        	   // A missing key reads as an empty string.
        	   value = getSharedPrefs(ctx).getString(sharedKey, "");
        	   if(value != ""){
        		   preferenceMap.put(sharedKey, value);   
               }
           }
        return value;
    }
    
    public synchronized static boolean getBoolean(Context ctx, String sharedKey) {
 	   boolean value;
 	   if (preferenceMap.containsKey(sharedKey)) {
            value = (Boolean) preferenceMap.get(sharedKey);
        } else {
     	   // A missing key reads as false, and that default is cached, so a later write made
     	   // directly to the same preferences file is not seen here.
     	   value = getSharedPrefs(ctx).getBoolean(sharedKey, false);
     	   preferenceMap.put(sharedKey, value);   
        }
     return value;
 }

    public synchronized static int getInt(Context ctx, String sharedKey) {
        int value;

        if (preferenceMap.containsKey(sharedKey)) {
            value = (Integer) preferenceMap.get(sharedKey);
        } else {
            // A missing key yields -1, which is cached like any stored value.
            value = getSharedPrefs(ctx).getInt(sharedKey, -1); // -1 is used as
            // a magic number
            preferenceMap.put(sharedKey, value);
        }

        return value;
    }
}
