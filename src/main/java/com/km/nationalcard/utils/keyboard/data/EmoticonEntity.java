package com.km.nationalcard.utils.keyboard.data;

/** One emoticon: its picture ("file://" uri) and the text it stands for (empty for a sticker). */
public class EmoticonEntity {
    private final String iconUri;
    private final String content;

    public EmoticonEntity(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }
}
