/*
 * Lists the conversations from JMessageClient and, on a tap, sends each message held in
 * JGApplication's forwardMsg to the chosen one, then closes. Each sent message is newly created in
 * the target conversation from the original's content.
 */
package com.km.nationalcard.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ForwardMsgAdapter;
import com.km.nationalcard.application.JGApplication;

import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

/** Forwards the messages in JGApplication.forwardMsg to the conversation the user picks. */
public class ForwardMsgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        ((TextView) findViewById(R.id.tvTitle)).setText("转发给");
        // The same list backs the adapter and the click handler, so a row's position indexes
        // straight into it.
        final List<Conversation> convs = JMessageClient.getConversationList();
        ListView list = findViewById(R.id.lvPick);
        list.setAdapter(new ForwardMsgAdapter(this, convs));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation target = convs.get(position);
                // Messages go out in the order forwardMsg holds them, with default sending
                // options. The toast and finish follow at once, without waiting for any send
                // result.
                for (Message m : JGApplication.Companion.getForwardMsg()) {
                    JMessageClient.sendMessage(target.createSendMessage(m.getContent()), new MessageSendingOptions());
                }
                Toast.makeText(ForwardMsgActivity.this, "已转发", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
