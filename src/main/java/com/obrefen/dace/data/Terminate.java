/*
 * Records one page or application lifecycle step with its dwell time and writes it as a JSON
 * object with short keys; the constructor stamps the stored session_id and the current time.
 * Unlike EventInfo, every field is always written, and time and duration go out as quoted decimal
 * strings.
 */
package com.obrefen.dace.data;

import com.obrefen.dace.utils.MySharedPrefsMgr;

import org.json.JSONObject;

/**
 * 页面/应用生命周期记录
 */
public class Terminate {

    private String page; //页面
    private String action; //动作
    private long duration; //页面停留时长
    private String session_id; //会话ID
    private long time; //记录生成时间戳

    public Terminate() {
        // The session comes from MySharedPrefsMgr, so a record made before a session is stored
        // carries an empty sid.
        setSession_id(MySharedPrefsMgr.getString("session_id", ""));
        setTime(System.currentTimeMillis());
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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
     */
    public String toJsonString() {
        StringBuffer sb = new StringBuffer("{");
        sb.append("\"sid\":").append(JSONObject.quote(session_id)).append(",");
        sb.append("\"t\":\"").append(time).append("\",");
        sb.append("\"pg\":").append(JSONObject.quote(page)).append(",");
        sb.append("\"act\":").append(JSONObject.quote(action)).append(",");
        sb.append("\"du\":\"").append(duration).append("\"}");
        return sb.toString();
    }
}
