package com.km.nationalcard.entity;

import android.content.Context;
import android.content.Intent;

import com.km.nationalcard.application.JGApplication;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * Opens the chat of a message whose notification the user tapped. Created once in
 * JGApplication.onCreate, it registers itself for IM events there and stays registered for the
 * life of the process.
 */
public class NotificationClickEventReceiver {
    /*
     * The chat screens are named, not linked: the receiver is part of the app's start and must not
     * pull the whole chat subsystem into it. These are the screens the conversation list opens.
     */
    private static final String SINGLE_CHAT = "com.km.nationalcard.ui.activity.ChatActivity";
    private static final String GROUP_CHAT = "com.km.nationalcard.ui.activity.ChatRoomActivity";

    private final Context mContext;

    public NotificationClickEventReceiver(Context context) {
        mContext = context;
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * The tapped message's conversation opens with its title and its unread count cleared: a
     * group or chat room in ChatRoomActivity (by GROUP_ID), a single chat in the single-chat
     * screen (by TARGET_ID and TARGET_APP_KEY), as the conversation list opens them.
     */
    public void onEvent(NotificationClickEvent notificationClickEvent) {
        Message msg = notificationClickEvent.getMessage();
        if (msg == null) {
            return;
        }
        Intent intent = new Intent();
        Conversation conv;
        if (msg.getTargetType() == ConversationType.single) {
            UserInfo user = (UserInfo) msg.getTargetInfo();
            conv = JMessageClient.getSingleConversation(user.getUserName(), user.getAppKey());
            intent.putExtra(JGApplication.Companion.getTARGET_ID(), user.getUserName());
            intent.putExtra(JGApplication.Companion.getTARGET_APP_KEY(), user.getAppKey());
            intent.setClassName(mContext, SINGLE_CHAT);
        } else {
            long groupId = msg.getTargetType() == ConversationType.group
                    ? ((GroupInfo) msg.getTargetInfo()).getGroupID()
                    : ((ChatRoomInfo) msg.getTargetInfo()).getRoomID();
            conv = JMessageClient.getGroupConversation(groupId);
            intent.putExtra(JGApplication.Companion.getGROUP_ID(), groupId);
            intent.setClassName(mContext, GROUP_CHAT);
        }
        if (conv != null) {
            intent.putExtra(JGApplication.Companion.getCONV_TITLE(), conv.getTitle());
            conv.resetUnreadCount();
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
