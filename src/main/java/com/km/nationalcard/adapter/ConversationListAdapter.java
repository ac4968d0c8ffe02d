/*
 * Keeps the ordered conversations behind a list view, plus @ marks and drafts keyed by
 * conversation id. New or updated conversations arrive through addAndSort, setToTop or
 * addNewConversation, which post their list changes to the main thread. sortConvList reorders the
 * whole list, and deleteConversation removes one. getView reads the list and all three maps for
 * each row, so a map change shows only after notifyDataSetChanged, which the put methods do not
 * call.
 */
package com.km.nationalcard.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.GroupInfo;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.SortConvList;
import com.km.nationalcard.utils.SortTopConvList;
import com.km.nationalcard.utils.TimeFormat;
import com.km.nationalcard.widget.ConversationListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/**
 * Rows of the messages tab: title, latest message (or the draft, or the @ mark), time, unread
 * count, and a group's picture from the server's group list (matched by jpChatRoomId). Pinned
 * conversations (non-empty extra) stay on top; a conversation with news moves to just below them.
 * The @ marks and drafts are kept here per conversation id until the conversation is opened.
 */
public class ConversationListAdapter extends BaseAdapter {
    private final Activity mContext;
    private List<Conversation> mDatas;
    private final ConversationListView mConvListView;
    private List<GroupInfo> mGroups;
    /**
     * Conversation id to the id of the message that mentioned the user; mAtAllConv does the same
     * for mentions of everyone, and either one adds the @ prefix in getView.
     */
    private final Map<String, Integer> mAtConv = new HashMap<>();
    private final Map<String, Integer> mAtAllConv = new HashMap<>();
    /**
     * Unsent text per conversation id; a non-empty draft wins over the @ prefix and the latest
     * message in a row.
     */
    private final Map<String, String> mDrafts = new HashMap<>();

    public ConversationListAdapter(Activity context, List<Conversation> data, ConversationListView convListView,
                                   List<GroupInfo> groups) {
        mContext = context;
        // A null list becomes an empty one, so getCount and the list changes start from zero rows.
        mDatas = data == null ? new ArrayList<Conversation>() : data;
        mConvListView = convListView;
        mGroups = groups;
    }

    public void setmDatas(List<Conversation> data) {
        mDatas = data;
    }

    public void setmGroups(List<GroupInfo> groups) {
        mGroups = groups;
    }

    public boolean includeAtMsg(Conversation conv) {
        return mAtConv.containsKey(conv.getId());
    }

    public int getAtMsgId(Conversation conv) {
        // Takes the mark out as it reads it, so the row loses its @ prefix on the next redraw;
        // callers check includeAtMsg first, because the value is unboxed into the int result.
        return mAtConv.remove(conv.getId());
    }

    public boolean includeAtAllMsg(Conversation conv) {
        return mAtAllConv.containsKey(conv.getId());
    }

    public int getatAllMsgId(Conversation conv) {
        return mAtAllConv.remove(conv.getId());
    }

    public void putAtConv(Conversation conv, int msgId) {
        mAtConv.put(conv.getId(), msgId);
    }

    public void putAtAllConv(Conversation conv, int msgId) {
        mAtAllConv.put(conv.getId(), msgId);
    }

    public String getDraft(String convId) {
        return mDrafts.get(convId);
    }

    public void putDraftToMap(Conversation conv, String draft) {
        mDrafts.put(conv.getId(), draft);
    }

    public void delDraftFromMap(Conversation conv) {
        mDrafts.remove(conv.getId());
        // Redraws so the row falls back to the @ prefix or the latest message.
        notifyDataSetChanged();
    }

    /** Latest first, pinned ones on top in their pin order. */
    public void sortConvList() {
        // Pinned means a non-empty extra: these are taken out, each part is sorted by its own
        // comparator, and the pinned ones go back in front.
        List<Conversation> top = new ArrayList<>();
        for (Conversation c : mDatas) {
            if (!TextUtils.isEmpty(c.getExtra())) top.add(c);
        }
        mDatas.removeAll(top);
        Collections.sort(mDatas, new SortConvList());
        Collections.sort(top, new SortTopConvList());
        mDatas.addAll(0, top);
        mConvListView.setNullConversation(!mDatas.isEmpty());
        notifyDataSetChanged();
    }

    public void addAndSort(final Conversation conv) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Matching is by id, so a conversation already listed is only re-sorted, never
                // added twice.
                if (indexOf(conv) < 0) mDatas.add(conv);
                sortConvList();
            }
        });
    }

    public void addNewConversation(Conversation conv) {
        setToTop(conv);
    }

    /**
     * Moves the conversation (added if new) to just below the pinned ones; a pinned one keeps its
     * place. Called from a background thread too, so the list changes on the main thread.
     */
    public void setToTop(final Conversation conv) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: with [P1, P2, A, B], where P are pinned, setToTop(B) removes B, the
                // scan stops at index 2 and B goes there, giving [P1, P2, B, A]; setToTop(P2)
                // moves nothing but still redraws.
                int i = indexOf(conv);
                if (i < 0 || TextUtils.isEmpty(conv.getExtra())) {
                    if (i >= 0) mDatas.remove(i);
                    int top = 0;
                    while (top < mDatas.size() && !TextUtils.isEmpty(mDatas.get(top).getExtra())) top++;
                    mDatas.add(top, conv);
                }
                mConvListView.setNullConversation(true);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike setToTop; the draft goes with the conversation, but its
     * @ marks stay in their maps.
     */
    public void deleteConversation(Conversation conv) {
        int i = indexOf(conv);
        if (i >= 0) mDatas.remove(i);
        mDrafts.remove(conv.getId());
        mConvListView.setNullConversation(!mDatas.isEmpty());
        notifyDataSetChanged();
    }

    /**
     * Compares ids rather than objects, so another Conversation object for the same chat still
     * matches.
     */
    private int indexOf(Conversation conv) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getId().equals(conv.getId())) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Conversation getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call and nothing is left from the
        // conversation the view showed before.
        if (view == null) {
            view = mContext.getLayoutInflater().inflate(R.layout.item_conv_list, parent, false);
        }
        Conversation conv = mDatas.get(position);
        ImageView ivHead = view.findViewById(R.id.ivHead);
        TextView tvContent = view.findViewById(R.id.tvContent);
        TextView tvUnread = view.findViewById(R.id.tvUnread);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(conv.getTitle());
        Message last = conv.getLatestMessage();
        ((TextView) view.findViewById(R.id.tvTime)).setText(
                last == null ? "" : new TimeFormat(mContext, last.getCreateTime()).getTime());
        String draft = mDrafts.get(conv.getId());
        // Preview order: a draft first, then the @ prefix before the latest message, then the
        // latest message alone.
        if (!TextUtils.isEmpty(draft)) {
            tvContent.setText(mContext.getString(R.string.convlist_draft, draft));
        } else if (mAtConv.containsKey(conv.getId()) || mAtAllConv.containsKey(conv.getId())) {
            tvContent.setText(mContext.getString(R.string.convlist_at_me, describe(last)));
        } else {
            tvContent.setText(describe(last));
        }
        int unread = conv.getUnReadMsgCnt();
        // A zero count hides the badge, and above 99 it is capped, so 150 shows as "99+".
        tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // The default head is set first so a recycled row never keeps another group's picture when
        // no photo is found.
        ivHead.setImageResource(R.mipmap.def_head);
        String photo = conv.getType() == ConversationType.group ? groupPhoto(conv.getTargetId()) : null;
        if (!TextUtils.isEmpty(photo)) ComUtil.Companion.displayImage(ivHead, photo);
        return view;
    }

    private String groupPhoto(String jpChatRoomId) {
        // No group list yet, or no match, gives null, and the row keeps the default head.
        if (mGroups == null) return null;
        for (GroupInfo g : mGroups) {
            // The id becomes text before the compare, so 1234 matches the target id "1234"; the
            // first match wins.
            if (String.valueOf(g.getJpChatRoomId()).equals(jpChatRoomId)) return g.getPhoto();
        }
        return null;
    }

    private String describe(Message msg) {
        if (msg == null) return "";
        switch (msg.getContentType()) {
            case text:
                // Only text shows its own content; the other known types show a fixed label.
                return ((TextContent) msg.getContent()).getText();
            case image:
                return mContext.getString(R.string.convlist_image);
            case location:
                return mContext.getString(R.string.convlist_location);
            case file:
                return mContext.getString(R.string.convlist_file);
            case eventNotification:
                // Event notifications have two labels: one for a dissolved group and one for any
                // other group event.
                return mContext.getString(((EventNotificationContent) msg.getContent()).getEventNotificationType()
                        == EventNotificationContent.EventNotificationType.group_dissolved
                        ? R.string.convlist_group_dissolved : R.string.convlist_group_event);
            default:
                return "";
        }
    }
}
