/*
 * Holds shared constants: request endpoints and task ids, two internal network error codes,
 * configuration key names, screen-direction and platform values, and key names for game role data.
 * Only the GAMEDATA_ strings are final; every other field can be reassigned at runtime by any
 * code.
 */
package com.melvetro.unisdk.utils;

/**
 * 所有常量配置保存类
 */

public class UniSdkStaticContent {
    /**通信常量*/
    public static String LOGIN_URL = "https://sdk.platform.example/json.php?_c=login&_f=check";

    public static String ORDER_URL = "https://sdk.platform.example/json.php?_c=pay&_f=order";

    public static String PAY_URL = "https://sdk.platform.example/json.php?_c=pay&_f=yyb";

    public static String PAY_GET_URL = "https://sdk.platform.example/json.php?_c=pay&_f=yybget";

    /**
     * The four task ids, 1 to 4, are all distinct; a new id needs an unused value to keep them
     * apart.
     */
    public static int TASK_ID_ORDER = 1;

    public static int TASK_ID_LOGIN = 2;

    public static int TASK_ID_PAY = 3;

    public static int TASK_ID_PAY_GET = 4;

    /**uni 内部错误常量*/
    public static int UNI_CODE_ERROR_NETWORK_DOWN = -3321;//网络断开

    /**
     * Together with -3321 above, these sit outside UniErrCode's range of -1000 to -1010, so the
     * two code sets do not overlap.
     */
    public static int UNI_CODE_ERROR_NETWORK_TIMEOUT = -3322;//网络超时

    /***
     * 渠道 key
     */
    public static String CHANNEL_ID_KEY = "channel_id";

    /**
     * 渠道 sdk jar 包名字 key
     */
    public static String JAR_NAME = "jar_name";

    /**
     * 渠道 sdk id 标识 key
     */
    public static String SDK_ID = "sdk_id";
    /**
     * 渠道 支付 sdk 处理类名  key
     */
    public static String PAYMENT_SDK_NAME = "pay_sdk";

    /**
     * 渠道 登录 sdk 处理类名  key
     */
    public static String LOGIN_SDK_NAME = "login_sdk";

    /**
     * 开放的 配置文件名 key
     */
    public static String OP_CONFIG_FILE = "uni_config";

    /**
     * 游戏id key
     */
    public static String GAME_ID_KEY = "game_id";

    public static String GAME_NAME_KEY = "game_name";

    /**
     * YSDK 配置文件名
     */
    public static String QQ_MODE = "ysdkconf.ini";

    /**
     * 游戏扩展参数的 key
     */
    public static String PARAM_EXT = "extend";
    /**
     * 屏幕方向 key
     */
    public static String ORIENTATION_KEY = "orientation";
    /**
     * 调试模式 key
     */
    public static String DEBUG_KEY = "debug";
    /**
     * 自动旋转屏幕
     */
    public static String AUTOROTATION_KEY = "autorotation";

    /**
     * Three direction values, 0 to 2, all distinct.
     */
    public static int SCREEN_DIRCTION_AUTO = 0;

    public static int SCREEN_DIRCTION_PROTRAIT = 1;

    public static int SCREEN_DIRCTION_LANDSPACE = 2;


    /**
     * Platform values start at 1, so 0 matches neither.
     */
    public static int PLATFORM_QQ = 1;

    public static int PLATFORM_WX = 2;

    /**
     * The GAMEDATA_ keys are compile-time constants, so the compiler copies their values into the
     * classes that use them. After one is changed, those classes must be recompiled to see the new
     * value.
     */
    public final static String GAMEDATA_ROLE_ID = "roleid";

    public final static String GAMEDATA_ROLE_NAME = "rolename";

    public final static String GAMEDATA_ROLE_LEVEL = "rolelevel";

    public final static String GAMEDATA_CREATE_TIME = "roleCTime";

    public final static String GAMEDATA_BALANCE = "balance";

    public final static String GAMEDATA_POWER = "power";

    public final static String GAMEDATA_PARTY_ID = "partyid";

    public final static String GAMEDATA_PARTY_NAME = "partyname";

    public final static String GAMEDATA_VIP = "vip";

    public final static String GAMEDATA_TYPE = "type";

    public final static String GAMEDATA_FRIEND_LIST = "friendlist";

    public final static String GAMEDATA_PARTY_ROLE_ID = "partyroleid";

    public final static String GAMEDATA_PARTY_ROLE_NAME = "partyrolename";

    public final static String GAMEDATA_PROFESSION_ID = "professionid";

    public final static String GAMEDATA_PROFESSION_NAME = "profession";

    public final static String GAMEDATA_FRIEND_INTIMACY = "intimacy";

    public final static String GAMEDATA_NEXUS_ID = "nexusid";

    public final static String GAMEDATA_NEXUS_NAME = "nexusname";

    public final static String GAMEDATA_BALANCE_ID = "balanceid";

    public final static String GAMEDATA_BALANCE_NAME = "balancename";

    public final static String GAMEDATA_BALANCE_NUM = "balancenum";

    public final static String GAMEDATA_ZONE_ID = "zoneid";

    public final static String GAMEDATA_ZONE_NAME = "zonename";

    /**
     * A new role-data key should keep the same static final String form so that it is a constant
     * like the rest.
     */
    public final static String GAMEDATA_GENDER = "gender";

}
