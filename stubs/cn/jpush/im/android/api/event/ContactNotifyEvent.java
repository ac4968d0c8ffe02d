// Stand-in for JMessage IM's ContactNotifyEvent (not served here): a friend invitation and its answers.
package cn.jpush.im.android.api.event;

public class ContactNotifyEvent {
    private final Type type;

    public ContactNotifyEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type { invite_received, invite_accepted, invite_declined, contact_deleted }
}
