package com.km.nationalcard.entity;

/**
 * What an {@link Event} tells the conversation list: a conversation to add, one to remove, or the
 * draft left in a conversation's input.
 */
public enum EventType {
    createConversation,
    deleteConversation,
    draft
}
