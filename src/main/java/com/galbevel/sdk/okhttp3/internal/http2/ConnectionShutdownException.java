package com.galbevel.sdk.okhttp3.internal.http2;

import java.io.IOException;

/** Thrown when attempting to use a closed HTTP/2 connection. */
public final class ConnectionShutdownException extends IOException {
}
