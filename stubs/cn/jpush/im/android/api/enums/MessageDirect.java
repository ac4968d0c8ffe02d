// Stand-in for JMessage IM's MessageDirect (not served here).
package cn.jpush.im.android.api.enums;

public enum MessageDirect { send, receive }
