/*
 * Holds app-wide constants: preference key names, folder and file names, encoding names, and
 * integer codes for activation, friendship, friend operations, generic operation types and age
 * ranges. Two non-final static flags, friendListChanged and isNeedUpdate, are shared mutable state
 * that any class can read or reassign for as long as the class stays loaded.
 */
package com.baidu.weiwenda.config;

public class Config {

    /**
     * APP info
     */
    public final static String APP_NAME = "NumberOne";
    
    /**
     * Preference keys
     */
    public static final String LOGIN_PREF_PASSPORT_IP = "passport_ip";
    /**
     * These are key names for the login preferences, so changing a value leaves data already saved
     * under the old key unreachable.
     */
    public static final String LOGIN_PREF_USER_LOGIN_STATUS = "user_login_status";
    public static final String LOGIN_PREF_USER_NAME = "user_name";
    public static final String LOGIN_PREF_FIRST_LAUNCH = "first_launch";
    public static final String LOGIN_PREF_USER_PASSWORD = "user_password";
    public static final String LOGIN_PREF_USER_UID = "user_uid";
    public static final String LOGIN_PREF_USER_LOGIN_BDUSS = "user_login_bduss";
    public static final String LOGIN_PREF_USER_LOGIN_STOKEN = "user_login_stoken";
    public static final String LOGIN_PREF_USER_LOGIN_PTOKEN = "user_login_ptoken";
    public static final String LOGIN_PREF_USER_ACTIVATE_STATUS = "user_activate_status";

    /**
     * 文件夹
     */
    public static final String ROOT_FOLDER = "";
    /**
     * Shares its value with TAG_CAMERA_IMAGE, so the two compare equal as strings.
     */
    public static final String FOLDER_CAMERA = "camera";
    
    public static final String FOLDER_CACHE = "cache";
    public static final String FOLDER_CACHE_BIG = "";
    public static final String FOLDER_CACHE_SMALL = "small";
   
    /** Cache image files size**/
    public static final int MAX_CACHE_IMAGE_SIZE = 50;
    /**
     * Other strings
     */
    public static final char NULL_CHAR = ' ';
    
    public static final boolean USE_GBK = true;
    
    public static final String ENCODING_GBK = "";
    /**
     * A standard Java charset name, accepted by the String and byte conversions that take a
     * charset string.
     */
    public static final String ENCODING_UTF8 = "UTF-8";
    
    public static final int DELAY_TIMEOUT = 15000;
    
    public static final boolean DEBUG_MODE = false;

    public static final String TAG_CAMERA_IMAGE = "camera";

    public static final  String REQUEST_CODE = "code";

    public static final String JPG_POSFIX = ".jpg";
    
    /**
     * Not final, so this is process-wide state: it starts false and keeps whatever value any class
     * last assigned.
     */
    public static boolean friendListChanged = false;

    /**
     * Equals the 50 that UserJsonParser compares against as a literal when filtering good
     * categories. The two are not linked, so changing one leaves the other as it was.
     */
    public static final int MEDAL_LIMIT = 50;
    public static final int MEDAL_COLLUMNS = 3;
    
    /**
     * Starts true and, like friendListChanged, keeps whatever value was last assigned anywhere in
     * the process.
     */
    public static boolean isNeedUpdate = true;
    public static final String ACTIVATE = "activate";

    // 激活状态
    public static final int ACTIVATED = 1;
    /**
     * -1 means the state is not yet clear. 2 lies outside the 0/1 pair, so an equality test
     * against ACTIVATED does not match it.
     */
    public static final int INACTIVATED = 0;
    public static final int ACTIVATE_NOT_CLEAR = -1;
    public static final int ACTIVATE_EMAIL_EXISTS = 2;

    // 好友关系状态
    // 尚未进行好友申请，可忽略或申请
    public static final int FRIENDSHIP_TO_ADD = 0;
    // 对方已申请成为好友，需要确认
    public static final int FRIENDSHIP_TO_CONFIRM = 1;
    // 已申请成为好友或已经是好友，待验证
    public static final int FRIENDSHIP_TO_BE_CONFIRMED = 2;
    // 已经是好友，可删除
    public static final int FRIENDSHIP_TO_CANCEL = 3;

    // 完成搜索朋友操作
    public static final int FRIEND_OPERATION_SEARCH = 17;
    // 已发出的申请列表
    public static final int FRIEND_OPERATION_LIST = 18;
    // 新增的申请列表
    public static final int FRIEND_OPERATION_LIST_NEW = 19;
    // 确认成为好友
    public static final int FRIEND_OPERATION_CONFIRM = 20;
    // 忽略申请
    public static final int FRIEND_OPERATION_IGNORE = 21;
    
    // register, login, profile等的来源判断
    public static final String FROM = "from";
    /**
     * Each value must stay distinct from the others for the source check to tell them apart.
     */
    public static final String REGISTER = "register";
    public static final String LOGIN = "login";
    public static final String PROFILE = "profile";
    
    public static final String SETTINGS = "settings";
    public static final String FRIEND_LIST = "friend_list";
    public static final String REQUEST_APPLY_LIST = "apply_list";
    /**
     * Its value is not the same string as FRIEND_LIST's, so the two keys never collide.
     */
    public static final String REQUEST_FRIEND_LIST = "freind_list";
    public static final String FINISH_LISTENER = "finish";
    public static final String PREVIEW_IMAGE = "preview_image";

    // 启动提示
    public static final String LAUNCH_TIP = "launch_tip";

    // 运营活动
    public static final String OP_ACTIVITY_LOADED = "loaded";
    
    public static final String PREF_OP_ACTIVITY_ID = "op_activity_id";
    public static final String PREF_OP_ACTIVITY_JOINED = "op_activity_joined";

    /**
     * Prefixed with the app package, as Android action strings usually are, which makes a clash
     * with another app's action unlikely.
     */
    public static final String ACTION_ACTIVITY_FINISH = "com.baidu.weiwenda.ACTIVITY_FINISH";

    // 操作类型
    public static final int OPERATION_NO_ACTION = -1;
    // 查询
    public static final int OPERATION_QUERY = 0; 
    // 更新
    public static final int OPERATION_UPDATE = 1;
    // 添加
    public static final int OPERATION_ADD = 2;
    // 删除
    public static final int OPERATION_DELETE = 3;
    // 搜索
    public static final int OPERATION_SEARCH = 4;
    // 审核
    public static final int OPERATION_AUDIT = 5;
    // 收藏
    public static final int OPERATION_COLLECT = 6;
    // 绑定
    public static final int OPERATION_BIND = 7;
    
    // 年龄段索引
    public static final int AGE_INDEX_BELOW_18 = 0;
    /**
     * Indices run from 0 to 3 without gaps, so they can directly index a four-entry array of age
     * ranges.
     */
    public static final int AGE_INDEX_18_TO_25 = 1;
    public static final int AGE_INDEX_26_TO_35 = 2;
    public static final int AGE_INDEX_ABOVE_35 = 3;
    
}
