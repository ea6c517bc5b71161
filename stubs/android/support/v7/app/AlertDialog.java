// Stand-in for the Android support library's AlertDialog (not served here): its Builder is the platform one.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    /**
     * create() gives a platform dialog here, not the support one.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) { super(context); }
    }
}
