package com.github.bean.qianbao;

import com.github.bean.zhifu.ZhifuBean;

import java.util.List;

/** A way to pay (Google Play, PayPal ...) and the amounts it sells. */
public class RechargePlatformBean {
    private int code;
    private String platform;
    private String payment;
    private int checked;
    /** 1 when the payment goes through the store's billing client, else through a web page. */
    private int sdk;
    private List<ZhifuBean> rules_info;

    public static RechargePlatformBean createGooglePlatform() {
        RechargePlatformBean google = new RechargePlatformBean();
        google.code = 1;
        google.platform = "google pay";
        google.payment = "google";
        google.sdk = 1;
        return google;
    }

    public static boolean useSdk(RechargePlatformBean platform) {
        return platform != null && platform.sdk == 1;
    }

    public int getCode() {
        return code;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPayment() {
        return payment;
    }

    public int getChecked() {
        return checked;
    }

    public List<ZhifuBean> getRules_info() {
        return rules_info;
    }
}
