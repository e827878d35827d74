/* Stand-in for the install-referrer client's details: a() is the install referrer. */
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String a() {
        return installReferrer;
    }
}
