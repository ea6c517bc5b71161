// Stand-in for the Android support library's ContextCompat (not served here): the platform calls it wraps.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Calls the API 23 method directly; ContextCompat also covers older levels.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
