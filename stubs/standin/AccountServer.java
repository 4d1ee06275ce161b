/*
 * Stand-in for the account server that com.valvinex.helper.AuthHelper talks to (a game's server,
 * not rebuilt here): an HTTP server on loopback that keeps accounts and sessions in memory. Each
 * request is a JSON entity of com.valvinex.entity; each answer is a LoginRsp or BaseRsp whose code
 * is "0" on success and "1" otherwise. Requests are signed with the md5 of their values followed
 * by the app key. Named accounts keep the md5 of their password, which login compares with the
 * password sent; register stores the md5 of the password sent. A guest account is a named account
 * too, with a generated name and password.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {

    private static final String CODE_SUCCESS = "0";
    private static final String CODE_FAIL = "1";

    private static class Account {
        long userId;
        String userName = "";
        String passwordMd5 = "";
        String email = "";
        int loginType;
    }

    private final HttpServer server;
    private final int appId;
    private final String appKey;
    private final Gson gson = new Gson();

    private final Map<String, Account> namedAccounts = new HashMap<String, Account>();
    private final Map<String, Account> guestAccounts = new HashMap<String, Account>();
    private final Map<String, Account> thirdPartyAccounts = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final List<String> findPwdNames = new ArrayList<String>();
    private long nextUserId = 100001;
    private int requestCount;

    private AccountServer(int appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/", this::handle);
        server.start();
    }

    /** Starts a server on a free port for the app with this id and key. */
    public static AccountServer start(int appId, String appKey) throws IOException {
        return new AccountServer(appId, appKey);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    public synchronized int getAccountCount() {
        return namedAccounts.size() + thirdPartyAccounts.size();
    }

    /** The sessions that are open: given at login, ended by logout. */
    public synchronized List<String> getSessions() {
        return new ArrayList<String>(sessions.keySet());
    }

    /** The user names that find-password was asked for, known or not. */
    public synchronized List<String> getFindPwdNames() {
        return new ArrayList<String>(findPwdNames);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object rsp;
        try {
            JsonObject req = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8), JsonObject.class);
            rsp = answer(exchange.getRequestURI().getPath(), req);
        } catch (RuntimeException e) {
            rsp = null;
        }
        byte[] body = rsp == null ? new byte[0] : gson.toJson(rsp).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(rsp == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Object answer(String path, JsonObject req) {
        requestCount++;
        switch (path) {
            case "/user/guestLogin":
                return guestLogin(req);
            case "/user/userNameLogin":
                return userNameLogin(req);
            case "/user/thirdPartyLogin":
                return thirdPartyLogin(req);
            case "/user/findPwd":
                return findPwd(req);
            case "/user/logout":
                return result(sessions.remove(s(req, "session")) != null, null);
            default:
                return null;
        }
    }

    private Map<String, Object> guestLogin(JsonObject req) {
        if (!signed(req, "appId", "deviceId")) {
            return result(false, null);
        }
        Account account = guestAccounts.get(s(req, "deviceId"));
        if (account == null) {
            account = newAccount(0);
            account.userName = "guest" + account.userId;
            account.passwordMd5 = md5(UUID.randomUUID().toString());
            guestAccounts.put(s(req, "deviceId"), account);
            namedAccounts.put(account.userName, account);
        }
        return result(true, account);
    }

    private Map<String, Object> userNameLogin(JsonObject req) {
        if (!signed(req, "appId", "deviceId", "userName", "password", "regist", "email")) {
            return result(false, null);
        }
        String userName = s(req, "userName");
        Account account = namedAccounts.get(userName);
        if (req.get("regist").getAsInt() == 1) {
            if (account != null || userName.isEmpty()) {
                return result(false, null);
            }
            account = newAccount(1);
            account.userName = userName;
            account.passwordMd5 = md5(s(req, "password"));
            account.email = s(req, "email");
            namedAccounts.put(userName, account);
            return result(true, account);
        }
        boolean success = account != null && account.passwordMd5.equals(s(req, "password"));
        return result(success, account);
    }

    private Map<String, Object> thirdPartyLogin(JsonObject req) {
        if (!signed(req, "appId", "deviceId", "thirdUserId", "thirdAccessToken", "loginType")
                || s(req, "thirdUserId").isEmpty()) {
            return result(false, null);
        }
        String key = s(req, "loginType") + ":" + s(req, "thirdUserId");
        Account account = thirdPartyAccounts.get(key);
        if (account == null) {
            account = newAccount(req.get("loginType").getAsInt());
            thirdPartyAccounts.put(key, account);
        }
        return result(true, account);
    }

    private Map<String, Object> findPwd(JsonObject req) {
        findPwdNames.add(s(req, "userName"));
        return result(signed(req, "appId", "userName") && namedAccounts.containsKey(s(req, "userName")), null);
    }

    private Account newAccount(int loginType) {
        Account account = new Account();
        account.userId = nextUserId++;
        account.loginType = loginType;
        return account;
    }

    /** A BaseRsp, or on success with an account a LoginRsp with a new session. */
    private Map<String, Object> result(boolean success, Account account) {
        Map<String, Object> rsp = new HashMap<String, Object>();
        rsp.put("code", success ? CODE_SUCCESS : CODE_FAIL);
        rsp.put("codeDesc", success ? "ok" : "refused");
        if (success && account != null) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, account);
            rsp.put("userId", account.userId);
            rsp.put("userName", account.userName);
            rsp.put("password", account.passwordMd5);
            rsp.put("loginType", account.loginType);
            rsp.put("session", session);
        }
        return rsp;
    }

    /** The app id must be this server's, and sign the md5 of the named values and the app key. */
    private boolean signed(JsonObject req, String... names) {
        if (req.get("appId").getAsInt() != appId) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(s(req, name));
        }
        return md5(sb.append(appKey).toString()).equals(s(req, "sign"));
    }

    private static String s(JsonObject req, String name) {
        return req.has(name) && !req.get(name).isJsonNull() ? req.get(name).getAsString() : "";
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
