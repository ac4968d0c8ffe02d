package com.km.nationalcard.utils.keyboard.interfaces;

/** A tap on an emoticon (o is its EmoticonEntity) or on the delete key of the emoticon panel. */
public interface EmoticonClickListener {
    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
