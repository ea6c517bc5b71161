// Stand-in for the Facebook SDK's LoginManager: signs nobody in by itself; a test hands it the account with signIn(..).
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    // The callback the last LoginButton registered, and the signed-in account (null once logged out).
    public FacebookCallback<LoginResult> callback;
    public AccessToken accessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        accessToken = null;
    }

    // For tests: the sign-in returns this account to the registered callback.
    public void signIn(LoginResult result) {
        accessToken = result.getAccessToken();
        callback.onSuccess(result);
    }
}
