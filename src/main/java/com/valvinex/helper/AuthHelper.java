/*
 * Builds signed login, password-recovery and logout requests, posts them as JSON to
 * Config.SERVER_URL plus a path, and turns the replies into a boolean for the caller. Requests run
 * in submission order on one single-thread executor, so a logout queued after a login sees the
 * session that login stored, and session is read and written only on that thread. A successful
 * login whose reply has a user name also saves the account through UserModel. Listeners are called
 * on the worker thread, so screens must move their UI work to the main thread themselves.
 */
package com.valvinex.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obrefen.dace.utils.DeviceInfo;
import com.valvinex.config.Config;
import com.valvinex.entity.BaseRsp;
import com.valvinex.entity.FindPwdReq;
import com.valvinex.entity.GuestLoginReq;
import com.valvinex.entity.LoginRsp;
import com.valvinex.entity.LogoutReq;
import com.valvinex.entity.ThirdPartyLoginReq;
import com.valvinex.entity.UserNameLoginReq;
import com.valvinex.listener.OnActionFinishListener;
import com.valvinex.model.UserModel;
import com.valvinex.utils.Utility;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the account server. Requests go out in order on one worker thread, and each listener
 * hears there whether the server's code means success.
 */
public class AuthHelper {

    private static final String PATH_GUEST_LOGIN = "/user/guestLogin";
    private static final String PATH_USER_LOGIN = "/user/userNameLogin";
    private static final String PATH_THIRD_PARTY_LOGIN = "/user/thirdPartyLogin";
    private static final String PATH_FIND_PWD = "/user/findPwd";
    private static final String PATH_LOGOUT = "/user/logout";
    /**
     * The server's reply code is text; only "0" counts as success.
     */
    private static final String CODE_SUCCESS = "0";

    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * One worker keeps the requests in order and off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The session of the last login, ended by logout. */
    private String session = "";

    public AuthHelper(Context context) {
        // Keeps the application context, because this helper lives as long as the application.
        this.context = context.getApplicationContext();
    }

    public void doGuestLogin(OnActionFinishListener listener) {
        GuestLoginReq req = new GuestLoginReq();
        req.appId = Config.APP_ID;
        req.deviceId = DeviceInfo.getDeviceId(context);
        req.sign = sign(req.appId, req.deviceId);
        // A guest login saves its account, if the reply names one, with an empty email.
        login(PATH_GUEST_LOGIN, req, "", listener);
    }

    /**
     * op is Config.OP_LOGIN or Config.OP_REGIST; the password goes out in the form the screen gave.
     */
    public void doAccountLogin(String userName, String password, String email, int op,
                               OnActionFinishListener listener) {
        UserNameLoginReq req = new UserNameLoginReq();
        req.appId = Config.APP_ID;
        req.deviceId = DeviceInfo.getDeviceId(context);
        req.userName = userName;
        req.password = password;
        req.regist = op;
        req.email = email;
        // The signature covers the values in exactly this order, so reordering them changes the
        // sign.
        req.sign = sign(req.appId, req.deviceId, req.userName, req.password, req.regist, req.email);
        login(PATH_USER_LOGIN, req, email, listener);
    }

    public void doFacebookLogin(String userId, String token, OnActionFinishListener listener) {
        doThirdPartyLogin(userId, token, Config.LOGIN_TYPE_FACEBOOK, listener);
    }

    public void doGoogleLogin(String playerId, String token, OnActionFinishListener listener) {
        doThirdPartyLogin(playerId, token, Config.LOGIN_TYPE_GOOGLE, listener);
    }

    private void doThirdPartyLogin(String userId, String token, int loginType,
                                   OnActionFinishListener listener) {
        ThirdPartyLoginReq req = new ThirdPartyLoginReq();
        req.appId = Config.APP_ID;
        req.deviceId = DeviceInfo.getDeviceId(context);
        req.thirdUserId = userId;
        req.thirdAccessToken = token;
        req.loginType = loginType;
        req.sign = sign(req.appId, req.deviceId, req.thirdUserId, req.thirdAccessToken, req.loginType);
        login(PATH_THIRD_PARTY_LOGIN, req, "", listener);
    }

    public void doFindPwd(String userName) {
        final FindPwdReq req = new FindPwdReq();
        req.appId = Config.APP_ID;
        req.userName = userName;
        req.sign = sign(req.appId, req.userName);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The reply is discarded; no caller hears whether recovery worked.
                post(PATH_FIND_PWD, req, BaseRsp.class);
            }
        });
    }

    public void logout() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogoutReq req = new LogoutReq();
                req.session = session;
                post(PATH_LOGOUT, req, BaseRsp.class);
                // The session is cleared whatever the server answered, so a failed logout is not
                // retried.
                session = "";
            }
        });
    }

    private void login(final String path, final Object req, final String email,
                       final OnActionFinishListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LoginRsp rsp = post(path, req, LoginRsp.class);
                // A null reply, from a network failure, a non-200 status or an unparsable body,
                // counts as failure, as does any code other than "0".
                boolean success = rsp != null && CODE_SUCCESS.equals(rsp.code);
                if (success) {
                    session = rsp.session;
                    // A reply without a user name still sets the session but saves no account.
                    if (!TextUtils.isEmpty(rsp.userName)) {
                        UserModel.saveUser(context, new UserModel(rsp.userName, rsp.password, email));
                    }
                }
                // The listener must not be null; it is called on the worker thread after the
                // session is stored.
                listener.onFinished(success);
            }
        });
    }

    /**
     * Posts the request as JSON and reads the answer; null when the server can't be reached or
     * answers other than 200.
     */
    private <T> T post(String path, Object req, Class<T> rspClass) {
        HttpURLConnection conn = null;
        try {
            // SERVER_URL is read on each call, so setting it before the first request is enough.
            conn = (HttpURLConnection) new URL(Config.SERVER_URL + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(gson.toJson(req).getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                return gson.fromJson(reader, rspClass);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Connection, write, read and JSON errors all give null, without logging.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * md5 of the request's other values in order, followed by the app key.
     */
    private static String sign(Object... values) {
        // StringBuilder.append writes null as the text "null". Example: sign(10001, "d1") hashes
        // "10001d1" followed by the app key.
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(value);
        }
        return Utility.md5encode(sb.append(Config.APP_KEY).toString());
    }
}
