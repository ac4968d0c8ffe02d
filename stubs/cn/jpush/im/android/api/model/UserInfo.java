// Stand-in for JMessage IM's UserInfo (not served here): an IM user of the in-memory server (ImServer).
package cn.jpush.im.android.api.model;

import java.io.File;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

public class UserInfo {
    private final String userName;
    private final long userID;
    private String nickname = "";

    UserInfo(String userName, long userID) {
        this.userName = userName;
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return ImServer.appKey;
    }

    public long getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    /** Set by the server side (a test or the backend stand-in); the app itself never sets it. */
    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    public String getDisplayName() {
        return nickname.isEmpty() ? userName : nickname;
    }

    /** No user has an avatar on the in-memory server. */
    public String getAvatar() {
        return null;
    }

    public File getAvatarFile() {
        return null;
    }

    public void getAvatarBitmap(GetAvatarBitmapCallback callback) {
        ImServer.post(() -> callback.gotResult(ImServer.NO_AVATAR, ImServer.text(ImServer.NO_AVATAR), null));
    }
}
