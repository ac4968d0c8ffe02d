/*
 * Shows a group chat's name and its members' display names on the shared pick-list layout, both
 * read from the group conversation found by the GROUP_ID extra. No tap handler is set, so the list
 * is for display only.
 */
package com.km.nationalcard.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.application.JGApplication;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

/** A group chat's details: its name and members. */
public class ChatDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        List<String> names = new ArrayList<>();
        // A missing extra reads as 0. When no conversation is found, the title keeps the layout's
        // own text and the list stays empty.
        Conversation conv = JMessageClient.getGroupConversation(getIntent().getLongExtra(JGApplication.Companion.getGROUP_ID(), 0));
        if (conv != null) {
            GroupInfo group = (GroupInfo) conv.getTargetInfo();
            ((TextView) findViewById(R.id.tvTitle)).setText(group.getGroupName());
            // Rows follow the order getGroupMembers returns them in.
            for (UserInfo u : group.getGroupMembers()) names.add(u.getDisplayName());
        }
        ((ListView) findViewById(R.id.lvPick)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
