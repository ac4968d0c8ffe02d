// Stand-in for JMessage IM's ContentType (not served here): the kinds of content the app sends or reads.
package cn.jpush.im.android.api.enums;

public enum ContentType { text, image, location, file, eventNotification, voice }
