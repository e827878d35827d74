/* Stand-in for the Facebook SDK's entry point (a sign-in and ad service that can't run here): k() starts it, and does nothing here. */
package com.facebook;

public class v_2 {
    public static void k() {
    }
}
