/*
 * Stand-in for the Facebook SDK's deferred app-link data (an ad service that can't run here):
 * fetchDeferredAppLinkData answers null, as for an install that no ad led to, unless a test's own
 * call to setDeferred gave it a link.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fiction.baselibrary.util.ThreadUtils;

import org.json.JSONObject;

public class AppLinkData {
    private static Uri deferred;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /** Only for tests: the link an ad would have deferred to this install, or null for none. */
    public static void setDeferred(Uri targetUri) {
        deferred = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        final Uri answer = deferred;
        ThreadUtils.getMainHandler().post(() -> handler.onDeferredAppLinkDataFetched(answer == null ? null : new AppLinkData(answer)));
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public Bundle getArgumentBundle() {
        return new Bundle();
    }

    public JSONObject getAppLinkData() {
        return new JSONObject();
    }

    public String getRef() {
        return null;
    }
}
