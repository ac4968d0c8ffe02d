// Stand-in for JMessage IM's GroupInfo (not served here): a group of the in-memory server (ImServer),
// with its owner, members (user names, in joining order) and silenced members.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.api.BasicCallback;

public class GroupInfo {
    private final long groupID;
    String groupName = "";
    String owner;
    final List<String> members = new CopyOnWriteArrayList<>();
    final Set<String> silenced = new LinkedHashSet<>();
    private int noDisturb;

    GroupInfo(long groupID) {
        this.groupID = groupID;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<UserInfo> getGroupMembers() {
        List<UserInfo> list = new ArrayList<>();
        for (String m : members) list.add(ImServer.user(m));
        return list;
    }

    /** The member's UserInfo, or null when the user is not in the group. */
    public UserInfo getGroupMemberInfo(String username, String appKey) {
        return members.contains(username) ? ImServer.user(username) : null;
    }

    public GroupMemberInfo getOwnerMemberInfo() {
        return owner == null ? null : new GroupMemberInfo(ImServer.user(owner));
    }

    public List<GroupMemberInfo> getGroupSilenceMemberInfos() {
        List<GroupMemberInfo> list = new ArrayList<>();
        synchronized (silenced) {
            for (String s : silenced) list.add(new GroupMemberInfo(ImServer.user(s)));
        }
        return list;
    }

    public void setNoDisturb(int noDisturb, BasicCallback callback) {
        this.noDisturb = noDisturb;
        ImServer.done(callback, ImServer.OK);
    }

    public int getNoDisturb() {
        return noDisturb;
    }
}
