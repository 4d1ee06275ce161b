/*
 * Holds one error record, a context text tagged with a session id and creation time, and
 * serializes it to a compact JSON object under the keys sid, t and ct. The no-argument constructor
 * reads the session id from MySharedPrefsMgr and stamps the current time. The two-argument
 * constructor takes both from the caller. In both cases context stays null until setContext is
 * called.
 */
package com.obrefen.dace.data;

import com.obrefen.dace.utils.MySharedPrefsMgr;

import org.json.JSONObject;

public class ErrorInfo {

    private String context; //上下文
    private String session_id; //会话ID
    private long time; //记录生成时间戳

    public final static String TYPE = "err";

    public ErrorInfo() {
        // When no session id has been stored, the default "" is used here.
        setSession_id(MySharedPrefsMgr.getString("session_id", ""));
        setTime(System.currentTimeMillis());
    }

    public ErrorInfo(String session_id, long time) {
        this.session_id = session_id;
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    /**
     * 转化为json字符串
     * @return
     */
    public String toJsonString() {
        // Values are written as JSON strings, and time is quoted too, e.g. "t":"1234". A null
        // context prints as "".
        StringBuffer sb = new StringBuffer("{");
        sb.append("\"sid\":").append(JSONObject.quote(session_id)).append(",");
        sb.append("\"t\":\"").append(time).append("\",");
        sb.append("\"ct\":").append(JSONObject.quote(context)).append("}");
        return sb.toString();
    }
}
