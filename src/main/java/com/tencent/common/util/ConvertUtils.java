/*
 * Converts dp values to pixels by delegating to AppUtils.dp.
 */
package com.tencent.common.util;

import com.fiction.baselibrary.util.AppUtils;

public class ConvertUtils {

    public static int dp2px(float dp) {
        return AppUtils.dp(dp);
    }
}
