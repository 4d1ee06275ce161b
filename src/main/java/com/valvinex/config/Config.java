package com.valvinex.config;

public class Config {
    // Result codes of the login screens: distinct from Activity.RESULT_OK (-1) and RESULT_CANCELED (0)
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_FAIL = 2;
    public static final int RESULT_CODE_BACK = 3;

    public static final int REQUEST_CODE_LOGIN = 101;
    public static final int REQUEST_CODE_FIND = 102;
    public static final int REQUEST_CODE_REGISTER = 103;
    public static final int REQUEST_CODE_MAINLOGIN = 104;

    // UserNameLoginReq.regist
    public static final int OP_LOGIN = 0;
    public static final int OP_REGIST = 1;

    // ThirdPartyLoginReq.loginType
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;

    public static final int APP_ID = 10001;
    public static final String APP_KEY = "c0a1e5d2b7f94e38a6d1f0b2c3e4a5d6";

    /**
     * The account server's address; a run points it at its own server before the first request.
     */
    public static String SERVER_URL = "http://localhost:8080";
}
