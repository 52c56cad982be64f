/*
 * Holds the shared constants of the sapi login and registration client: a request timeout, the OK
 * status code, request parameter names, JSON response keys, and integer codes for login types,
 * sex, registration and login errors, password grades and login events. Two fields are mutable
 * statics. CLIENT_ID starts null and is filled from the device IMEI when SapiContext is first
 * built. CLIENT_IP keeps its loopback default unless other code assigns it. The nested classes
 * group related codes so callers write, for example, SapiConstants.LoginErrno.PASSWORD_ERROR.
 */
package com.baidu.sapi;

public class SapiConstants {
	public static final String LOG_TAG = "sapi";
	
	public static final int HTTP_TIME_OUT_MICROSECONDS = 30000;
    public static final int HTTP_OK_CODE = 200;
    
    public static final String USE_AGREEMENT_URL = "http://passport.baidu.com/protocal.html";
    
    /**
     * Stays null until the first SapiContext.getInstance call creates the singleton, which assigns
     * Utils.getIMEI's result here before any helper is built; code that reads it earlier sees
     * null.
     */
    public static String CLIENT_ID = null;

    /**
     * Not final, so it can be reassigned at run time; until then every reader gets the loopback
     * address.
     */
    public static String CLIENT_IP = "127.0.0.1";
    
    /**
     * SapiContext applies this charset to its NetContext's config manager when it is constructed.
     */
    public static final String CHARSET = "GBK";
    
  //////////////////////////////////////////////////////////////////////
    // URL中的参数key值
    public static final String PARAM_APPID = "appid";
    public static final String PARAM_SEX = "sex";
    public static final String PARAM_ISPHONE = "isphone";
    public static final String PARAM_CLIENTIP = "clientip";
    public static final String PARAM_CLIENTID = "clientid";
    public static final String PARAM_TPL = "tpl";
    public static final String PARAM_CERT_ID = "cert_id";
    public static final String PARAM_SIGN_KEY = "sign_key";
    public static final String PARAM_SIG = "sig";
    public static final String PARAM_CRYPTTYPE = "crypttype";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_VERIFYCODE = "verifycode";
    public static final String PARAM_VCODESTR = "vcodestr";
    public static final String PARAM_LOGINTYPE = "login_type";
    
    /**
     * Package-private, so only code in com.baidu.sapi can name these login type values.
     */
    class LoginType {
//    	验证密码登录
    	public static final int VERIFY_PASSWORD = 1;
//    	普通登录
    	public static final int NORMAL = 2;
//    	永久登录
    	public static final int PERMANENT = 3;
    }
    
    /**
     * Public, unlike most groups here, so code outside the package can use these values.
     */
    public class Sex {
    	public static final int MALE = 1;
        public static final int FEMALE = 2;
    }
    
    //////////////////////////////////////////////////////
    // register
    ////////////////////////////////////////////////////////
    class RegistErrno {
        /**
         * Registration result codes: 0 is success, and the positive codes fall in bands of 10 to
         * 16, 20 to 24 and 40 to 44, roughly username, password and verify-code problems. The
         * negative codes -1 to -6 match the same names and values in LoginErrno.
         */
        public static final int SUCCESS = 0;
        public static final int USERNAME_OVER_LENGTH = 11;
        public static final int USERNAME_TYPE_ERROR = 12;
        public static final int DATA_FORMAT_ERROR = 13;
        public static final int USERNAME_EXIST = 14;
        public static final int USERNAME_UNAVAILABLE = 15;
        public static final int UNKNOW_ERROR = 16;
        public static final int NEED_USERNAME = 10;
        public static final int NEED_PASSWORD = 20;
        public static final int PASSWORD_OVER_LENGTH = 21;
        public static final int NEED_VERIFYCODE = 40;
        public static final int VERIFYCODE_FORMAT_ERROR = 41;
        public static final int VERIFYCODE_ERROR = 42;
        public static final int HIT_STRATEGY = 43;
        public static final int AUTO_LOGIN_ERROR = 44;
        public static final int INTERFACE_ERROR = -1;
        public static final int SIGN_ERROR = -2;
        public static final int UNKNOW_TPL_APPID = -3;
        public static final int IP_UNAUTHORIZED = -4;
        public static final int CERT_ID_UNAVAILABLE = -5;
        public static final int UNKNOW_CERT_ID = -6;
        public static final int PASSWORD_TYPE_ERROR = 23;
        public static final int PASSWORD_TOO_SIMPLE = 24;
    }
    
    /**
     * Field names that SapiJSONParser reads from server JSON; every key except WEEKPASS is read
     * for both register and login responses, while WEEKPASS is read only for login.
     */
    class ResponseJsonKey {
        public static final String ERRNO = "errno";
        public static final String NEEDVCODE = "needvcode";
        public static final String VCODESTR = "vcodestr";
        public static final String UID = "uid";
        public static final String UNAME = "uname";
        public static final String BDUSS = "bduss";
        public static final String PTOKEN = "ptoken";
        public static final String STOKEN = "stoken";
        public static final String WEEKPASS = "weekpass";
    }
    
    
    /**
     * Login result codes; NEED_VERIFYCODE shares the value 257 with LoginEvent.NEED_VERIFY_CODE,
     * and PASSWORD_ERROR shares 4 with LoginEvent.PASSWORD_ERROR.
     */
    class LoginErrno {
        public static final int SUCCESS = 0;
        public static final int USERNAME_TYPE_ERROR = 1;
        public static final int USERNAME_NOT_EXIST = 2;
        public static final int PASSWORD_ERROR = 4;
        public static final int VERIFYCODE_ERROR = 6;
        public static final int CANNOT_LOGIN = 16;
        public static final int NEED_VERIFYCODE = 257;
        public static final int INTERFACE_ERROR = -1;
        public static final int SIGN_ERROR = -2;
        public static final int UNKNOW_TPL_APPID = -3;
        public static final int IP_UNAUTHORIZED = -4;
        public static final int CERT_ID_UNAVAILABLE = -5;
        public static final int UNKNOW_CERT_ID = -6;
    }
    
    /**
     * Three grades, 1 to 3, named for password strength; parseLoginResponse reads the weekpass key
     * as an int into LoginResponse.mWeakPass.
     */
    class WeekPassType {
        public static final int NORMAL = 1;
        public static final int WEEK = 2;
        public static final int VERY_WEEK = 3;
    }
    
    /**
     * Event codes for login and related actions; PASSWORD_TYPE_ERROR and PASSWORD_TOO_SIMPLE reuse
     * the values 23 and 24 from RegistErrno.
     */
    public class LoginEvent {
//        SUCCESS             - 登录成功
        public static final int SUCCESS = 0;
//        USERNAME_FORMAT     - 用户名格式错误
        public static final int USERNAME_FORMAT = 1;
//        USERNAME_NOT_EXISTS - 用户名不存在
        public static final int USERNAME_NOT_EXISTS = 2;
//        USERNAME_TYPE_ERROR - 用户名类型不支持
        public static final int USERNAME_TYPE_ERROR = 3;
//        PASSWORD_ERROR      - 密码错误
        public static final int PASSWORD_ERROR      = 4;
//        VERIFY_CODE_NOT_MATCH - 验证码错误
        public static final int VERIFY_CODE_NOT_MATCH = 6;
//        NOT_LOGIN_BEFORE     - 之前未登录过
        public static final int NOT_LOGIN_BEFORE = 11;
//        NEED_VERIFY_CODE     - 需要验证码
        public static final int NEED_VERIFY_CODE      = 257;
//        VERIFYCODE_EMPTY     - 验证码为空
        public static final int VERIFYCODE_EMPTY = 10;
//        VERIFYCODE_ERROR     - 验证码异常
        public static final int VERIFYCODE_ERROR = 12;
        public static final int USERNAME_EMPTY   = 16;
        public static final int USERNAME_LENGTH_INVALIDATE = 17;
        public static final int PASSWORD_EMPTY             = 16;
        public static final int PASSWORD_LENGTH_INVALIDATE = 18;
//        START_SUCCESS       - 登录请求发出
        public static final int START_SUCCESS = 9;
//        NETWORK_UNAVAILABLE - 网络不可用
        public static final int NETWORK_UNAVAILABLE = 8;
//        FAILED              - 登录失败
        public static final int FAILED = 13;
//        LOGOUT_SUCCESS      - 注销成功
        public static final int LOGOUT_SUCCESS = 14;
//        REJECTED            - 请求被拒绝
        public static final int REJECTED = 16;
//        USERNAME_EXITS      - 用户名已存在
        public static final int USERNAME_EXITS = 15;
        
        public static final int PASSWORD_TYPE_ERROR = 23;
        public static final int PASSWORD_TOO_SIMPLE = 24;
    }
}
