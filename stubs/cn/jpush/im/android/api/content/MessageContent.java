// Stand-in for JMessage IM's MessageContent (not served here): the base of message contents, with
// string extras and a JSON form (toJson) that holds the extras and each content's own fields.
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
    private final Map<String, String> extras = new LinkedHashMap<>();

    public abstract ContentType getContentType();

    public String getStringExtra(String key) {
        return extras.get(key);
    }

    public void setStringExtra(String key, String value) {
        extras.put(key, value);
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("extras", new JSONObject(extras));
            putFields(o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** Adds this content's own fields to its JSON form. */
    protected void putFields(JSONObject o) throws JSONException {
    }
}
