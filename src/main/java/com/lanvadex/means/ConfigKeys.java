/*
 * Constants for the channel properties file read from assets and the agreement and privacy pages
 * opened as asset URLs.
 */
package com.lanvadex.means;

/**
 * 配置文件名和协议页面地址。The agreement pages are shipped in assets.
 */
public final class ConfigKeys {
    // 渠道配置文件（assets）
    public static final String CONFIG_FILE = "zsmultil.properties";

    // 用户协议
    public static final String USER_AGREEMENT_URL = "file:///android_asset/agreement/user.txt";
    /**
     * The subject 3 to 5 agreement URLs name the same user.txt as USER_AGREEMENT_URL, so each must
     * be changed to give a subject its own page.
     */
    public static final String SUBJECT_3_AGREEMENT_URL = "file:///android_asset/agreement/user.txt";
    public static final String SUBJECT_4_AGREEMENT_URL = "file:///android_asset/agreement/user.txt";
    public static final String SUBJECT_5_AGREEMENT_URL = "file:///android_asset/agreement/user.txt";

    // 隐私政策
    public static final String PRIVACY_URL = "file:///android_asset/agreement/privacy.txt";
    /**
     * Likewise, every subject privacy URL names the same privacy.txt.
     */
    public static final String PRIVACY_URL_SUBJECT3 = "file:///android_asset/agreement/privacy.txt";
    public static final String PRIVACY_URL_SUBJECT4 = "file:///android_asset/agreement/privacy.txt";
    public static final String PRIVACY_URL_SUBJECT5 = "file:///android_asset/agreement/privacy.txt";

    private ConfigKeys() {
    }
}
