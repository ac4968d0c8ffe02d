/*
 * Lets the user pick whom to mention in a group chat and returns the choice through the activity
 * result. show starts the screen for REQUEST_CODE_AT_MEMBER with the group id parsed to a long.
 * onCreate builds a list whose first row stands for everyone and whose other rows are the group's
 * members, without me. The members field keeps the UserInfo objects in the same order as rows 1
 * onward, which is how the click handler maps a row back to a member.
 */
package com.km.nationalcard.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.application.JGApplication;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.model.Conversation;

/**
 * Whom to @ in a group chat: "所有成员" (result 32 with ATALL) or one other member (result 31 with
 * TARGET_ID, TARGET_APP_KEY and the NAME the mention shows).
 */
public class ChooseAtMemberActivity extends Activity {
    /**
     * Row i of the list (i ≥ 1) shows members.get(i - 1). Row 0 has no entry here.
     */
    private final List<UserInfo> members = new ArrayList<>();

    /**
     * groupId must parse as a decimal long, or Long.parseLong throws NumberFormatException before
     * the activity starts.
     */
    public static void show(Activity activity, EditText editText, String groupId) {
        Intent intent = new Intent(activity, ChooseAtMemberActivity.class);
        intent.putExtra(JGApplication.Companion.getGROUP_ID(), Long.parseLong(groupId));
        activity.startActivityForResult(intent, JGApplication.Companion.getREQUEST_CODE_AT_MEMBER());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        ((TextView) findViewById(R.id.tvTitle)).setText("选择提醒的人");
        Conversation conv = JMessageClient.getGroupConversation(getIntent().getLongExtra(JGApplication.Companion.getGROUP_ID(), 0));
        List<String> names = new ArrayList<>();
        names.add("所有成员");
        if (conv != null) {
            for (UserInfo u : ((GroupInfo) conv.getTargetInfo()).getGroupMembers()) {
                // Members whose user name equals mine are skipped, so neither list gets a row for
                // me.
                if (u.getUserName().equals(JMessageClient.getMyInfo().getUserName())) continue;
                members.add(u);
                names.add(u.getDisplayName());
            }
        }
        ListView list = findViewById(R.id.lvPick);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                if (position == 0) {
                    data.putExtra(JGApplication.Companion.getATALL(), true);
                    setResult(JGApplication.Companion.getRESULT_CODE_AT_ALL(), data);
                } else {
                    // With members Ann and Bob, tapping row 2 gives position 2 and members.get(1),
                    // which is Bob.
                    UserInfo u = members.get(position - 1);
                    data.putExtra(JGApplication.Companion.getTARGET_ID(), u.getUserName());
                    data.putExtra(JGApplication.Companion.getTARGET_APP_KEY(), u.getAppKey());
                    data.putExtra(JGApplication.Companion.getNAME(), u.getDisplayName());
                    setResult(JGApplication.Companion.getRESULT_CODE_AT_MEMBER(), data);
                }
                finish();
            }
        });
    }
}
