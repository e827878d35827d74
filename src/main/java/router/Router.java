/*
 * Routes app URIs to activities through two static tables filled at class load: exact paths in
 * pathActivities and first-path-segment aliases in activityAliases. openWithBundle resolves the
 * URI path with resolveActivity, copies an optional bundle, adds id extras through putUriParams
 * and then starts the activity with the URI as its data. The string and Uri overloads all end in
 * openWithBundle. handleDeepLink sits in front of them: paths containing "read" and web deeplinks
 * go either to SplashActivity or to DeepLinkManager depending on AppFlags.enabled, and every other
 * URI falls through to openUri.
 */
package router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fiction.baselibrary.util.ThrowableUtil;
import com.pelvavo.fiction.view.actvitity.BookDetailActivity;
import com.pelvavo.fiction.view.actvitity.CategoryBookListActivity;
import com.pelvavo.fiction.view.actvitity.EmailLoginActivity;
import com.pelvavo.fiction.view.actvitity.LoginActivity;
import com.pelvavo.fiction.view.actvitity.MainActivity;
import com.pelvavo.fiction.view.actvitity.PreferenceSettingActivity;
import com.pelvavo.fiction.view.actvitity.RankingActivity;
import com.pelvavo.fiction.view.actvitity.SearchActivity;
import com.pelvavo.fiction.view.actvitity.SplashActivity;
import com.pelvavo.reader.reading.ReadActivity;
import com.pelvavo.ui.feedback.SendFeedBackActivity;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import deeplink.DeepLinkManager;

import o0.AppFlags;

public class Router
{
    /**
     * Base URI prepended to router paths.
     */
    public static String baseUri = "";
    /**
     * Keyed by the first path segment without its leading slash; consulted only when the whole
     * path is not a key of pathActivities.
     */
    public static Map<String, Class<? extends Activity>> activityAliases = new HashMap<>();
    /**
     * Keys must equal Uri.getPath() exactly, leading slash included; putUriParams also uses these
     * keys to turn off the last-segment id fallback.
     */
    public static Map<String, Class<? extends Activity>> pathActivities = new HashMap<>();

    /**
     * Both maps are filled once when the class loads, so every static method sees them populated;
     * being public and mutable, entries added later are routed too.
     */
    static
    {
        activityAliases.put("main", MainActivity.class);
        activityAliases.put("read", ReadActivity.class);
        activityAliases.put("login", LoginActivity.class);
        activityAliases.put("book", BookDetailActivity.class);
        activityAliases.put("category", CategoryBookListActivity.class);
        activityAliases.put("search", SearchActivity.class);
        activityAliases.put("splash", SplashActivity.class);
        activityAliases.put("feedback", SendFeedBackActivity.class);
        activityAliases.put("emLogin", EmailLoginActivity.class);
        activityAliases.put("preference", PreferenceSettingActivity.class);
        activityAliases.put("rank",RankingActivity.class);

        pathActivities.put("/app/main/MainActivity", MainActivity.class);
        pathActivities.put("/app/read/ReadActivity", ReadActivity.class);
        pathActivities.put("/app/login/LoginActivity", LoginActivity.class);
        pathActivities.put("/app/book/BookDetailActivity", BookDetailActivity.class);
        pathActivities.put("/app/category/CategoryBookListActivity", CategoryBookListActivity.class);
        pathActivities.put("/app/search/SearchActivity", SearchActivity.class);
        pathActivities.put("/app/splash/SplashActivity", SplashActivity.class);
        pathActivities.put("/app/feedback/SendFeedBackActivity", SendFeedBackActivity.class);
        pathActivities.put("/app/emLogin/EmailLoginActivity", EmailLoginActivity.class);
        pathActivities.put("/app/preference/PreferenceSettingActivity", PreferenceSettingActivity.class);
        pathActivities.put("/app/rank/RankingActivity",RankingActivity.class);

    }

    /**
     * @param path a leading / is dropped before appending to the base URI
     */
    public static Uri buildUri(String path)
    {
        // baseUri is concatenated as is, so it must carry its own trailing separator; with a
        // baseUri ending in "/", both "/book/42" and "book/42" append "book/42" with no doubled
        // slash. The path must be non-null, since startsWith is called on it.
        String fullPath = baseUri + (path.startsWith("/") ? path.substring(1) : path);
        return Uri.parse(fullPath);
    }

    private static Class<? extends Activity> resolveActivity(String path)
    {
        // A null or empty path resolves to no class, which openWithBundle reports and turns into
        // false.
        if (TextUtils.isEmpty(path))
        {
            return null;
        }

        // An exact path match wins over the alias lookup, so "/app/book/BookDetailActivity" never
        // reaches the prefix split.
        if (pathActivities.containsKey(path))
        {
            return pathActivities.get(path);
        }

        try
        {
            // For example "book/42" or "/book/42" gives "book", which resolves to
            // BookDetailActivity.
            String prefix = (path.startsWith("/") ? path.substring(1) : path).split("/")[0];

            if (activityAliases.containsKey(prefix))
            {
                return activityAliases.get(prefix);
            }
        }
        catch (Throwable e)
        {
            // Any failure while splitting is logged and resolution falls through to null instead
            // of propagating to the caller.
            Logger.logThrowable(e);
        }

        return null;
    }

    public static boolean openWithBundle(Context context, Uri uri, Bundle bundle)
    {
        if (uri == null)
        {
            Logger.logMessage("Routers.open(), uri = null.");
            return false;
        }

        // A URI without a path is mapped to "", so resolveActivity returns null and nothing is
        // launched.
        String path = uri.getPath() == null ? "" : uri.getPath();
        Class<? extends Activity> targetClass = resolveActivity(path);

        if (targetClass == null)
        {
            Logger.logMessage("Routers.open(), uri-->" + uri.toString() + ", targetClass " + "is null");
            return false;
        }

        Intent intent = new Intent(context, targetClass);

        if (bundle != null)
        {
            // Bundle extras go in before the URI parameters, so an id that putUriParams writes
            // under the same key replaces the bundle's value.
            intent.putExtras(bundle);
        }

        // A missing required id aborts before startActivity, so a half-built intent is never
        // launched.
        if (!putUriParams(intent, uri, targetClass))
        {
            Logger.logMessage("Routers.open(), uri-->" + uri.toString() + ". " + "Key parameter is missing.");
            return false;
        }

        // The full URI is attached as data so the target can read query parameters that
        // putUriParams does not copy.
        intent.setData(uri);
        context.startActivity(intent);
        return true;
    }

    public static void handleDeepLink(Activity activity, Uri uri){
        // Null input is ignored silently, with nothing logged.
        if (activity == null || uri == null) {
            return;
        }
        Logger.logEvent("deeplink", "RouterActivity",
                "openInRouterActivity(), uri, " + uri.toString());

        String lastPathSegment;
        // This is a plain substring test on the whole path, so "/read/123" and
        // "/app/read/ReadActivity" both take this branch.
        if (uri.getPath() != null && uri.getPath().contains("read")) {
            lastPathSegment = uri.getLastPathSegment();

            // 如果 lastPathSegment 不是以 1U 开头，则加上 1U 前缀
            if (lastPathSegment != null && !lastPathSegment.startsWith("1U")
                    && !lastPathSegment.startsWith("1u")) {

                // For example, segment "123" becomes "1U123", and the URI's last path segment is
                // rewritten to carry the prefixed id.
                String prefixedId = "1U" + lastPathSegment;
                String path = uri.getPath();
                // The path is cut at the last occurrence of the segment; for "/read/123",
                // lastIndexOf gives 6, so the new path is "/read/" + "1U123".
                uri = uri.buildUpon().path(path.substring(0, path.lastIndexOf(lastPathSegment)) + prefixedId).build();
                // Kept in step with the rewritten URI so the bookId extra and DeepLinkManager both
                // receive the prefixed id.
                lastPathSegment = prefixedId;
            }

            // With the flag off, the splash screen gets the URI, its string form and the book id
            // as extras; with it on, DeepLinkManager is called directly with the same id.
            if (!AppFlags.enabled) {
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.setData(uri);
                intent.putExtra("originUri", uri.toString());
                intent.putExtra("bookId", lastPathSegment);
                activity.startActivity(intent);
            } else {
                DeepLinkManager.getInstance()
                        .startReadActivityFromRouter(activity, uri, lastPathSegment,
                                4);
            }
        } else if (DeepLinkManager.getInstance().isWebDeeplinkUrl(uri.toString())) {

            // Unlike the read branch, no id is passed to the splash screen, only the webDeeplink
            // marker; in the other branch DeepLinkManager extracts the book id from the URI
            // itself.
            if (!AppFlags.enabled) {
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.setData(uri);
                intent.putExtra("originUri", uri.toString());
                intent.putExtra("webDeeplink", true);
                activity.startActivity(intent);
            } else {
                DeepLinkManager.getInstance().startReadActivityFromRouter(activity, uri,
                        DeepLinkManager.getInstance().getBookIdFromUri(uri),
                        1);
            }
        } else {
            // Every other URI goes through normal table routing; the boolean result is discarded,
            // so a failed route only leaves a log line.
            openUri(activity, uri);
        }
    }

    /**
     * The query parameter is preferred, with the last path segment as fallback unless the path is
     * a full activity path. Returns false only for book detail or category without an id; other
     * targets always pass.
     */
    private static boolean putUriParams(Intent intent, Uri uri, Class<? extends Activity> targetClass)
    {
        // For a full activity path the last segment is the activity name, not an id, so no
        // fallback is allowed; "/app/book/BookDetailActivity" without book_id fails, while
        // "/book/42" yields "42".
        String lastPathSegment = pathActivities.containsKey(uri.getPath()) ? null : uri.getLastPathSegment();

        if (BookDetailActivity.class.equals(targetClass))
        {
            String bookId = uri.getQueryParameter("book_id");

            if (TextUtils.isEmpty(bookId))
            {
                bookId = lastPathSegment;
            }

            if (TextUtils.isEmpty(bookId))
            {
                return false;
            }

            intent.putExtra("book_id", bookId);
        }
        else if (CategoryBookListActivity.class.equals(targetClass))
        {
            String id = uri.getQueryParameter("id");

            if (TextUtils.isEmpty(id))
            {
                id = lastPathSegment;
            }

            if (TextUtils.isEmpty(id))
            {
                return false;
            }

            intent.putExtra("id", id);
        }
        else if (SplashActivity.class.equals(targetClass))
        {
            String id = uri.getQueryParameter("bookId");

            if (TextUtils.isEmpty(id))
            {
                id = lastPathSegment;
            }
            // The splash target never fails; with no bookId query parameter and no usable segment,
            // it receives "".
            intent.putExtra("bookId", id == null ? "" : id);
        }
        else if (SendFeedBackActivity.class.equals(targetClass))
        {
            String fromType = uri.getQueryParameter("fromType");
            if (TextUtils.isEmpty(fromType))
            {
                fromType = lastPathSegment;
            }
            // Stays 0 when fromType is absent or not numeric; parseInt throws on null or text, and
            // that throwable is caught and reported. For example, "/feedback/3" gives 3.
            int fromIntType = 0;
            try
            {
                fromIntType = Integer.parseInt(fromType);
            }
            catch (Throwable e)
            {
                ThrowableUtil.report(e);
            }
            intent.putExtra("fromType", fromIntType);
        }

        return true;
    }

    public static boolean openUri(Context context, Uri uri)
    {
        // With no bundle, only the URI parameters from putUriParams and the URI itself reach the
        // target.
        return openWithBundle(context, uri, null);
    }

    public static boolean openUriString(Context context, String uri)
    {
        // Returns false for the same reasons as openWithBundle: no path, no matching class or a
        // missing required id.
        return openUri(context, Uri.parse(uri));
    }

    public static boolean openUriStringWithBundle(Context context, String uri, Bundle bundle)
    {
        return openWithBundle(context, Uri.parse(uri), bundle);
    }
}
