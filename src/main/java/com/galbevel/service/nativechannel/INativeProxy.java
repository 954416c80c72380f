/*
 * Plugins implement this and receive their managed proxy in connect, right after they are created.
 */
package com.galbevel.service.nativechannel;

public interface INativeProxy {
    void connect(IManagedProxy proxy);
}
