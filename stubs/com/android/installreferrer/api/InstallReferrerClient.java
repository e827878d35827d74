/*
 * Stand-in for the Play Store's install-referrer client (a device service that can't run here),
 * under the obfuscated names the app calls: c(context).a() builds it, d(listener) connects, b() is
 * the referrer's details, a() disconnects. It answers as a device without the store does
 * (SERVICE_UNAVAILABLE), unless a test's own call to setReferrer gave it a referrer.
 */
package com.android.installreferrer.api;

import android.content.Context;

import com.fiction.baselibrary.util.ThreadUtils;

public class InstallReferrerClient {
    private static String referrer;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }

    /** Only for tests: the referrer the store would hand over, or null for none. */
    public static void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient a() {
            return new InstallReferrerClient();
        }
    }

    public void d(InstallReferrerStateListener listener) {
        final String answer = referrer;
        ThreadUtils.getMainHandler().post(() -> listener.a(answer == null ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK));
    }

    public ReferrerDetails b() {
        return new ReferrerDetails(referrer);
    }

    public void a() {
    }
}
