/*
 * Bridges outside callers to Java plugin objects through four private static entry points that
 * take and return JSON strings. A connect message names a class and a token; the class is loaded
 * by reflection, instantiated and wrapped in a ManagedProxy stored under that token. A send
 * message is routed by token to that proxy, which finds the target method by name and argument
 * types and invokes it. Calls going the other way are turned into JSON and queued, and the caller
 * takes them one at a time with receive. Every failure is logged and swallowed.
 */
package com.galbevel.service.nativechannel;

import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AndroidNativeChannel {
    private static AndroidNativeChannel instance = null;

    /**
     * Keyed by the token from the connect message; a second connect with the same token replaces
     * the earlier entry.
     */
    private SparseArray<ManagedProxy> proxies = new SparseArray<>();
    /**
     * Filled by ManagedProxy.call and drained by receive; it has no capacity limit, so put never
     * blocks.
     */
    private BlockingQueue<String> responses = new LinkedBlockingQueue<>();

    /**
     * Pairs one plugin object with its token, and gives the plugin a way to send calls back.
     */
    private class ManagedProxy implements IManagedProxy {
        private int token = -1;
        private INativeProxy proxy = null;

        public ManagedProxy(int _token, INativeProxy _proxy) {
            token = _token;
            proxy = _proxy;

            // The plugin receives this wrapper while it is still being constructed, so it can call
            // back as soon as it exists.
            proxy.connect(this);
        }

        @Override
        public void call(String funcname, Object... args) {
            _push(token, 1, funcname, args);
        }

        /**
         * Maps each type name from the message to a boxed class, converts numeric arguments by
         * parsing their string form, then looks up a public method with exactly those parameter
         * types. For example Method "F", Args [5], ArgTypes ["Int32"] calls F(Integer) with 5, so
         * plugins must declare boxed, not primitive, parameters.
         */
        public void callBackward(String funcname, Object[] args, String[] argTypes) {
            try {
                Method method = null;
                if ((args != null) && (args.length > 0)) {
                    Class classes[] = new Class[args.length];
                    for (int i = 0; i < args.length; i++) {
                        if (argTypes[i].equals("String")) {
                            classes[i] = String.class;
                        } else if (argTypes[i].equals("Int16")
                                || argTypes[i].equals("UInt16")
                                || argTypes[i].equals("Int32")
                                || argTypes[i].equals("UInt32")) {
                            classes[i] = Integer.class;
                            // Parsing the string form accepts both 5 and "5" from the JSON.
                            args[i] = Integer.parseInt(args[i].toString());
                        } else if (argTypes[i].equals("Int64")
                                || argTypes[i].equals("UInt64")) {
                            classes[i] = Long.class;
                            args[i] = Long.parseLong(args[i].toString());
                        } else if (argTypes[i].equals("Single")) {
                            classes[i] = Float.class;
                            args[i] = Float.parseFloat(args[i].toString());
                        } else if (argTypes[i].equals("Double")) {
                            classes[i] = Double.class;
                            args[i] = Double.parseDouble(args[i].toString());
                        } else if (argTypes[i].equals("Boolean")) {
                            // Boolean and Char arguments are passed on exactly as the JSON gave
                            // them.
                            classes[i] = Boolean.class;
                        } else if (argTypes[i].equals("Char")) {
                            classes[i] = Character.class;
                        } else if (argTypes[i].startsWith("Int16[]")
                                || argTypes[i].startsWith("Int32[]")
                                || argTypes[i].startsWith("Int64[]")
                                || argTypes[i].startsWith("UInt16[]")
                                || argTypes[i].startsWith("UInt32[]")
                                || argTypes[i].startsWith("UInt64[]")
                                || argTypes[i].startsWith("Single[]")
                                || argTypes[i].startsWith("Double[]")
                                || argTypes[i].startsWith("Boolean[]")
                                || argTypes[i].startsWith("Char[]")
                                || argTypes[i].startsWith("String[]")
                                || argTypes[i].equals("List`1")
                                || argTypes[i].equals("List`2")
                                || argTypes[i].equals("List`3")) {
                            // Array and generic list arguments reach the plugin as the JSONArray
                            // itself.
                            classes[i] = JSONArray.class;
                        } else {
                            // I have no way but to use "JSONObject" for the rest ...
                            classes[i] = JSONObject.class;
                        }
                    }
                    // getMethod sees only public methods, inherited ones included; a missing
                    // method throws and is only logged.
                    method = proxy.getClass().getMethod(funcname, classes);
                    method.invoke(proxy, args);
                } else {
                    // When Args is absent or empty, the zero-parameter overload is called.
                    method = proxy.getClass().getMethod(funcname);
                    method.invoke(proxy);
                }
            } catch (Exception e) {
                Log.e("AndroidNativeChannel", e.getMessage());
            }
        }

        private void _push(int token, int type, String funcname, Object[] args) {
            try {
                InvokeProtocol protocol = new InvokeProtocol();
                protocol.Token = token;
                protocol.Method = funcname;
                protocol.Args = args;

                String json = protocol.toJson();
                Log.i("AndroidNativeChannel", json);
                AndroidNativeChannel.getInstance().responses.put(json);
            } catch (Exception e) {
                Log.e("AndroidNativeChannel", e.getMessage());
            }
        }
    }// class ManagedProxy

    private void _connect(String json) {
        try {
            Log.i("AndroidNativeChannel", json);
            ConnectProtocol protocol = new ConnectProtocol();
            protocol.fromJson(json);

            Class<?> c = Class.forName(protocol.Module);
            // The class must implement INativeProxy and have a public no-argument constructor;
            // otherwise the error is logged and nothing is stored.
            proxies.put(protocol.Token, new ManagedProxy(protocol.Token, (INativeProxy) c.newInstance()));
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
    }

    private void _disconnect(String json) {
        try {
            Log.i("AndroidNativeChannel", json);
            DisconnectProtocol protocol = new DisconnectProtocol();
            protocol.fromJson(json);

            // Removing a token that is not present has no effect.
            proxies.remove(protocol.Token);
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
    }

    private void _send(String json) {
        try {
            Log.i("AndroidNativeChannel", json);
            InvokeProtocol protocol = new InvokeProtocol();
            protocol.fromJson(json);

            // For an unknown token this yields null, and the exception from the next line is
            // caught and logged.
            ManagedProxy proxy = proxies.get(protocol.Token);
            proxy.callBackward(protocol.Method, protocol.Args, protocol.ArgTypes);
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
    }

    private String _receive() {
        try {
            // poll returns at once with null when nothing is waiting, so the caller has to ask
            // again later.
            return responses.poll();
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
        return null;
    }

    // Statics for native calls ...
    private static void connect(String json) {
        getInstance()._connect(json);
    }

    private static void disconnect(String json) {
        getInstance()._disconnect(json);
    }

    private static void send(String json) {
        getInstance()._send(json);
    }

    private static String receive() {
        return getInstance()._receive();
    }

    // Statics for implementation
    private static AndroidNativeChannel getInstance() {
        // Created lazily on first use; all four entry points share this one instance and its
        // queue.
        if (instance == null) {
            instance = new AndroidNativeChannel();
        }
        return instance;
    }
}
