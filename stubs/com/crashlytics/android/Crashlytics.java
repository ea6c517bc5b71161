// Stand-in for Fabric's Crashlytics (not served here): keeps what it is given so a test can see it; reports nothing.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    public static final Map<String, String> strings = Collections.synchronizedMap(new HashMap<>());
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    public static String userEmail;
    public static String userName;

    public static void setString(String key, String value) {
        strings.put(key, value);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
