package com.km.nationalcard.model;

/**
 * What a tap on an emoticon of the chat keyboard does: a small one inserts its text into the input
 * field, a big one (a sticker) is sent at once as a picture.
 */
public class Constants {
    public static final int EMOTICON_CLICK_TEXT = 1;
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;
}
