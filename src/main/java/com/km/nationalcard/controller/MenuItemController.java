/*
 * Handles taps on the conversation list's pop-up menu, choosing an action by view id. The menu
 * entries close the fragment's pop-up and then open group creation or friend search; the search
 * screen runs in two modes, told apart by the raw value set as the Intent's flags. The scan entry
 * opens the scanner with a mode extra, and the chat-room entry only joins a room and logs the
 * result.
 */
package com.km.nationalcard.controller;

import android.content.Intent;
import android.view.View;

import cn.jpush.im.android.api.ChatRoomManager;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.Conversation;

import com.alibaba.fastjson.JSON;
import com.km.nationalcard.R;
import com.km.nationalcard.ui.activity.CommonScanActivity;
import com.km.nationalcard.ui.activity.CreateGroupActivity;
import com.km.nationalcard.ui.activity.SearchForAddFriendActivity;
import com.km.nationalcard.ui.activity.fragment.NationalcardConversationListFragment;
import com.km.nationalcard.utils.takevideo.utils.LogUtils;

public class MenuItemController implements View.OnClickListener{
    /**
     * Fragment that owns the pop-up; it is used to dismiss the pop-up and as the context for
     * launching screens.
     */
    private NationalcardConversationListFragment mFragment;

    public MenuItemController(NationalcardConversationListFragment fragment){
        mFragment = fragment;
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.create_group_ll:
                mFragment.dismissPopWindow();
                intent = new Intent(mFragment.getContext(), CreateGroupActivity.class);
                mFragment.getContext().startActivity(intent);
                break;
            case R.id.add_friend_with_confirm_ll:
                mFragment.dismissPopWindow();
                intent = new Intent(mFragment.getContext(), SearchForAddFriendActivity.class);
                // flag 1: search to add a friend
                intent.setFlags(1);
                mFragment.startActivity(intent);
                break;

            case R.id.send_message_ll:

                mFragment.dismissPopWindow();
                intent = new Intent(mFragment.getContext(), SearchForAddFriendActivity.class);
                // flag 2: search to send a message
                intent.setFlags(2);
                mFragment.startActivity(intent);
                break;

            case R.id.ll_saoYiSao:
                intent = new Intent(mFragment.getContext(), CommonScanActivity.class);
                // The scanner reads its mode from the int extra under the key ScanMode.
                intent.putExtra("ScanMode", 512);
                mFragment.getContext().startActivity(intent);
                break;

            case R.id.ll_lts:

                // Joins a chat room with a fixed numeric id and opens no screen. The callback
                // ignores the status code and only logs the message and the conversation,
                // serialized to JSON by fastjson.
                ChatRoomManager.enterChatRoom(17622765, new RequestCallback<Conversation>() {
                    @Override
                    public void gotResult(int i, String s, Conversation conversation) {


                        LogUtils.e("snapcash",s+"-->"+JSON.toJSONString(conversation));


                    }
                });

                break;
        }
    }
}
