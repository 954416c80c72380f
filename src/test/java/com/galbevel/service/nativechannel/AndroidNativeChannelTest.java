/*
 * Tests the native channel through the client that plays the C# side: a proxy class is connected
 * under a token, JSON sends are turned into reflective calls with boxed arguments, and the proxy's
 * replies come back as queued JSON. Each test starts from an empty reply queue with the echo proxy
 * bound to token 5.
 */
package com.galbevel.service.nativechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Connect, send and receive are static, so replies left by one test would be read by the next
 * unless setUp drains them.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidNativeChannelTest {

    /** A proxy as the wrappers are: public methods with boxed parameters, replies through call. */
    public static class EchoProxy implements INativeProxy {
        private IManagedProxy managed;

        /**
         * The channel hands over the managed side on connect; every later reply goes through this
         * reference.
         */
        @Override
        public void connect(IManagedProxy proxy) {
            managed = proxy;
        }

        public void ping() {
            managed.call("_OnPing");
        }

        /**
         * The parameters must be boxed types, because the channel matches C# type names such as
         * Int32 and Int64 to Integer and Long.
         */
        public void mixed(String s, Integer i, Long l, Double d, Boolean b) {
            managed.call("_OnMixed", s, i, l, d, b);
        }
    }

    /**
     * Drain runs first so that connecting never sees an earlier test's replies.
     */
    @Before
    public void setUp() throws Exception {
        NativeChannelClient.drain();
        NativeChannelClient.connect(EchoProxy.class.getName(), 5);
    }

    /**
     * A reply carries the token it was sent on, the callback name and its argument array, and the
     * queue holds exactly that one reply.
     */
    @Test
    public void roundTripUntilDisconnect() throws Exception {
        NativeChannelClient.send(5, "ping");
        JSONObject reply = NativeChannelClient.receive();
        assertEquals(5, reply.getInt("Token"));
        assertEquals("_OnPing", reply.getString("Method"));
        assertEquals(0, reply.getJSONArray("Args").length());
        assertNull(NativeChannelClient.receive());

        // After disconnect the token no longer resolves, so the same send gives nothing.
        NativeChannelClient.disconnect(5);
        NativeChannelClient.send(5, "ping");
        assertNull(NativeChannelClient.receive());
    }

    @Test
    public void argTypesMapToBoxedParameters() throws Exception {
        // The string "42" typed Int32 comes back as the number 42, and the string "1.5" as 1.5, so
        // conversion follows the type name and not the JSON value.
        NativeChannelClient.send(5, "mixed", "a", "String", "42", "Int32", 7, "Int64", "1.5", "Double",
                true, "Boolean");
        JSONObject reply = NativeChannelClient.receive();
        assertEquals("[\"a\",42,7,1.5,true]", reply.getJSONArray("Args").toString());
    }

    @Test
    public void unknownTokenMissingMethodAndBadModuleAreDropped() throws Exception {
        // Four bad calls are tried: an unconnected token, an unknown method, mixed with one
        // argument instead of five, and a module class that does not exist; none throws or leaves
        // a reply.
        NativeChannelClient.send(99, "ping");
        NativeChannelClient.send(5, "noSuchMethod");
        NativeChannelClient.send(5, "mixed", "a", "String");
        NativeChannelClient.connect("no.such.Module", 6);
        NativeChannelClient.send(6, "ping");
        assertNull(NativeChannelClient.receive());
    }
}
