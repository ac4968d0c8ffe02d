// Stand-in for JMessage IM's ChatRoomManager (not served here): entering a chat room gives the
// logged-in user's chat-room conversation.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImServer;

public class ChatRoomManager {
    public static void enterChatRoom(long roomId, RequestCallback<Conversation> callback) {
        Conversation c = ImServer.myConversation(ConversationType.chatroom, String.valueOf(roomId), null, true);
        int code = c == null ? ImServer.NOT_LOGGED_IN : ImServer.OK;
        ImServer.post(() -> callback.gotResult(code, ImServer.text(code), c));
    }
}
