// Stand-in for JMessage IM's ConversationType (not served here).
package cn.jpush.im.android.api.enums;

public enum ConversationType { single, group, chatroom }
