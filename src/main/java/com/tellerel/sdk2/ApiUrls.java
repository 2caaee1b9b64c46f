package com.tellerel.sdk2;

/**
 * Addresses of the SDK server. baseUrl is the setting that points the SDK at its server; each
 * path is appended to it.
 */
public class ApiUrls {

    public static String baseUrl = "https://sdk.example.com/";

    /**
     * The Referer sent with pay page links: the same site as baseUrl.
     */
    public static final String REFERER = "https://sdk.example.com/";

    public static final String noticeUrl = "notice/list";
    public static final String noticeInfoUrl = "notice/info";
    public static final String payRecordsPath = "pay/records";
    public static final String payConfigPath = "pay/config";
    public static final String orderStatusPath = "pay/status";
    public static final String couponsPath = "pay/coupons";
    public static final String useCouponPath = "pay/use_coupon";
    public static final String erKaiPayPath = "pay/create";
    public static final String payUserInfoPath = "pay/user_info";
    public static final String rechargePath = "pay/recharge";
}
