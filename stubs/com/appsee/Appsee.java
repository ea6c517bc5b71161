// Stand-in for the Appsee SDK (not served here): keeps the user id it is given; records nothing.
package com.appsee;

public class Appsee {
    public static String userId;

    public static void setUserId(String id) {
        userId = id;
    }
}
