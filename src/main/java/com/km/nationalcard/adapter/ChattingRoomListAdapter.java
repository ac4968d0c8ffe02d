/*
 * Keeps one conversation's messages oldest first: the constructor loads the newest page,
 * dropDownToRefresh puts older pages in front, and the add methods append new messages while
 * skipping ids already listed. getView builds each row from one layout, switching views by content
 * type and direction; group events become a single tip line. Read-receipt counts arrive by server
 * message id through setUpdateReceiptCount and show under my own messages. Taps on a bubble open a
 * red packet, play voice through the single shared MediaPlayer or open a video. Red packets may
 * first be looked up over HTTP before a screen opens.
 */
package com.km.nationalcard.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.frame.bean.ResultInfo;
import com.hy.http.IMyHttpListener;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.RedPacketStatu;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.ui.group.RedPacketAct;
import com.km.nationalcard.ui.personal.PersonalRedPacketDetailAct;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.ToastUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

/**
 * The messages of one conversation (group or single), newest page first loaded, older pages on
 * pull-down. Renders text, red packets, pictures, voice, files and short videos, locations and group
 * events; sends the messages handed to it; a red packet bubble opens the packet.
 */
public class ChattingRoomListAdapter extends BaseAdapter {
    /**
     * Messages per page, both for the first load and for each older page.
     */
    private static final int PAGE = 18;
    /**
     * Five minutes in milliseconds (300000), the gap that earns a row its own time header.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final Activity mContext;
    private final Conversation mConv;
    private final ContentLongClickListener mLongClickListener;
    private final List<Message> mMsgList = new ArrayList<>();
    /**
     * Keyed by server message id; the value is how many members have not read that message yet.
     */
    private final Map<Long, Integer> mUnreceipt = new HashMap<>();
    /**
     * True after an older page that brought at least one message, false once a page comes back
     * empty.
     */
    private boolean mHasLastPage;
    /**
     * Rows the last older page added, so the list can keep the previously top row in view.
     */
    private int mStart;
    /**
     * At most one voice plays at a time; null when nothing plays.
     */
    private MediaPlayer mPlayer;

    public ChattingRoomListAdapter(Activity context, Conversation conv, ContentLongClickListener longClickListener) {
        this(context, conv, longClickListener, -1);
    }

    /** With atMsgId, loads the unread messages (at least a page), which hold the message that @-mentioned me. */
    public ChattingRoomListAdapter(Activity context, Conversation conv, ContentLongClickListener longClickListener, int atMsgId) {
        mContext = context;
        mConv = conv;
        mLongClickListener = longClickListener;
        // With no conversation the list stays empty.
        if (conv == null) return;
        int count = PAGE;
        // Example: 40 unread loads the 40 newest, 5 unread still loads 18.
        if (atMsgId > 0) count = Math.max(PAGE, conv.getUnReadMsgCnt());
        mMsgList.addAll(conv.getMessagesFromNewest(0, count));
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Message getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Out-of-range positions give null here, where getItem would throw.
     */
    public Message getMessage(int position) {
        return position >= 0 && position < mMsgList.size() ? mMsgList.get(position) : null;
    }

    public Message getLastMsg() {
        return mMsgList.isEmpty() ? null : mMsgList.get(mMsgList.size() - 1);
    }

    /**
     * Matches by local message id, so another instance of the same message is found too.
     */
    private int indexOf(Message msg) {
        for (int i = 0; i < mMsgList.size(); i++) if (mMsgList.get(i).getId() == msg.getId()) return i;
        return -1;
    }

    public void removeMessage(Message msg) {
        int i = indexOf(msg);
        if (i >= 0) mMsgList.remove(i);
        notifyDataSetChanged();
    }

    /** A retracted message leaves the list and the conversation. */
    public void delMsgRetract(Message msg) {
        if (mConv != null) mConv.deleteMessage(msg.getId());
        removeMessage(msg);
    }

    public void addMsgToList(Message msg) {
        // A message already listed (for example, after addMsgFromReceiptToList) is not added
        // twice.
        if (indexOf(msg) < 0) mMsgList.add(msg);
        notifyDataSetChanged();
    }

    /** A message just handed to the IM: listed at once, redrawn when its sending completes. */
    public void addMsgFromReceiptToList(Message msg) {
        // Set before the message is listed and sent; a non-zero code shows the response message as
        // a toast, and either way the row is redrawn to show the new state.
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode != 0) ToastUtil.shortToast(mContext, responseMessage);
                notifyDataSetChanged();
            }
        });
        addMsgToList(msg);
    }

    public void addMsgListToList(List<Message> list) {
        // Each added message is checked against the growing list, so duplicates inside the batch
        // are skipped as well.
        for (Message m : list) if (indexOf(m) < 0) mMsgList.add(m);
        notifyDataSetChanged();
    }

    /** Sends the already created message with this id and lists it. */
    public void setSendMsgs(int msgId) {
        // An id unknown to this conversation sends nothing.
        Message msg = mConv.getMessage(msgId);
        if (msg == null) return;
        MessageSendingOptions options = new MessageSendingOptions();
        // Read receipts are requested so that setUpdateReceiptCount can later fill in the unread
        // counts.
        options.setNeedReadReceipt(true);
        // The completion callback is attached before sendMessage runs.
        addMsgFromReceiptToList(msg);
        JMessageClient.sendMessage(msg, options);
    }

    public void setUpdateReceiptCount(long serverMsgId, int unReceiptCnt) {
        mUnreceipt.put(serverMsgId, unReceiptCnt);
        notifyDataSetChanged();
    }

    /** Puts the next older page in front. */
    public void dropDownToRefresh() {
        // Offset is the number already listed, so the page continues past them: with 18 shown it
        // asks for 18 more starting at 18.
        List<Message> older = mConv == null ? new ArrayList<Message>() : mConv.getMessagesFromNewest(mMsgList.size(), PAGE);
        mHasLastPage = !older.isEmpty();
        // Stays until refreshStartPosition sets it to 0.
        mStart = older.size();
        mMsgList.addAll(0, older);
        notifyDataSetChanged();
    }

    public boolean isHasLastPage() {
        return mHasLastPage;
    }

    /** How many rows the last older page added: the row to keep in place. */
    public int getOffset() {
        return mStart;
    }

    public void refreshStartPosition() {
        mStart = 0;
    }

    /**
     * Releasing and clearing the player lets play start afresh; calling it with nothing playing
     * does nothing.
     */
    public void closeVoice() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // One layout serves every message type, so each bind sets every view's visibility again
        // for recycled rows.
        View v = convertView != null ? convertView : View.inflate(mContext, R.layout.item_chat_msg, null);
        final Message msg = mMsgList.get(position);
        TextView tvTime = v.findViewById(R.id.tvTime);
        TextView tvTip = v.findViewById(R.id.tvTip);
        LinearLayout layRow = v.findViewById(R.id.layRow);
        View bubble = v.findViewById(R.id.layBubble);
        TextView tvName = v.findViewById(R.id.tvName);
        TextView tvContent = v.findViewById(R.id.tvContent);
        ImageView ivPicture = v.findViewById(R.id.ivPicture);
        TextView tvReceipt = v.findViewById(R.id.tvReceipt);

        // Example: rows at 10:00 and 10:06 show the header, 10:00 and 10:04 do not; the first row
        // always does.
        boolean showTime = position == 0 || msg.getCreateTime() - mMsgList.get(position - 1).getCreateTime() > TIME_GAP;
        tvTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
        tvTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(msg.getCreateTime())));
        MessageContent content = msg.getContent();
        // Events use only the tip line and return before any click listener is set.
        boolean event = content instanceof EventNotificationContent;
        tvTip.setVisibility(event ? View.VISIBLE : View.GONE);
        layRow.setVisibility(event ? View.GONE : View.VISIBLE);
        if (event) {
            tvTip.setText(eventText((EventNotificationContent) content));
            return v;
        }
        boolean send = msg.getDirect() == MessageDirect.send;
        // Sent messages sit on the right with the right avatar, received ones on the left.
        layRow.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
        v.findViewById(R.id.ivAvatarLeft).setVisibility(send ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.ivAvatarRight).setVisibility(send ? View.VISIBLE : View.GONE);
        // Any non-single conversation counts as a group; there the sender's name shows above other
        // people's messages only.
        boolean group = msg.getTargetType() != ConversationType.single;
        tvName.setVisibility(group && !send ? View.VISIBLE : View.GONE);
        tvName.setText(msg.getFromUser().getDisplayName());
        // Only my messages with a known count show it: 0 gives the all-read label, 3 gives 3 with
        // the unread label.
        Integer unread = mUnreceipt.get(msg.getServerMessageId());
        tvReceipt.setVisibility(send && unread != null ? View.VISIBLE : View.GONE);
        tvReceipt.setText(unread == null ? "" : unread == 0 ? "全部已读" : unread + "人未读");

        ivPicture.setVisibility(content instanceof ImageContent ? View.VISIBLE : View.GONE);
        tvContent.setVisibility(content instanceof ImageContent ? View.GONE : View.VISIBLE);
        tvContent.setText(text(content));
        if (content instanceof ImageContent) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes at a quarter of each side: a 4000x3000 picture becomes 1000x750.
            o.inSampleSize = 4;
            ivPicture.setImageBitmap(BitmapFactory.decodeFile(((ImageContent) content).getLocalPath(), o));
        }
        // Listeners are set on each bind so a recycled row acts on the message it now shows.
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBubbleClick(msg);
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mLongClickListener != null) mLongClickListener.onContentLongClick(position, view);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return v;
    }

    /**
     * Extras mark the kind: a text with "redPocket" is a red packet line, a file with "video" a
     * short video; other content types get the unsupported label.
     */
    private static String text(MessageContent content) {
        if (content instanceof TextContent) {
            if (content.getStringExtra("redPocket") != null)
                return "[红包] " + nonNull(content.getStringExtra("remark")) + "\n" + ((TextContent) content).getText();
            return ((TextContent) content).getText();
        }
        if (content instanceof VoiceContent) return "[语音] " + ((VoiceContent) content).getDuration() + "″";
        if (content instanceof FileContent) {
            FileContent f = (FileContent) content;
            return (f.getStringExtra("video") != null ? "[小视频] " : "[文件] ") + f.getFileName();
        }
        if (content instanceof LocationContent) return "[位置] " + nonNull(((LocationContent) content).getAddress());
        return "[暂不支持的消息]";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String eventText(EventNotificationContent c) {
        // All user names of the event, joined by the separator.
        String names = TextUtils.join("、", c.getUserNames());
        switch (c.getEventNotificationType()) {
            case group_member_added:
                return names + " 加入了群聊";
            case group_member_removed:
                return names + " 被移出了群聊";
            case group_member_exit:
                return names + " 退出了群聊";
            // Any other event type shows the dissolved-group text.
            default:
                return "该群已解散";
        }
    }

    private void onBubbleClick(Message msg) {
        MessageContent content = msg.getContent();
        // Only red packets, voice and short videos react; pictures, plain text, plain files and
        // locations ignore taps.
        if (content instanceof TextContent && content.getStringExtra("redPocket") != null) {
            openRedPacket(msg);
        } else if (content instanceof VoiceContent) {
            play(((VoiceContent) content).getLocalPath());
        } else if (content instanceof FileContent && content.getStringExtra("video") != null) {
            ComUtil.Companion.toVideo(mContext, ((FileContent) content).getLocalPath());
        }
    }

    private void play(String path) {
        // Any earlier voice is released before the new one starts.
        closeVoice();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            // prepare is synchronous; on failure the player is released and nothing plays.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            closeVoice();
        }
    }

    /**
     * A group red packet is first looked up (grabbed already?) and then opens the grab screen (a
     * group owner only sees it); a friend red packet I sent opens its status, one sent to me is
     * first looked up and then opened.
     */
    private void openRedPacket(Message msg) {
        final MessageContent c = msg.getContent();
        final RedPacketStatu state = new RedPacketStatu();
        state.setOrderNo(c.getStringExtra("orderNo"));
        state.setRemarks(c.getStringExtra("remark"));
        state.setNickname(msg.getFromUser().getDisplayName());
        // Missing or unparsable money or owerId leaves that field unset instead of aborting the
        // tap.
        try {
            state.setMoney(new BigDecimal(c.getStringExtra("money")));
        } catch (RuntimeException ignored) {
        }
        try {
            state.setUserId(Integer.parseInt(c.getStringExtra("owerId")));
        } catch (RuntimeException ignored) {
        }
        final Bundle bundle = new Bundle();
        if (msg.getTargetType() == ConversationType.group) {
            GroupMemberInfo owner = ((GroupInfo) msg.getTargetInfo()).getOwnerMemberInfo();
            boolean isOwner = owner != null && owner.getUserInfo().getUserName().equals(JMessageClient.getMyInfo().getUserName());
            bundle.putInt(Constants.INSTANCE.getFLAG5(), isOwner ? 1 : 0);
            // The type passed on is 100 for a group packet and 101 for a friend packet sent to me.
            lookUp(state, bundle, 100, R.string.API_ISOPENREDPACKET)
                    .isopenredpacket(String.valueOf(state.getUserId()), state.getOrderNo(), false);
        } else if (msg.getDirect() == MessageDirect.send) {
            String type = c.getStringExtra("redpocketType");
            bundle.putString(Constants.INSTANCE.getFLAG(), state.getOrderNo());
            // A missing redpocketType counts as 0.
            bundle.putInt(Constants.INSTANCE.getFLAG2(), type == null ? 0 : Integer.parseInt(type));
            open(PersonalRedPacketDetailAct.class, bundle);
        } else {
            lookUp(state, bundle, 101, R.string.API_FRIENDREDPACKETISRECEIVE).generateFriendRedPacket(state.getOrderNo(), false);
        }
    }

    /** The request that looks a red packet up; its answer (or state, when none) opens RedPacketAct as the given type. */
    private InterfaceHttp lookUp(final RedPacketStatu state, final Bundle bundle, final int type, int api) {
        // Each lookup builds its own client for the given API string; the listener is called on
        // the main thread.
        return new InterfaceHttp(new MyHttpClient(mContext, new IMyHttpListener() {
            @Override
            public void onRequestSuccess(ResultInfo result) {
                // With no object in the answer, the state built from the message extras is opened
                // instead.
                RedPacketStatu found = (RedPacketStatu) result.getObj();
                bundle.putSerializable(Constants.INSTANCE.getFLAG(), found != null ? found : state);
                bundle.putInt(Constants.INSTANCE.getFLAG4(), type);
                open(RedPacketAct.class, bundle);
            }

            @Override
            public void onRequestError(ResultInfo result) {
                // A failed lookup only shows its message; no screen opens.
                ToastUtil.shortToast(mContext, result.getMsg());
            }
        }, mContext.getString(api)));
    }

    private void open(Class<?> screen, Bundle bundle) {
        Intent intent = new Intent(mContext, screen);
        // The whole bundle travels as one extra under FLAG, so the opened screen reads its values
        // from that bundle.
        intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
        mContext.startActivity(intent);
    }

    public interface ContentLongClickListener {
        void onContentLongClick(int position, View view);
    }
}
