/*
 * Records one analytics event and round-trips it through JSON: the constructor stamps the stored
 * session_id and the current time, toJsonString writes short keys, and parseObject rebuilds an
 * EventInfo from that text. The label and body fields appear only when set, and parseObject reads
 * them only when present.
 */
package com.obrefen.dace.data;

import com.obrefen.dace.utils.MySharedPrefsMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventInfo {

    private String tag; //事件ID
    private String label; //事件标签
    private Map<String, String> body; //事件参数
    private long duration; //事件时长
    private String session_id; //会话ID
    private long time; //记录生成时间戳

    /**
     * session_id comes from MySharedPrefsMgr, so it is empty until a session is stored there;
     * parseObject overwrites both values with the parsed ones.
     */
    public EventInfo() {
        setSession_id(MySharedPrefsMgr.getString("session_id", ""));
        setTime(System.currentTimeMillis());
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBody(Map<String, String> body) {
        this.body = body;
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
     * 转化为json字符串; label and body are left out when unset.
     */
    public String toJsonString() {
        StringBuffer sb = new StringBuffer("{");
        sb.append("\"sid\":").append(JSONObject.quote(session_id)).append(",");
        // Time and duration are written as quoted strings; parseObject reads them back with
        // getLong, which accepts the numeric text.
        sb.append("\"t\":\"").append(time).append("\",");
        sb.append("\"tag\":").append(JSONObject.quote(tag)).append(",");
        if (label != null) {
            sb.append("\"lb\":").append(JSONObject.quote(label)).append(",");
        }
        if (body != null) {
            // The map becomes a nested JSON object, e.g. {boss=dragon} gives
            // "bd":{"boss":"dragon"}.
            sb.append("\"bd\":").append(new JSONObject(body)).append(",");
        }
        sb.append("\"du\":\"").append(duration).append("\"}");
        return sb.toString();
    }

    /**
     * Reads back what toJsonString wrote.
     */
    public static EventInfo parseObject(String json) throws JSONException {
        // Missing sid, t, tag or du, or text that isn't JSON, makes this throw JSONException.
        JSONObject obj = new JSONObject(json);
        EventInfo info = new EventInfo();
        info.setSession_id(obj.getString("sid"));
        info.setTime(obj.getLong("t"));
        info.setTag(obj.getString("tag"));
        if (obj.has("lb")) {
            info.setLabel(obj.getString("lb"));
        }
        JSONObject bd = obj.optJSONObject("bd");
        if (bd != null) {
            // Each nested value is read with getString, so the body comes back as string pairs in
            // a HashMap, without the written order.
            Map<String, String> body = new HashMap<String, String>();
            Iterator<String> keys = bd.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                body.put(key, bd.getString(key));
            }
            info.setBody(body);
        }
        info.setDuration(obj.getLong("du"));
        return info;
    }
}
