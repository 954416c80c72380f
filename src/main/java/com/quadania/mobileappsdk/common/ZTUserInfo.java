/*
 * Keeps one process-wide map of user fields as strings, filled by set, by putAll from Properties
 * or by parseJson, and read by get. Nothing is ever cleared: later writes overwrite the same keys,
 * and get returns null for an unknown name.
 */
package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat string map of user fields; the constructor is private, so the one instance comes from
 * getInstance().
 */
public final class ZTUserInfo{
    private Map<String, String> props = new HashMap<String, String>();

    private static final ZTUserInfo instance = new ZTUserInfo();

    private ZTUserInfo() {
    }

    public static ZTUserInfo getInstance() {
        return instance;
    }

    public final String get(String name) {
        return this.props.get(name);
    }

    public void set(String key, String value) {
        props.put(key, value);
    }

    public void putAll(Properties pro){
        // propertyNames also lists the keys of the Properties defaults, and getProperty returns
        // their default values.
        Enumeration<?> e = pro.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            props.put(key, pro.getProperty(key));
        }
    }

    public void parseJson(String json){
        // Null or empty input leaves the map untouched. Malformed JSON is only printed, because
        // the JSONObject constructor fails before any key is set.
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObj = new JSONObject(json);
                for(Iterator<?> i=jsonObj.keys();i.hasNext();){
                    String key =(String) i.next();
                    Object o = jsonObj.get(key);
                    // Nested objects are flattened one level with dotted keys:
                    // {"user":{"id":7},"vip":true} sets "user.id" to "7" and "vip" to "true".
                    // Deeper objects and arrays are stored as their JSON text.
                    if(o instanceof JSONObject){
                        JSONObject nested = (JSONObject) o;
                        for(Iterator<?> nestedKeys=nested.keys();nestedKeys.hasNext();){
                            String nestedKey =(String) nestedKeys.next();
                            Object nestedValue = nested.get(nestedKey);
                            set(key+"."+nestedKey, nestedValue.toString());
                        }
                    }else {
                        set(key, o.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
