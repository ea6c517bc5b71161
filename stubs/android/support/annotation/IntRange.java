// Stand-in for the Android support library's @IntRange (not served here): a marker, as the SDK parts use it.
package android.support.annotation;

public @interface IntRange {
    long from();
}
