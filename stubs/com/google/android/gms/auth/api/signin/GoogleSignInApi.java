// Stand-in for Google Play services auth (not served here): signs nobody in by itself. The sign-in intent carries the account
// a test put in `account` (none by default), and the result read from the returned intent is that account, or a cancel.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static GoogleSignInAccount account;

    private static final String ID = "googleSignInAccount.id", CODE = "googleSignInAccount.serverAuthCode";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        if (account != null) intent.putExtra(ID, account.getId()).putExtra(CODE, account.getServerAuthCode());
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(ID)) return new GoogleSignInResult(null, new Status(Status.CANCELED));
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(ID), data.getStringExtra(CODE)), new Status(Status.SUCCESS));
    }
}
