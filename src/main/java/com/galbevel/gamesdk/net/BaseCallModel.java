/*
 * Generic envelope pairing an error number with a typed data payload.
 */
package com.galbevel.gamesdk.net;

public class BaseCallModel<T> {

    public int errno;
    public T data;
}
