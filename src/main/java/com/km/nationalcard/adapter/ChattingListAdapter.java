package com.km.nationalcard.adapter;

/**
 * The chat's message list: here only the listener that LinkMovementMethodEx hands a tapped link to
 * (the messages themselves are shown by ChattingRoomListAdapter).
 */
public class ChattingListAdapter {

    public interface LinkClickListener {
        /** True when the link was handled, so the span's own click is skipped. */
        boolean onLinkClick(String url);
    }
}
