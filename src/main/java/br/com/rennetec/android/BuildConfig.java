package br.com.rennetec.android;

// Written by hand: the Android Gradle plugin that would generate it is not part of this build. This is the debug build.
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "br.com.rennetec.android";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    // The debug build's backends (main site, reservations host, Iugu, the SDKs' APIs): the stand-in server on this machine
    // (the system property stub.server moves it to another port).
    public static final String STUB_SERVER = System.getProperty("stub.server", "http://127.0.0.1:8089");
}
