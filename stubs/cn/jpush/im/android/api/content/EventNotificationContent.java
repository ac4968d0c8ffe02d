// Stand-in for JMessage IM's EventNotificationContent (not served here): a group event (members
// added, removed, left, group dissolved) with the user names it concerns.
package cn.jpush.im.android.api.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.enums.ContentType;

public class EventNotificationContent extends MessageContent {
    private final EventNotificationType type;
    private final List<String> userNames;

    public EventNotificationContent(EventNotificationType type, List<String> userNames) {
        this.type = type;
        this.userNames = new ArrayList<>(userNames);
    }

    public EventNotificationType getEventNotificationType() {
        return type;
    }

    public List<String> getUserNames() {
        return userNames;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.eventNotification;
    }

    @Override
    protected void putFields(JSONObject o) throws JSONException {
        o.put("eventNotificationType", type.name()).put("userNames", new JSONArray(userNames));
    }

    public enum EventNotificationType { group_member_added, group_member_removed, group_member_exit, group_dissolved }
}
