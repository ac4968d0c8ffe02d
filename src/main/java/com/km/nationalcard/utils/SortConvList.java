package com.km.nationalcard.utils;

import java.util.Comparator;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/**
 * Conversations by their latest message, newest first; one without messages goes last.
 */
public class SortConvList implements Comparator<Conversation> {

    @Override
    public int compare(Conversation a, Conversation b) {
        return Long.compare(time(b), time(a));
    }

    static long time(Conversation c) {
        Message m = c.getLatestMessage();
        return m == null ? 0 : m.getCreateTime();
    }
}
