/* Stand-in for the Facebook SDK's entry point (a sign-in and ad service that can't run here): fullyInitialize() starts it, and does nothing here. */
package com.facebook;

public class FacebookSdk {
    public static void fullyInitialize() {
    }
}
