/* Stand-in for the install-referrer client's listener: a(code) when set up, b() when disconnected. */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void a(int responseCode);

    void b();
}
