/*
 * Stand-in for the Facebook SDK's deferred app-link data (an ad service that can't run here):
 * c(context, appId, handler) fetches it and answers null, as for an install that no ad led to,
 * unless a test's own call to setDeferred gave it a link. i() is the target uri, g() the argument
 * bundle, e() the data as JSON, h() the ref.
 */
package d1;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fiction.baselibrary.util.ThreadUtils;

import org.json.JSONObject;

public class a_2 {
    private static Uri deferred;
    private final Uri targetUri;

    private a_2(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface b_2 {
        void a(a_2 appLinkData);
    }

    /** Only for tests: the link an ad would have deferred to this install, or null for none. */
    public static void setDeferred(Uri targetUri) {
        deferred = targetUri;
    }

    public static void c(Context context, String appId, b_2 handler) {
        final Uri answer = deferred;
        ThreadUtils.getMainHandler().post(() -> handler.a(answer == null ? null : new a_2(answer)));
    }

    public Uri i() {
        return targetUri;
    }

    public Bundle g() {
        return new Bundle();
    }

    public JSONObject e() {
        return new JSONObject();
    }

    public String h() {
        return null;
    }
}
