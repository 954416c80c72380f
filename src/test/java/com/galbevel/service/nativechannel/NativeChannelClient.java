package com.galbevel.service.nativechannel;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the C# side of the channel: calls AndroidNativeChannel's private statics with the JSON the
 * Unity code sends.
 */
public final class NativeChannelClient {

    /**
     * Binds the class named by module to token.
     */
    public static void connect(String module, int token) throws Exception {
        invoke("connect", new JSONObject().put("Module", module).put("Token", token).toString());
    }

    public static void disconnect(int token) throws Exception {
        invoke("disconnect", new JSONObject().put("Token", token).toString());
    }

    /** args and types alternate: value, C# type name, value, C# type name ... */
    public static void send(int token, String method, Object... argsAndTypes) throws Exception {
        JSONArray args = new JSONArray();
        JSONArray types = new JSONArray();
        // argsAndTypes needs an even length; an odd one throws ArrayIndexOutOfBoundsException on
        // the missing type.
        for (int i = 0; i < argsAndTypes.length; i += 2) {
            args.put(argsAndTypes[i]);
            types.put(argsAndTypes[i + 1]);
        }
        invoke("send", new JSONObject().put("Token", token).put("Method", method)
                .put("Args", args).put("ArgTypes", types).toString());
    }

    /** The next reply, or null when none is queued. */
    public static JSONObject receive() throws Exception {
        // receive takes no argument, so json is null here and the no-argument overload is chosen.
        String json = (String) invoke("receive", null);
        return json == null ? null : new JSONObject(json);
    }

    /** Drops every queued reply. */
    public static void drain() throws Exception {
        while (receive() != null) {
        }
    }

    /**
     * A null json selects the parameterless method; any other value selects the overload taking a
     * single String.
     */
    private static Object invoke(String name, String json) throws Exception {
        Method m = json == null ? AndroidNativeChannel.class.getDeclaredMethod(name)
                : AndroidNativeChannel.class.getDeclaredMethod(name, String.class);
        m.setAccessible(true);
        // The methods are static, so the receiver is null.
        return json == null ? m.invoke(null) : m.invoke(null, json);
    }
}
