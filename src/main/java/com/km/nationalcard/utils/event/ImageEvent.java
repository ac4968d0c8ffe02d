package com.km.nationalcard.utils.event;

/**
 * EventBus message from the chat's function panel: 1 album, 2 camera, 3 location, 4 file, 5
 * business card, 6 conversation, 7 add friend.
 */
public class ImageEvent {
    private final int flag;

    public ImageEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
