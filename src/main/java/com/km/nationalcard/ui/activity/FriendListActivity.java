/*
 * Lists the people of a chat and opens the profile screen for the one tapped. When the isSingle
 * extra is true, the list holds only the userId extra. Otherwise it holds the members of the group
 * conversation found by the groupId extra, without me. userNames keeps the IM user names in row
 * order, while the visible rows may show display names instead.
 */
package com.km.nationalcard.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.ui.personal.PersonalInfoAct;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * "Add friend" from a chat: the people of the chat (the group's other members, or the single
 * chat's user); a tap opens that person's profile, where the request is made.
 */
public class FriendListActivity extends Activity {
    /**
     * userNames.get(i) is the IM user name behind row i. In both branches it is filled together
     * with the shown names, so the two lists stay the same length.
     */
    private final List<String> userNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        ((TextView) findViewById(R.id.tvTitle)).setText("加好友");
        List<String> names = new ArrayList<>();
        // In the single case the userId string is both the lookup key and the row's text.
        if (getIntent().getBooleanExtra("isSingle", false)) {
            userNames.add(getIntent().getStringExtra("userId"));
            names.add(getIntent().getStringExtra("userId"));
        } else {
            Conversation conv = JMessageClient.getGroupConversation(getIntent().getLongExtra("groupId", 0));
            if (conv != null) {
                for (UserInfo u : ((GroupInfo) conv.getTargetInfo()).getGroupMembers()) {
                    if (u.getUserName().equals(JMessageClient.getMyInfo().getUserName())) continue;
                    userNames.add(u.getUserName());
                    names.add(u.getDisplayName());
                }
            }
        }
        ListView list = findViewById(R.id.lvPick);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only jpushName is set on the bean. It travels as a Serializable under
                // Constants.FLAG inside a Bundle, and that Bundle is itself put under the same
                // FLAG key on the intent.
                com.km.nationalcard.bean.UserInfo user = new com.km.nationalcard.bean.UserInfo();
                user.setJpushName(userNames.get(position));
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.INSTANCE.getFLAG(), user);
                startActivity(new Intent(FriendListActivity.this, PersonalInfoAct.class).putExtra(Constants.INSTANCE.getFLAG(), bundle));
            }
        });
    }
}
