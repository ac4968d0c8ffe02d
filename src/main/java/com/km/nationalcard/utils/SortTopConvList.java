package com.km.nationalcard.utils;

import java.util.Comparator;

import cn.jpush.im.android.api.model.Conversation;

/**
 * Pinned conversations (their extra holds the pin order, "1", "2"...) in the order they were
 * pinned; a non-number extra counts as 0.
 */
public class SortTopConvList implements Comparator<Conversation> {

    @Override
    public int compare(Conversation a, Conversation b) {
        return Long.compare(order(a), order(b));
    }

    private static long order(Conversation c) {
        try {
            return Long.parseLong(c.getExtra().trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
