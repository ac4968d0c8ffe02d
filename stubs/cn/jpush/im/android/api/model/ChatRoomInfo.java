// Stand-in for JMessage IM's ChatRoomInfo (not served here).
package cn.jpush.im.android.api.model;

public class ChatRoomInfo {
    private final long roomID;

    ChatRoomInfo(long roomID) {
        this.roomID = roomID;
    }

    public long getRoomID() {
        return roomID;
    }
}
