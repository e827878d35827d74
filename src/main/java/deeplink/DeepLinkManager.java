/*
 * Picks the book to open in the reader after launch, then opens it once an Activity has resumed.
 * The sources are an incoming app link, a link cached in preferences, a web deeplink on the
 * clipboard, the Facebook SDK deferred app link, the Google Play and Facebook install referrers,
 * and, as a fallback, a server identify call. Each source writes the shared uri and openSource
 * fields and then calls openPendingDeepLink, which leads into tryOpenDeepLinkUri; that method acts
 * only after openDeeplinkOnResume has set isResumed. Call onAppLaunch first and
 * openDeeplinkOnResume from the resumed Activity. setBookReallyHaveRead records finished books so
 * later sources skip them. Failed referrer lookups are counted, and the server fallback starts
 * once at least two have failed.
 */
package deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import callback.HttpCallback;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.fiction.baselibrary.request.ApiException;
import com.fiction.baselibrary.request.HttpResult;
import com.fiction.baselibrary.util.AppUtils;
import com.fiction.baselibrary.util.EventBusUtils;
import com.fiction.baselibrary.util.JsonUtils;
import com.fiction.baselibrary.util.PrefUtils;
import com.fiction.baselibrary.util.StringUtils;
import com.github.bean.app.InstallReferrerBean;
import com.github.bean.app.WebDeeplinkBean;
import com.github.bean.database.DataBaseManager;
import com.github.bean.database.table.ReadHistory;
import com.pelvavo.fiction.R;
import com.pelvavo.pv.presenter.DeepLinkPresenter;
import com.pelvavo.pv.presenter.FBTrackPresenter;
import com.pelvavo.reader.reading.ReadActivity;
import com.pelvavo.sensors.SensorsConfig;
import com.tencent.common.util.ActivityUtils;

import config.AppConfig;

import core.DecryptUtils;
import core.LaunchReporter;

import event.UploadFlyerEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import launch.LaunchState;

import logging.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import router.Router;

import tools.BookIdUtils;
import tools.RetryScheduler;

import track.AttributionTracker;

/**
 * Web对接deepLinkUrl
 */

public class DeepLinkManager {

    /**
     * Eager singleton. Construction runs init, so loading the class registers with EventBus and
     * reads preferences.
     */
    private static final DeepLinkManager instance = new DeepLinkManager();
    private DeepLinkPresenter presenter;
    /**
     * Pending deep link shared by every source; a later source overwrites it. It becomes null only
     * after a successful launch, when its book is marked read, or when a rebuild from a cached
     * string fails.
     */
    private Uri uri;
    /**
     * In-memory copy of what updateFromWebDeeplinkFlag also writes to the is_from_deeplink
     * preference; it holds only for this process.
     */
    private boolean webDeeplinkFlag; // 是否是deepLink
    /**
     * Ids of books confirmed as read, loaded in init from deeplink_books and saved back as a
     * joined string. The Facebook SDK and both referrer paths skip any id listed here.
     */
    private List<String> readBookIds = new ArrayList<>();
    /**
     * Where uri came from, as assigned in this class: 1 web deeplink (intent or clipboard), 2
     * server identify, 3 Facebook SDK deferred link, 4 other intent link, 5 Google Play referrer,
     * 6 Facebook provider referrer, and 0 for none. It is saved next to the uri under
     * deep_link_source so a cached link keeps its source.
     */
    private int openSource = 0;
    /**
     * Book the reader showed when startReadActivityFromRouter replaced it; openDeeplinkOnResume
     * reopens it only when no uri is pending.
     */
    private String lastReadBookId;
    /**
     * Activity是否Resume，用于起阅读Activity时
     */
    private boolean isResumed = false;
    /**
     * Counts failed or empty lookups across the Google referrer, Facebook provider and Facebook
     * SDK paths. checkUserIdentify needs at least 2, and a successful lookup resets it to 0.
     */
    private int installReferrerRetryCount = 0;
    /**
     * Taken from the cookie_id query parameter of the last decoded web deeplink, so it is null
     * when that parameter is absent.
     */
    private String cookieId = "";
    /**
     * Computed once in init, so it stays the same for the rest of the process even if a week
     * passes meanwhile.
     */
    private boolean overAWeekSinceFirstEnter;
    /**
     * Set before the first identify attempt so checkUserIdentify schedules it only once per
     * process; later attempts are scheduled from userIdentify itself.
     */
    private boolean isReferrerRequested;
    /**
     * Set by markLaunching whether or not the reader really opened.
     */
    private boolean hasLaunchedRead = false;

    private DeepLinkManager() {
        init();
    }

    /**
     * 根据接口返回的WebDeeplinkBean，通过反射构建Uri
     */
    private void buildUriFromBean(WebDeeplinkBean webDeeplinkBean) {
        // Builds a query string from each declared field with a name longer than one character,
        // reading the value through its get+CapitalisedName getter. Example: fields book = "12"
        // and sub_code = 0 give DEEPLINK_HOST +
        // "deeplink?deep_link_value=book=12&sub_code=0&package=" + the app package, which
        // decodeUri later turns into readable book and package parameters. A missing getter
        // throws, and the catch then leaves the previous uri in place.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.DEEPLINK_HOST).append("deeplink?deep_link_value=");
            // 反射字段
            Field[] fields = webDeeplinkBean.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                // 获取字段名
                String fieldName = field.getName();
                if (fieldName.length() > 1) {
                    sb.append(fieldName);
                    // Locale.ENGLISH keeps the capitalised getter name the same on every device
                    // locale; for example, a Turkish locale would otherwise upper-case i to a
                    // dotted capital.
                    String str = fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + fieldName.substring(1);
                    Method method = webDeeplinkBean.getClass().getDeclaredMethod("get" + str);
                    Object value = method.invoke(webDeeplinkBean);
                    sb.append("=").append(value).append("&");
                }
            }
            String builtUri = sb.append("package=").append(AppUtils.getPackageName()).toString();
            if (!TextUtils.isEmpty(builtUri) && builtUri.endsWith("&")) {
                builtUri = builtUri.substring(0, builtUri.length() - 1);
            }
            uri = Uri.parse(builtUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gate for the server identify fallback. It returns when user_identity_flag is false (cleared
     * after a successful identify), when the link is a web deeplink (openSource 1), or when fewer
     * than 2 lookups have failed. Example: the Google referrer decrypts to nothing (count 1), then
     * the Facebook provider is missing (count 2), so attempt 0 is scheduled.
     */
    private void checkUserIdentify() {
        Logger.log("deeplink", "getUserIdentifyInfo--openSourceInt-->" + openSource);
        Logger.log("deeplink", "getUserIdentifyInfo--installRefererFetchFlag-->" + installReferrerRetryCount);
        if (!PrefUtils.getBoolean("user_identity_flag", true)) {
            return;
        }
        if (openSource == 1) {
            return;
        }
        if (installReferrerRetryCount < 2) {
            return;
        }
        if (!isReferrerRequested) {
            isReferrerRequested = true;
            scheduleUserIdentify(0);
        }
    }

    /**
     * Unwraps a web deeplink whose real parameters follow deep_link_value=, then URL-decodes it.
     * Example: "HOST/deeplink?deep_link_value=book=12&package=p" becomes
     * "HOST/deeplink?book=12&package=p", so getQueryParameter("book") returns "12". It returns
     * null for null input and for any exception.
     */
    public Uri decodeUri(Uri originUri) {
        if (originUri == null) {
            return null;
        }
        Uri uri = null;
        try {
            String urlStr = originUri.toString();
            // 1.先去掉Deeplink的前缀。
            String urlPrefix = "deep_link_value=";
            // replace removes every occurrence of the prefix, not only the first.
            urlStr = urlStr.replace(urlPrefix, "");
            // 2.解决%没有编码的问题。
            String newUrlStr = urlStr.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            // 3. 解决+没有编码的问题。
            newUrlStr = newUrlStr.replaceAll("\\+", "%2B");
            // 4. 解码。
            newUrlStr = java.net.URLDecoder.decode(newUrlStr, "UTF-8");
            uri = Uri.parse(newUrlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Must run before any other method, because it loads readBookIds and fixes the one-week flag
     * used by shouldSkipAppLinkFetch.
     */
    private void init() {
        EventBusUtils.register(this);
        presenter = new DeepLinkPresenter();
        readBookIds = StringUtils.splitToList(PrefUtils.getString("deeplink_books", ""));
        // 记录首次进入时间，判断是否已超过7天
        long firstEnterTimestamp = PrefUtils.getLong("first_enter_timestamp", 0L);
        // The first launch stores the current time and counts as within the week.
        if (firstEnterTimestamp == 0L) {
            PrefUtils.putLong("first_enter_timestamp", System.currentTimeMillis());
            overAWeekSinceFirstEnter = false;
        } else {
            // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int. Because of abs, a stored
            // time more than a week in the future also counts as over a week.
            overAWeekSinceFirstEnter = Math.abs(System.currentTimeMillis() - firstEnterTimestamp) > 7 * 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Sets uri from the launch link, with source 1 if it passes isWebDeeplinkUrl and 4 otherwise.
     * Without a launch link it restores the link and source that tryOpenDeepLinkUri saved, so a
     * book that was launched but never marked read is tried again. If both are empty, uri is left
     * as it is.
     */
    private void initAppLinkData(String appLinkUrl) {
        if (!TextUtils.isEmpty(appLinkUrl)) {
            uri = Uri.parse(appLinkUrl);
            openSource = isWebDeeplinkUrl(appLinkUrl) ? 1 : 4;
            Logger.log("deeplink", "initAppLinkData-->intent, ", uri.toString());
        } else {
            String deepLinkUri = PrefUtils.getString("deep_link_uri", "");
            if (!TextUtils.isEmpty(deepLinkUri)) {
                uri = Uri.parse(deepLinkUri);
                openSource = PrefUtils.getInt("deep_link_source", 0);
                Logger.log("deeplink", "initAppLinkData-->Preferences, ", deepLinkUri);
            }
        }
    }

    /**
     * 是否已读过书，防止重复打开Deeplink
     */
    private boolean hasReadBook(String bookId) {
        // Scans a copy of the database read history for an exact comBookId match. Only the
        // Facebook provider path checks history this way.
        List<ReadHistory> readHistoryList = new ArrayList<>(DataBaseManager.getInstance().getReadHistory());
        if (readHistoryList.size() == 0) {
            return false;
        }
        for (ReadHistory bean : readHistoryList) {
            if (bean.comBookId.equals(bookId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain substring test on the whole uri string, so id "12" also counts as contained in a uri
     * holding "123".
     */
    private boolean isUriContainsBook(String bookId) {
        if (uri == null || TextUtils.isEmpty(bookId)) {
            return false;
        }
        if (uri.toString().contains(bookId)) {
            return true;
        }
        return false;
    }

    private boolean isWebDeeplink() {
        if (uri == null) {
            return false;
        }
        return isWebDeeplinkUrl(uri.toString());
    }

    /**
     * Both lookups return at once when has_fetch_install_referrer is already set.
     */
    private void fetchInstallReferrers() {
        fetchGoogleInstallReferrer(0);
        fetchFacebookInstallReferrer();
    }

    /**
     * Uses clipboard text only if it passes isWebDeeplinkUrl: all three utm id markers plus a
     * package parameter equal to this app's package. Otherwise it returns null.
     */
    private Uri parseClipBoard() {
        String clipText = StringUtils.getClipboardText();
        Logger.log("deeplink", "clipText===>" + clipText);
        if (clipText != null && isWebDeeplinkUrl(clipText)) {
            if (AppConfig.DEBUG) {
                Logger.log("deeplink", "clipText", clipText);
            }
            return Uri.parse(clipText);
        } else {
            Logger.log("deeplink", "parseClipBoard===>isNotWebDeeplink");
        }
        return null;
    }

    // 解密Google和Facebook的Referrer
    private String decryptReferrer(String referrerContent) {
        // Parses everything from the first "{" as an InstallReferrerBean and decrypts its source
        // data with that nonce and the referrer_key string resource. Example:
        // "utm_source=x&utm_content={...}" is parsed from "{...}". It returns null when there is
        // no "{" or when no bean with a source is parsed.
        String decryptJson = null;
        if (referrerContent.contains("{")) {
            InstallReferrerBean installReferrerBean = JsonUtils.fromJson(referrerContent.substring(referrerContent.indexOf("{")), InstallReferrerBean.class);
            if (installReferrerBean != null && installReferrerBean.getSource() != null) {
                String nonce = installReferrerBean.getSource().getNonce();
                decryptJson = DecryptUtils.decrypt(installReferrerBean.getSource().getData(), AppUtils.getString(R.string.referrer_key), nonce);
            }
        }
        return decryptJson;
    }

    /**
     * Decrypts the provider referrer, reports it, and pulls a book id from it. A found id sets
     * has_fetch_install_referrer, which stops both referrer fetches on later launches. The book
     * opens as source 6 unless it is in readBookIds, already in the pending uri, or in read
     * history. An empty decryption returns here without counting a failure.
     */
    private void parseFacebookInstallReferrer(String referrerContent) {
        try {
            Logger.log("deeplink", "parseFacebookInstallReferrer-->content : " + referrerContent);
            String result = decryptReferrer(referrerContent);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            Logger.log("deeplink", "parseFacebookInstallReferrer-->decrypt, " + result);
            InstallReferrerBean.ReferrerBean referrerBean = JsonUtils.fromJson(result, InstallReferrerBean.ReferrerBean.class);
            saveReferrerSource(referrerContent, referrerBean);
            String bookId = parseCampaignBookId(result);
            Logger.log("deeplink", "parseFacebookInstallReferrer-->bookId, " + bookId);
            if (!TextUtils.isEmpty(bookId)) {
                PrefUtils.putBoolean("has_fetch_install_referrer", true);
                if (!readBookIds.contains(bookId)
                        && !isUriContainsBook(bookId)
                        && !hasReadBook(bookId)) {
                    uri = Uri.parse(buildReadUrl(bookId));
                    openSource = 6;
                    openPendingDeepLink();
                }
            }
        } catch (Throwable throwable) {
            Logger.log("deeplink", throwable);
        }
    }

    /**
     * Same flow as the Facebook variant but opens as source 5. It counts an empty decryption as a
     * failed lookup, which can trigger checkUserIdentify. It resets the failure count after a
     * successful decryption and skips the read-history check.
     */
    private void parseGoogleInstallReferrer(String referrerContent) {
        try {
            Logger.log("deeplink", "parseGoogleInstallReferrer-->content : " + referrerContent);
            String result = decryptReferrer(referrerContent);
            if (TextUtils.isEmpty(result)) {
                Logger.log("deeplink", "parseDecryptJson--->empty");
                installReferrerRetryCount++;
                checkUserIdentify();
                return;
            }
            Logger.log("deeplink", "parseGoogleInstallReferrer-->decrypt, " + result);
            InstallReferrerBean.ReferrerBean referrerBean = JsonUtils.fromJson(result, InstallReferrerBean.ReferrerBean.class);
            saveReferrerSource(referrerContent, referrerBean);
            installReferrerRetryCount = 0;
            String bookId = parseCampaignBookId(result);
            Logger.log("deeplink", "parseGoogleInstallReferrer-->bookId, " + bookId);
            if (!TextUtils.isEmpty(bookId)) {
                PrefUtils.putBoolean("has_fetch_install_referrer", true);
                if (!readBookIds.contains(bookId) && !isUriContainsBook(bookId)) {
                    uri = Uri.parse(buildReadUrl(bookId));
                    openSource = 5;
                    openPendingDeepLink();
                }
            }
        } catch (Throwable throwable) {
            Logger.log("deeplink", throwable);
        }
    }

    /**
     * Takes the campaign id from the value of the first &-separated parameter. Example:
     * "utm_source=abc&utm_content={...}" gives "abc". A first parameter without "=" is kept whole,
     * and "a=b=c" gives "b".
     */
    private void saveReferrerSource(String referrerContent, InstallReferrerBean.ReferrerBean referrerBean) {
        try {
            String campaignId = "";
            String[] params = referrerContent.split("&");
            if (params.length > 0) {
                campaignId = params[0];
            }
            if (!TextUtils.isEmpty(campaignId) && campaignId.contains("=") && campaignId.split("=").length > 1) {
                campaignId = campaignId.split("=")[1];
            }
            SensorsConfig.INSTANCE.trackInstallReferrer(referrerBean, campaignId);
        } catch (Throwable throwable) {
            Logger.log("deeplink", throwable);
        }
    }

    /**
     * Central opener; it does nothing until an Activity has resumed or while no uri is pending.
     * For web deeplinks the book, pixel_id and cookie_id come from the decoded query, and the
     * visit is recorded. Other links use the last path segment, so buildReadUrl("123") gives
     * "123".
     */
    private void tryOpenDeepLinkUri(Activity activity) {
        if (!isResumed || uri == null) {
            return;
        }
        Logger.log("deeplink", "tryOpenDeepLinkUri: " + uri.toString());
        String bookId = "";
        if (isWebDeeplink()) {
            Logger.log("deeplink", "isWebDeeplink");
            try {
                // If decodeUri returns null, the next line throws and the catch below absorbs it;
                // bookId stays empty and the method returns further down.
                Uri tempUri = decodeUri(uri);
                Logger.log("deeplink", "tempUri===>" + tempUri);
                String deeplinkBookId = tempUri.getQueryParameter("book");
                String pixId = tempUri.getQueryParameter("pixel_id");
                cookieId = tempUri.getQueryParameter("cookie_id");
                if (!TextUtils.isEmpty(pixId)) {
                    PrefUtils.putString("pixel_id", pixId);
                }
                Logger.log("deeplink", "deeplinkBookId===>" + deeplinkBookId);
                if (!TextUtils.isEmpty(deeplinkBookId)) {
                    bookId = deeplinkBookId;
                }
                updateFromWebDeeplinkFlag(true);
                PrefUtils.putString("web_deep_link_uri", uri.toString());
                presenter.recordWebAdSource();
                new FBTrackPresenter().reportUserInfo();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bookId = uri.getLastPathSegment();
            updateFromWebDeeplinkFlag(false);
        }
        Logger.log("deeplink", "deeplink-bookId: " + bookId);
        if (TextUtils.isEmpty(bookId)) {
            Logger.log("deeplink", "tryOpenDeepLinkUri--> bookId is empty. ");
            return;
        }
        if (AppUtils.isReadingBook(bookId)) {
            Logger.log("deeplink", "tryOpenDeepLinkUri--> is reading book: " + bookId);
            return;
        }
        if (!BookIdUtils.isValidBookId(bookId)) {
            Logger.log("deeplink", "tryOpenDeepLinkUri--> bookId is invalid -->" + bookId);
            return;
        }
        // Saved before launching so initAppLinkData can replay the link on a later launch unless
        // setBookReallyHaveRead or clearDeepLinkForBook clears it.
        PrefUtils.putString("deep_link_uri", uri.toString());
        PrefUtils.putInt("deep_link_source", openSource);
        final boolean launched = openReadActivity(activity, bookId);
        // Runs whether or not the reader started, so launch reporting happens once the open
        // decision is made.
        markLaunching();
        if (launched) {
            Logger.log("deeplink", "tryOpenDeepLinkUri-->success, uri : " + uri.toString());
            recordBookOpened(uri, openSource, bookId);
            uri = null;
            openSource = 0;
        } else {
            Logger.log("deeplink", "tryOpenDeepLinkUri-->fail, uri : " + uri.toString());
        }
    }

    /**
     * Returns false without launching while the reader is already running. Ids get a "1U" prefix
     * unless they start with 1U or 1u, so "123" becomes "1U123". A null activity falls back to the
     * top Activity, and it returns false if none exists or the start throws.
     */
    private boolean openReadActivity(Activity activity, String bookId) {
        if (AppUtils.isReadActivityRunning()) {
            return false;
        }
        if (!bookId.startsWith("1U") && !bookId.startsWith("1u")) {
            bookId = "1U" + bookId;
        }
        try {
            if (activity == null) {
                Activity topActivity = ActivityUtils.getTopActivity();
                if (topActivity != null) {
                    ReadActivity.start(topActivity, bookId);
                    return true;
                }
            } else {
                ReadActivity.start(activity, bookId);
                return true;
            }
        } catch (Throwable tr) {
            Logger.log("deeplink", tr);
        }
        return false;
    }

    /**
     * When the flag is false and the current uri contains ad_id, campaign_id and
     * campaign_group_id, the saved web_deep_link_uri is cleared.
     */
    private void updateFromWebDeeplinkFlag(boolean isFrom) {
        webDeeplinkFlag = isFrom;
        PrefUtils.putBoolean("is_from_deeplink", isFrom);
        if (!isFrom) {
            if (uri != null && uri.toString().contains("ad_id") && uri.toString().contains("campaign_id") && uri.toString().contains("campaign_group_id")) {
                PrefUtils.putString("web_deep_link_uri", "");
            }
        }
        Logger.log("deeplink", "DeepLinkingManager-->updateFromWebDeeplinkFlag-->" + uri);
    }

    /**
     * Resets the Sensors source to the deeplink label and sends the open to AttributionTracker and
     * Sensors with the channel fixed to Facebook. It then tells the server the user came from type
     * 1 with this book. Only Sensors receives source.
     */
    private void reportBookOpened(String uri, int source, String bookId) {
        SensorsConfig sensors = SensorsConfig.INSTANCE;
        sensors.updateSource("", "", -1, AppUtils.getString(R.string.adjust_from_deeplink));
        AttributionTracker.getInstance().trackOpen(uri, "Facebook", bookId, "", "");
        sensors.trackDeepLinkOpen(uri, "facebook", bookId, "book", source);
        presenter.updateUserFromType(1, bookId);
    }

    /**
     * True more than a week after first launch, or once a non-empty adId preference exists.
     * onAppLaunch then skips all lookups but still keeps the link set by initAppLinkData.
     */
    public boolean shouldSkipAppLinkFetch() {
        if (overAWeekSinceFirstEnter) {
            Logger.debug("fetchAppLinkData--> Beyond a week.");
            return true;
        }
        String adId = PrefUtils.getString("adId", "");
        if (!TextUtils.isEmpty(adId)) {
            Logger.debug("fetchAppLinkData--> ad_id exists. ");
            return true;
        }
        return false;
    }

    private void markLaunching() {
        hasLaunchedRead = true;
        LaunchReporter.getInstance().report(LaunchState.getInstance().getState());
    }

    /**
     * Looks up the saved link, preferring deep_link_uri over web_deep_link_uri. If the link names
     * the book, the deep_link_uri cache is cleared so it is not replayed. Otherwise, when nothing
     * is pending, it restores that saved link into uri so another unread book can still open.
     */
    private void clearDeepLinkForBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Logger.log("deeplink", "DeepLink clear SP book : " + bookId);
        String deepLinkOldUri = PrefUtils.getString("deep_link_uri", "");
        if (TextUtils.isEmpty(deepLinkOldUri)) {
            deepLinkOldUri = PrefUtils.getString("web_deep_link_uri", "");
        }
        if (!TextUtils.isEmpty(deepLinkOldUri)) {
            if (deepLinkOldUri.contains(bookId)) {
                PrefUtils.putString("deep_link_uri", "");
                PrefUtils.putInt("deep_link_source", 0);
            } else if (uri == null) { // uri为空时，用缓存重新构建uri
                uri = Uri.parse(deepLinkOldUri);
                openSource = PrefUtils.getInt("deep_link_source", 0);
                Logger.log("deeplink", "DeepLink clear-->rebuild uri : " + deepLinkOldUri);
            }
        }
    }

    /**
     * 1. 剪切板，WebDeeplink
     * 2. Facebook SDK，InstallReferer
     */
    private void fetchAppLinkData() {
        // 1. 剪切板
        if (uri == null) {
            // The clipboard is tried only when no link is pending. A hit is marked source 1, sets
            // user_identity_flag, and stops here without any referrer lookups.
            uri = parseClipBoard();
            if (uri != null) {
                openSource = 1;
                PrefUtils.putBoolean("user_identity_flag", true);
                return;
            }
        }

        // 2. Facebook和InstallReferrer
        if (uri == null) {
            // The Facebook SDK lookup starts now, and both referrer lookups run 2 s later on the
            // main handler.
            fetchFacebookSdk();
            AppUtils.getMainHandler().postDelayed(this::fetchInstallReferrers, 2000);
        } else {
            // A pending link from the intent or cache still gets referrer lookups, except web (1)
            // and server (2) links.
            if (openSource != 1 && openSource != 2) {
                fetchGoogleInstallReferrer(0);
                fetchFacebookInstallReferrer();
            }
        }
    }

    /**
     * Fetch InstallReferrer from Facebook provider.
     */
    private void fetchFacebookInstallReferrer() {
        // Queries the install-referrer content provider for this app's Facebook app id. A missing
        // provider, an empty cursor, or empty decoded text each count as a failed lookup. An empty
        // raw referrer returns without counting. The failure count is reset after parsing even if
        // no book id was found, and the cursor is closed in finally.
        if (PrefUtils.getBoolean("has_fetch_install_referrer", false)) {
            Logger.log("deeplink", "fetchFacebookInstallReferer--> has fetched referer and return. ");
            return;
        }
        Logger.log("deeplink", "fetchFacebookInstallReferer");
        Cursor cursor = null;
        Context context = AppUtils.getContext();
        String appId = AppUtils.getString(R.string.facebook_app_id);
        try {
            String[] projection = {"install_referrer", "is_ct", "actual_timestamp"};
            ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0);
            if (providerInfo == null) {
                Logger.log("deeplink", "fetchFacebookInstallReferer-->resolveContentProvider fail. ");
                installReferrerRetryCount++;
                checkUserIdentify();
                return;
            }
            // This local uri shadows the field, so the pending link is untouched here.
            Uri uri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + appId);
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.log("deeplink", "fetchFacebookInstallReferer-->cursor isEmpty. ");
                installReferrerRetryCount++;
                checkUserIdentify();
                return;
            }

            // getColumnIndex gives -1 for a missing column; the read then throws and is logged by
            // the catch.
            String installReferrer = cursor.getString(cursor.getColumnIndex("install_referrer"));
            long actualTimestamp = cursor.getLong(cursor.getColumnIndex("actual_timestamp"));
            int isCT = cursor.getInt(cursor.getColumnIndex("is_ct"));

            Logger.log("deeplink", "fetchFacebookInstallReferer-->installReferrer, ", installReferrer);
            Logger.log("deeplink", "fetchFacebookInstallReferer-->actualTimestamp, ", actualTimestamp);
            Logger.log("deeplink", "fetchFacebookInstallReferer-->isCT, ", isCT);

            if (TextUtils.isEmpty(installReferrer)) {
                Logger.log("deeplink", "fetchFacebookInstallReferer-->content isEmpty. ");
                return;
            }
            String content = java.net.URLDecoder.decode(installReferrer, "Utf-8");
            if (TextUtils.isEmpty(content)) {
                Logger.log("deeplink", "fetchFacebookInstallReferer-->content isEmpty. ");
                installReferrerRetryCount++;
                checkUserIdentify();
                return;
            }
            parseFacebookInstallReferrer(content);
            installReferrerRetryCount = 0;
        } catch (Exception e) {
            Logger.log("deeplink", e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private void fetchFacebookSdk() {
        Logger.log("deeplink", "fetchFacebookSdk");
        // The SDK is fully initialised before the deferred fetch asks it for data.
        FacebookSdk.fullyInitialize();
        AppLinkData.fetchDeferredAppLinkData(AppUtils.getContext(), AppUtils.getString(R.string.facebook_app_id), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
                // A null result or target counts as a failed lookup. The logging below sits in its
                // own try because the bundle or data it prints may be null.
                if (appLinkData == null || appLinkData.getTargetUri() == null) {
                    Logger.log("deeplink", "fetchFacebookSdk-->appLinkData is Empty. ");
                    installReferrerRetryCount++;
                    checkUserIdentify();
                    return;
                }
                try {
                    Logger.log("deeplink", "fetchFacebookSdk-->targetUri, " + appLinkData.getTargetUri());
                    Logger.log("deeplink", "fetchFacebookSdk-->argumentBundle, " + appLinkData.getArgumentBundle().toString());
                    Logger.log("deeplink", "fetchFacebookSdk-->appLinkData, " + appLinkData.getAppLinkData().toString());
                    Logger.log("deeplink", "fetchFacebookSdk-->ref, " + appLinkData.getRef());
                } catch (Throwable throwable) {
                    Logger.log("deeplink", throwable);
                }
                Uri targetUri = appLinkData.getTargetUri();
                String bookId = targetUri == null ? "" : targetUri.getLastPathSegment();
                // The target opens as source 3, overwriting any pending uri, unless its last path
                // segment is already in readBookIds.
                if (!readBookIds.contains(bookId)) {
                    uri = targetUri;
                    openSource = 3;
                    openPendingDeepLink();
                }

                if (targetUri != null) {
                    installReferrerRetryCount = 0;
                }
            }
        });
    }

    /**
     * 获取Google Play的InstallReferrer，服务断开时最多重试3次
     *
     * @param retryCount 已重试次数
     */
    private void fetchGoogleInstallReferrer(final int retryCount) {
        // Skipped once has_fetch_install_referrer is set. Each call builds a new client and ends
        // its connection after any setup result. An empty referrer on the OK path returns without
        // counting a failure, while a non-OK code counts one. A disconnect retries with retryCount
        // 1, 2 and 3, so there are at most four connections.
        if (PrefUtils.getBoolean("has_fetch_install_referrer", false)) {
            Logger.log("deeplink", "fetchGoogleInstallReferer--> has fetched referer and return. ");
            return;
        }
        Logger.log("deeplink", "fetchGoogleInstallReferer");
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(AppUtils.getContext()).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Logger.log("deeplink", "fetchGoogleInstallReferer-->onInstallReferrerSetupFinished, code: " + responseCode);
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = client.getInstallReferrer();
                            if (response == null) {
                                Logger.log("deeplink", "fetchGoogleInstallReferer-->referrerDetail isEmpty. ");
                                return;
                            }
                            String installReferrer = response.getInstallReferrer();
                            if (TextUtils.isEmpty(installReferrer)) {
                                Logger.log("deeplink", "fetchGoogleInstallReferer-->installReferrer isEmpty. ");
                                return;
                            }

                            String content = java.net.URLDecoder.decode(installReferrer, "Utf-8");
                            if (TextUtils.isEmpty(content)) {
                                Logger.log("deeplink", "fetchGoogleInstallReferer-->content isEmpty. ");
                                return;
                            }
                            parseGoogleInstallReferrer(content);
                        } catch (Throwable throwable) {
                            Logger.log("deeplink", throwable);
                        } finally {
                            client.endConnection();
                        }
                        break;
                    default:
                        client.endConnection();
                        installReferrerRetryCount++;
                        checkUserIdentify();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                if (retryCount < 3) {
                    fetchGoogleInstallReferrer(retryCount + 1);
                }
            }
        });
    }

    /**
     * Tries campaign_group_name first, then adgroup_name, each passed through
     * BookIdUtils.parseBookId. It returns "" for null json or unparsable JSON.
     */
    private String parseCampaignBookId(String json) {
        if (json == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String campaignBookId = jsonObject.optString("campaign_group_name", "");
            campaignBookId = BookIdUtils.parseBookId(campaignBookId);
            if (TextUtils.isEmpty(campaignBookId)) {
                campaignBookId = jsonObject.optString("adgroup_name", "");
                campaignBookId = BookIdUtils.parseBookId(campaignBookId);
            }
            return campaignBookId;
        } catch (Throwable throwable) {
            Logger.log("deeplink", throwable);
        }
        return "";
    }

    /**
     * Returns "" for an opaque decoded URI or a failed decode, and returns null when the book
     * parameter is absent.
     */
    public String getBookIdFromUri(Uri originUri) {
        Uri uri = decodeUri(originUri);
        if (uri != null && !uri.isOpaque()) {
            return uri.getQueryParameter("book");
        }
        return "";
    }

    /**
     * Sets up the pending link and cached user type first; lookups are skipped past a week or once
     * an ad id exists. Opening happens later in openDeeplinkOnResume.
     */
    public void onAppLaunch(String appLinkUrl) {
        initAppLinkData(appLinkUrl);
        presenter.checkUserFromTypeCache();
        if (shouldSkipAppLinkFetch()) {
            return;
        }
        fetchAppLinkData();
    }

    /**
     * @param activity AppLink在此处触发
     */
    public void openDeeplinkOnResume(Activity activity) {
        // Nothing in this class resets isResumed to false, so after the first resume later async
        // sources open books immediately.
        isResumed = true;
        if (uri != null) {
            tryOpenDeepLinkUri(activity);
        } else if (!TextUtils.isEmpty(lastReadBookId)) {
            Logger.log("deeplink", "postOpenDeeplink--> lastReadBookId: " + lastReadBookId);
            boolean launched = openReadActivity(activity, lastReadBookId);
            markLaunching();
            if (launched) {
                lastReadBookId = null;
            }
        } else {
            // With nothing pending, it checks again after 2 s in case the async lookups have
            // filled uri by then.
            AppUtils.getMainHandler().postDelayed(this::openPendingDeepLink, 2000);
        }

        if (AppConfig.TRACK_HOOK_ENABLED) {
            onTrackHook();
        }
    }

    /**
     * Ignored when uri is null; otherwise the report uses uri.toString() with fromType as the
     * source.
     */
    public void recordBookOpened(Uri uri, int fromType, String bookId) {
        if (uri == null) {
            Logger.log("deeplink", "setBookOpened--> uri is null. ");
            return;
        }
        Logger.log("deeplink", "setBookOpened-->" + uri);
        Logger.log("deeplink", "setBookOpened--bookId-->" + bookId);
        reportBookOpened(uri.toString(), fromType, bookId);
    }

    /**
     * Ignored while the app is in the background. Ids are appended without a duplicate check.
     */
    public void setBookReallyHaveRead(String bookId) {
        if (AppUtils.isAppInBackground()) {
            Logger.log("deeplink", "setBookReallyHaveRead-->false. App is on Background. ");
            return;
        }
        Logger.log("deeplink", "setBookReallyHaveRead-->true.");
        readBookIds.add(bookId);
        PrefUtils.putString("deeplink_books", StringUtils.joinList(readBookIds));
        if (isUriContainsBook(bookId)) {
            // Cleared before clearDeepLinkForBook so its uri == null branch can restore another
            // saved link.
            uri = null;
            openSource = 0;
        }

        clearDeepLinkForBook(bookId);
        // Emptying the clipboard stops parseClipBoard from finding the same link again.
        StringUtils.setClipboardText("");
    }

    private void onTrackHook() {
    }

    /**
     * Returns if this book is already being read. If the reader shows another book, that book is
     * remembered for the next resume. appLink 1 or 2 marks a web deeplink. The book starts
     * directly, without the 1U prefix or the running check of openReadActivity.
     */
    public void startReadActivityFromRouter(Activity activity, Uri uri, String bookId, int appLink) {
        if (AppUtils.isReadingBook(bookId)) {
            return;
        }
        if (AppUtils.isReadActivityRunning()) {
            lastReadBookId = AppUtils.getReadingBookId();
            Logger.log("deeplink", "startReadActivityFromRouter-->bookId: " + bookId + ", get lastReadBookId: " + lastReadBookId);
        }
        if (appLink == 1 || appLink == 2) {
            updateFromWebDeeplinkFlag(true);
        } else {
            updateFromWebDeeplinkFlag(false);
        }
        ReadActivity.start(activity, bookId);
        recordBookOpened(uri, appLink, bookId);
    }

    /**
     * 是否是Web Deeplink
     */
    public boolean isWebDeeplinkUrl(String urlStr) {
        // Needs all three utm id markers, then a decoded package parameter equal to this app's
        // package. Example:
        // "...deep_link_value=utm_ad_id=1&utm_adset_id=2&utm_campaign_id=3&package=P" passes only
        // when P is this app's package.
        if (urlStr.contains("utm_ad_id")
                && urlStr.contains("utm_adset_id")
                && urlStr.contains("utm_campaign_id")) {
            Uri uri = decodeUri(Uri.parse(urlStr));
            String packageName = "";
            if (uri != null && !uri.isOpaque()) {
                packageName = uri.getQueryParameter("package");
            }
            return TextUtils.equals(packageName, AppUtils.getPackageName());
        } else {
            return false;
        }
    }

    /**
     * A null activity makes openReadActivity use the top Activity.
     */
    private void openPendingDeepLink() {
        tryOpenDeepLinkUri(null);
    }

    public String getCookieId() {
        return cookieId;
    }

    public Uri getUri() {
        return uri;
    }

    public static DeepLinkManager getInstance() {
        return instance;
    }

    public boolean isFromWebDeeplink() {
        return webDeeplinkFlag;
    }

    public boolean isReadLaunched() {
        return hasLaunchedRead;
    }

    /**
     * True for the in-memory flag, a source-1 link, or a persisted is_from_deeplink flag left by
     * an earlier process.
     */
    public boolean isFromDeeplink() {
        return webDeeplinkFlag || openSource == 1 || PrefUtils.getBoolean("is_from_deeplink", false);
    }

    /**
     * EventBus delivers this on the main thread; the event's source is forwarded for ad-source
     * recording.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadFlyerEvent uploadFlyerEvent) {
        if (uploadFlyerEvent == null) {
            return;
        }
        presenter.recordAdSource(uploadFlyerEvent.source);
    }

    /**
     * The "read/" path is what tryOpenDeepLinkUri reads back through getLastPathSegment.
     */
    private String buildReadUrl(String bookId) {
        return Router.baseUri + "read/" + bookId;
    }

    private void userIdentify(int retryCount) {
        this.presenter.userIdentify(new HttpCallback<WebDeeplinkBean>() {
            // Retries while retryCount + 1 < 3: attempt 0 schedules 1, 1 schedules 2, and 2 gives
            // up, for three attempts in all. Giving up sets install_from_google_play and reports
            // the launch.
            @Override
            public void onFailure(ApiException apiException) {
                super.onFailure(apiException);
                Logger.log("deeplink", "launch/open--fail-->" + apiException.getErrorMessage());
                if (retryCount + 1 < 3) {
                    scheduleUserIdentify(retryCount + 1);
                } else {
                    PrefUtils.putBoolean("install_from_google_play", true);
                    markLaunching();
                }
            }

            // Only sub_code 0 is used: the bean becomes a source-2 uri, an open is tried, and
            // user_identity_flag is cleared so later launches skip identify. Any other code sets
            // install_from_google_play and reports the launch.
            @Override
            public void onSuccess(HttpResult result, WebDeeplinkBean deeplinkBean) {
                Logger.log("deeplink", "launch/open--success-->" + deeplinkBean.toString());
                if (deeplinkBean.getSub_code() == 0) {
                    installReferrerRetryCount = 0;
                    openSource = 2;
                    // If building fails, the previous uri stays, and openPendingDeepLink does
                    // nothing when that is null.
                    buildUriFromBean(deeplinkBean);
                    openPendingDeepLink();

                    presenter.userIdentifyConfirm();
                    PrefUtils.putBoolean("user_identity_flag", false);
                } else {
                    PrefUtils.putBoolean("install_from_google_play", true);
                    markLaunching();
                }
            }
        });
    }

    /**
     * RetryScheduler gets the attempt number together with the task, so it can choose the delay
     * for each attempt.
     */
    private void scheduleUserIdentify(final int retryCount) {
        RetryScheduler.schedule(retryCount,
                () -> userIdentify(retryCount));
    }

    /**
     * Same flag that shouldSkipAppLinkFetch checks first.
     */
    public boolean isOverAWeek() {
        return overAWeekSinceFirstEnter;
    }
}
