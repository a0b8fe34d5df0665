package com.alrelix.enquest.api;

/**
 * Response callbacks
 */
public interface RequestListener {
    // called when a request is initialised
    void onRequestInit();

    // method to pass api-request result
    void onComplete(RequestCode requestCode, Object result);

    /**
     * This reports the status code and cause together with the request that failed.
     */
    void onException(int statusCode, Throwable throwable, RequestCode requestCode);
}
