/*
 * Shared static constants: preference key strings, numeric status and mode codes, reward amounts
 * and the display names of the injection modes. Several fields are not final, so any code can
 * reassign them at run time. Codes in different groups reuse the same numbers, so a value only has
 * meaning against the group it is compared with.
 */
package com.telreren.simple;

public class Constants {

    public static String HOST_KEY="host";

    public static final int MAX_RETRIES=5;

    public static final int SUCCESSFUL = 1;
    public static final int LOGIN_FAILED = 2;
    public static final int EXPIRED = 3;
    public static final int DUPLICATE = 4;
    public static final int OVERLOAD = 5;

    /**
     * Not final, so this limit can be changed at run time.
     */
    public static int MAX_VPN_STARTED_COUNT=4;

    public static final String FIRST_RUN = "first_run";

    public static String CERT_FILE_NAME ="simplevpn.crt";

    public static final String TOKEN = "YOUR_TOKEN";

    public static final String SERVER_KEY = "server_address";
    public static final String SERVER_VERSION_KEY= "server_version";

    public static final String TWEAKS_VERSION_KEY= "tweaks_version";

    public static final String VPN_STARTED= "vpn_started";
    public static final String VPN_STARTED_COUNT= "vpn_started_count";

    public static final String SELECTED_SERVER_POS ="selected_server_position";
    public static final String SELECTED_SERVER_ID ="selected_server_id";
    public static final String SELECTED_TWEAK_POS ="selected_tweak_position";
    public static final String SELECTED_TWEAK_ID ="selected_tweak_id";
    public static final String ENABLE_AUTO_SERVER_SELECT= "auto_server_select";
    public static final String DEVICE_SUBSCRIBED_KEY= "device_subscribed";

    public static final String REWARD_VALUE= "reward_value";
    public static final String REWARD_END_TIME= "reward_end_time";
    public static final String USAGE_COUNT_KEY= "usage_count";
    /**
     * MAX_REWARD is four REWARD steps, since 240 = 4 × 60.
     */
    public static final int MAX_REWARD= 240;
    public static final int REWARD= 60;

    public static String LAST_CONNECT_TIME_KEY= "last_connect_time_key";

    public static final String LAST_SERVER_UPDATE= "last_server_update";
    public static final String LAST_TWEAKS_UPDATE= "last_tweaks_update";

    public static final String REWARDED_AD_ID = "YOUR_REWARDED_AD_ID";
    public static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_ID";

    /**
     * Injection codes 1 to 4. InjectionHeader.modeArray lists them in this order, so each code is
     * its modeStrings index plus one; for example BACK_INJECTION (3) is shown as "Back-Injection"
     * at index 2.
     */
    public static final int NO_INJECTION = 1;
    public static final int FRONT_INJECTION = 2;
    public static final int BACK_INJECTION = 3;
    public static final int MIDDLE_INJECTION = 4;
    /**
     * Shares the value 2 with FRONT_INJECTION and SSL_MODE, so a comparison must know which group
     * the number belongs to.
     */
    public static final int HOST_REPLACEMENT_MODE = 2;

    public static int SSL_MODE = 2;
    public static int HTTP_MODE = 1;
    public static final int QUERIES_MODE = 3;
    public static final int SSH_MODE = 4;
    public static int OPENCONNECT_MODE = 3;
    public static final int QUERIES_HOST_MODE = 4;
    public static final int RAW_HTTP_MODE = 6;

    public static final int SSL_TWEAK_MODE = 5;
    public static final int SSH_TWEAK_MODE = 7;
    public static final int SOCKS_TWEAK_MODE = 8;

    public static int CONN_MODE = 1;
    public static int HTTPS = 103;
    public static int HTTP = 69;

    public static final int INJECTION_MODE = 1;

    /**
     * InjectionHeader matches a header's first line against these strings exactly, and its mode
     * index is a position in this array, so this order must stay aligned with modeArray.
     */
    public static String[] modeStrings = new String[] {
            "No Injection",
            "Front-Injection",
            "Back-Injection",
            "Middle-Injection"
    };

    public static final int ENCRYPT = 69;
    public static final int DECRYPT = 84;


}
