// Stand-in for the Facebook SDK's FacebookSdk (facebook-login is not served here): keeps the application context it is initialised with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Gives null before sdkInitialize here; the SDK throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
