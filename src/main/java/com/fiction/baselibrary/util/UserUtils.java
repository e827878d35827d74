package com.fiction.baselibrary.util;

/** The signed-in account, kept in the preferences; empty values when nobody is signed in. */
public class UserUtils {

    public static String getUserId() {
        return PrefUtils.getString("account_id", "");
    }

    public static String getToken() {
        return PrefUtils.getString("token", "");
    }

    public static String getCreateTime() {
        return PrefUtils.getString("create_time", "");
    }

    public static void saveLastPlatform(int platform) {
        PrefUtils.putInt("last_platform", platform);
    }
}
