/*
 * Wraps the chat screen's title bar and message list so the chat activity can drive them through
 * one object. initModule must run first, once the children exist, because every other method uses
 * the views it looks up. The title methods either show a member count in brackets or hide it, and
 * the int variants resolve a string resource first. The scroll helpers move the DropDownListView
 * to its last row or to a given row.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ChattingRoomListAdapter;
import com.km.nationalcard.bean.GroupInfo;
import com.km.nationalcard.widget.listview.DropDownListView;

import cn.jpush.im.android.api.model.Conversation;

/** The chat screen's body: title bar (back, title, member count, details), the message list and the @-me jump. */
public class ChatView extends FrameLayout {
    private TextView mTitle;
    private TextView mGroupNum;
    private View mReturnBtn;
    private View mRightBtn;
    private View mAtMeBtn;
    private DropDownListView mListView;
    private Conversation mConv;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule(float density, int densityDpi, Context context) {
        mTitle = findViewById(R.id.jmui_title);
        mGroupNum = findViewById(R.id.jmui_group_num_tv);
        mReturnBtn = findViewById(R.id.jmui_return_btn);
        mRightBtn = findViewById(R.id.jmui_right_btn);
        mAtMeBtn = findViewById(R.id.jmui_at_me_btn);
        mListView = findViewById(R.id.lv_chat);
    }

    public void setListeners(OnClickListener listener) {
        mReturnBtn.setOnClickListener(listener);
        mRightBtn.setOnClickListener(listener);
        mAtMeBtn.setOnClickListener(listener);
    }

    public void setChatTitle(String title, int count) {
        mTitle.setText(title);
        // A count of 12 shows as "(12)". This variant makes the count visible, and the title-only
        // variants hide it again.
        mGroupNum.setText("(" + count + ")");
        mGroupNum.setVisibility(VISIBLE);
    }

    public void setChatTitle(String title) {
        mTitle.setText(title);
        mGroupNum.setVisibility(GONE);
    }

    public void setChatTitle(int resId) {
        setChatTitle(getContext().getString(resId));
    }

    public void setChatTitle(int resId, int count) {
        setChatTitle(getContext().getString(resId), count);
    }

    public void dismissGroupNum() {
        mGroupNum.setVisibility(GONE);
    }

    public void showRightBtn() {
        mRightBtn.setVisibility(VISIBLE);
    }

    public void dismissRightBtn() {
        mRightBtn.setVisibility(GONE);
    }

    public void showAtMeButton() {
        mAtMeBtn.setVisibility(VISIBLE);
    }

    /** The server's group: its name stands in for a missing title. */
    public void setGroupInfo(GroupInfo groupInfo) {
        // Only fills an empty title, so a name already set by setChatTitle is kept. A null group
        // name leaves the title as it was.
        if (TextUtils.isEmpty(mTitle.getText()) && groupInfo.getName() != null) mTitle.setText(groupInfo.getName());
    }

    public void setChatListAdapter(ChattingRoomListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public DropDownListView getListView() {
        return mListView;
    }

    public void setConversation(Conversation conv) {
        mConv = conv;
    }

    public void setToBottom() {
        // Posted so the selection runs after the list has taken in rows just added; with 20 rows
        // it selects index 19.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mListView.getCount() - 1);
            }
        });
    }

    /** Jumps to row position of the list (the @-me message; row 0 is the pull-down header) and hides the jump button. */
    public void setToPosition(int position) {
        // The at-me button hides once it has been used and shows again only after another
        // showAtMeButton call.
        mListView.setSelection(position);
        mAtMeBtn.setVisibility(GONE);
    }
}
