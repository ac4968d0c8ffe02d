// Stand-in for JMessage IM's ContactManager (not served here): a friend invitation succeeds when the
// sender is logged in and the invitee is a registered IM user (the app keeps friends on its backend).
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.model.ImServer;
import cn.jpush.im.api.BasicCallback;

public class ContactManager {
    public static void sendInvitationRequest(String userName, String appKey, String reason, BasicCallback callback) {
        int code = ImServer.me() == null ? ImServer.NOT_LOGGED_IN : ImServer.registered(userName) ? ImServer.OK : ImServer.NO_SUCH_USER;
        ImServer.done(callback, code);
    }
}
