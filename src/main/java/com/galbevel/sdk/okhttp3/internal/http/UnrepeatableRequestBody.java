package com.galbevel.sdk.okhttp3.internal.http;

/** Marker interface for {@link RequestBody} classes that cannot be sent more than once. */
public interface UnrepeatableRequestBody {
}
