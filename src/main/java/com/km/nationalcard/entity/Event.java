/*
 * Immutable once built: the private constructor copies the Builder's three fields into final
 * fields, and nothing changes them afterwards.
 */
package com.km.nationalcard.entity;

import cn.jpush.im.android.api.model.Conversation;

/**
 * EventBus message from the chat and profile screens to the conversation list, built with
 * {@code new Event.Builder().setType(..).setConversation(..).setDraft(..).build()}.
 */
public class Event {
    private final EventType type;
    private final Conversation conversation;
    private final String draft;

    private Event(Builder b) {
        type = b.type;
        conversation = b.conversation;
        draft = b.draft;
    }

    public EventType getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getDraft() {
        return draft;
    }

    /**
     * A field that is never set stays null in the built Event; ChatActivity's draft event sets all
     * three, while an event given only a type carries a null conversation and draft.
     */
    public static class Builder {
        private EventType type;
        private Conversation conversation;
        private String draft;

        public Builder setType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public Builder setDraft(String draft) {
            this.draft = draft;
            return this;
        }

        public Event build() {
            return new Event(this);
        }
    }
}
