package com.km.nationalcard.widget;

/**
 * The "+" menu of the conversation list's title bar. The list only declares it: its popup is
 * never built (NationalcardConversationListFragment.showPopWindow does nothing while none exists).
 */
public class MenuItemView {
}
