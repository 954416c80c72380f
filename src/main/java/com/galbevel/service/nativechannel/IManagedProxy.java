/*
 * Lets a plugin send a named call with arguments back to the caller.
 */
package com.galbevel.service.nativechannel;

public interface IManagedProxy {
    void call(String funcname, Object... args);
}
