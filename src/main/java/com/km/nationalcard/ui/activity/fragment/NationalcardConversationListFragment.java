/*
 * Shows the chat conversation list: it loads conversations from JMessageClient, puts those with a
 * non-empty extra first, drops the "feedback_Android" one, and hands the result to a
 * ConversationListAdapter shown in a ConversationListView. Message, sync, retract and refresh
 * events either change the adapter directly on the main thread or queue REFRESH_CONVERSATION_LIST
 * on a background HandlerThread, whose handler calls the adapter's setToTop. onResume rebuilds the
 * list and starts two HTTP requests, whose results come back to onRequestSuccess and are told
 * apart by request code. The group result feeds the adapter and item clicks, and a non-empty red
 * packet result opens a screen. A connectivity receiver shows or hides the list's header view.
 */
package com.km.nationalcard.ui.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.hy.frame.bean.ResultInfo;
import com.hy.frame.util.MyToast;
import com.hy.frame.util.PermissionUtil;
import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ConversationListAdapter;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.bean.GroupInfo;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.entity.Event;
import com.km.nationalcard.entity.EventType;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.ui.activity.ChatActivity;
import com.km.nationalcard.ui.activity.ChatRoomActivity;
import com.km.nationalcard.ui.activity.ContactsAct;
import com.km.nationalcard.ui.activity.SearchContactsActivity;
import com.km.nationalcard.ui.group.PersonalRedPacketAct;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.SharePreferenceManager;
import com.km.nationalcard.utils.SortConvList;
import com.km.nationalcard.utils.SortTopConvList;
import com.km.nationalcard.widget.ConversationListView;
import com.km.nationalcard.widget.MenuItemView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * 国安卡 会话列表
 */
public class NationalcardConversationListFragment  extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Becomes true in onCreate and stays true.
     */
    protected boolean isCreate = false;
    /**
     * Message codes for BackgroundHandler; 0x3000 is also the only code UIHandler reacts to.
     */
    private static final int REFRESH_CONVERSATION_LIST = 0x3000;
    private static final int DISMISS_REFRESH_HEADER = 0x3001;
    private static final int ROAM_COMPLETED = 0x3002;
    /**
     * Minimum gap in milliseconds between two accepted item clicks in onItemClick.
     */
    public static final long TIME_INTERVAL = 2000L;
    private Activity mContext;
    /**
     * Display order of conversations, rebuilt by initConvListAdapter; given to the adapter when it
     * is built and again in onResume through setmDatas.
     */
    private List<Conversation> mDatas;
    private ConversationListAdapter mListAdapter;
    private PopupWindow mMenuPopWindow;
    private MenuItemView mMenuItemView;
    private View mRootView;
    private ConversationListView mConvListView;
    private UIHandler mUIHandler;
    private BackgroundHandler mBackgroundHandler;
    private NetworkReceiver mReceiver;
    /**
     * Thread whose looper runs BackgroundHandler; started in onCreate, and its looper is quit in
     * onDestroy.
     */
    private HandlerThread mThread;
    /**
     * Replaced on each request; results are told apart by request code, not by these fields.
     */
    private MyHttpClient client;
    private InterfaceHttp http;
    private TextView  all_unread_number ;


    /**
     * Groups from the server. On click they are matched to group conversations by chat room id,
     * and they are also passed to the adapter and to ContactsAct. The list starts empty and is
     * replaced by each group response.
     */
    List<GroupInfo> mGroups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCreate = true ;

        mContext = getActivity();
        // Registered before the list is built so Event posts are received; unregistered first in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The root view is inflated once here rather than in onCreateView, so the list, handlers
        // and adapter exist before any view is requested and survive view recreation. Because
        // attachToRoot is false, main_view only supplies layout parameters.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_conv_list, (ViewGroup) getActivity().findViewById(R.id.main_view), false);

        all_unread_number = mRootView.findViewById(R.id.all_unread_number);

        mConvListView = new ConversationListView(mRootView, getActivity(), this);
        mConvListView.initModule(); // 初始化各View以及actionBar
        mConvListView.setListener(this);
        mConvListView.setItemListeners(this);

        // The thread must be started before getLooper is called, since getLooper returns null for
        // a thread that was never started.
        mThread = new HandlerThread("MainActivity");
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());

        mGroups = new ArrayList<>();

        // initConvListAdapter must run before setAdapter, because the adapter is built around
        // mDatas.
        initConvListAdapter();
        setAdapter();

        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the header view is shown. Otherwise the loading header is shown
        // and removed 1000 ms later by DISMISS_REFRESH_HEADER, which BackgroundHandler hands back
        // to the UI thread.
        if (manager.getActiveNetworkInfo() == null) {
            mConvListView.showHeaderView();
        } else {
            mConvListView.dismissHeaderView();
            mConvListView.showLoadingHeader();
            mBackgroundHandler.sendEmptyMessageDelayed(DISMISS_REFRESH_HEADER, 1000);
        }

        // The receiver keeps the same header in step with later connectivity changes.
        initReceiver();
        PermissionUtil.INSTANCE.requestAudioRecordPermission(this);

    }

    /**
     * Rebuilds mDatas with the conversations that have an extra at the front. The helper lists are
     * cleared first because onResume calls this again, and stale entries would otherwise be
     * inserted twice. Example: the sorted list [A, B(extra), C(target feedback_Android), D(extra)]
     * gives forCurrent [B, D] and delFeedBack [C]. Both are removed, leaving [A]. topConv, sorted
     * by SortTopConvList to, say, [D, B], is then inserted at indexes 0 and 1, giving [D, B, A]. A
     * null or empty SDK list marks the view as having no conversations.
     */
    private void initConvListAdapter() {
        forCurrent.clear();
        topConv.clear();
        delFeedBack.clear();
        mDatas = JMessageClient.getConversationList();
        if (mConvListView != null) {
            if (mDatas != null && mDatas.size() > 0) {
                mConvListView.setNullConversation(true);
                SortConvList comparator = new SortConvList();
                Collections.sort(mDatas, comparator);

                for (Conversation conversation : mDatas) {
                    if (conversation.getTargetId().equals("feedback_Android")) {
                        delFeedBack.add(conversation);
                    }
                    if (!TextUtils.isEmpty(conversation.getExtra())) {
                        forCurrent.add(conversation);
                    }
                }
                topConv.addAll(forCurrent);
                mDatas.removeAll(forCurrent);
                mDatas.removeAll(delFeedBack);
            } else {
                mConvListView.setNullConversation(false);
            }
            if (topConv != null && topConv.size() > 0) {
                SortTopConvList comparator = new SortTopConvList();
                Collections.sort(topConv, comparator);
                int index = 0;
                for (Conversation conv : topConv) {
                    mDatas.add(index, conv);
                    index++;
                }
            }
        }
    }

    private void setAdapter() {
        // The adapter receives mGroups as it is at this moment. Later replacements must be passed
        // again through setmGroups, as onRequestSuccess does.
        mListAdapter = new ConversationListAdapter(mContext, mDatas, mConvListView,mGroups);
        mConvListView.setConvListAdapter(mListAdapter);//设置Adapter

        // A no-argument Handler binds to the looper of the thread running onCreate; UIHandler
        // keeps the adapter only weakly.
        mUIHandler = new UIHandler(mListAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again while mRootView is still attached to its former parent, and a
        // view that has a parent cannot be returned again. This detaches only mRootView from that
        // parent first, so the same inflated tree can be reused; other children stay.
        ViewParent parent = mRootView.getParent();
        if (parent != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);

        }

        return mRootView;
    }


    /**
     * 标题栏、建群、搜索按钮点击回调
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.main_title_bar_title) {
            showPopWindow();

        } else if (i == R.id.create_group_btn) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The group list travels as a Serializable inside a nested Bundle under the FLAG key.
            // The receiving screen must therefore read the Bundle first, then the list under the
            // same key.
            bundle.putSerializable(Constants.INSTANCE.getFLAG(), (Serializable) mGroups);
            intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
            intent.setClass(mContext, ContactsAct.class);
            mContext.startActivity(intent);

        } else if (i == R.id.search_title) {
            Intent intent = new Intent();
            intent.setClass(mContext, SearchContactsActivity.class);
            mContext.startActivity(intent);

        }
    }


    /**
     * Time of the last accepted item click; 0 means no click has been accepted yet.
     */
    private long mLastClickTime = 0;
    /**
     * 会话item 点击回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With an empty list there is nothing to open, and the toast asks the user to sign in
        // again.
        if (mDatas == null || mDatas.size() <= 0) {
            MyToast.INSTANCE.show(mContext,"数据出错，请重新登录");
            return;
        }

        //防表单快速重复点击
        long nowTime = System.currentTimeMillis();
        // Example: clicks at 10000 and 11500 ms differ by 1500, which is under 2000, so the second
        // click is dropped and mLastClickTime stays 10000. A click at 12100 then passes and
        // becomes the new reference.
        if (nowTime - mLastClickTime < TIME_INTERVAL) {
            return;
        } else {
            mLastClickTime = nowTime;
        }


        Intent intent = new Intent();
        //这里减掉两个headerview
        if (position > 0) {

            Conversation conv = mDatas.get(position - 2);
            JSON.toJSONString(conv);
            intent.putExtra(JGApplication.Companion.getCONV_TITLE(), conv.getTitle());
            // Each conversation type opens a different screen with different extras. Group and
            // chat room conversations also carry the ids of pending @me and @all messages taken
            // from the adapter.
            if (conv.getType() == ConversationType.group) {
                // 群聊
                GroupInfo group = null;//根据GroupId取到群信息
                // Scans every server group and keeps the last one whose jpChatRoomId matches the
                // numeric target id. With no match, null is passed as the FLAG2 extra.
                if (mGroups != null && mGroups.size() > 0) {
                    for (GroupInfo  g : mGroups) {
                        if (g.getJpChatRoomId() == Long.valueOf(conv.getTargetId())) {
                            group = g;
                        }
                    }
                }
                if (mListAdapter.includeAtMsg(conv)) {
                    intent.putExtra("atMsgId", mListAdapter.getAtMsgId(conv));
                }
                if (mListAdapter.includeAtAllMsg(conv)) {
                    intent.putExtra("atAllMsgId", mListAdapter.getatAllMsgId(conv));
                }
                cn.jpush.im.android.api.model.GroupInfo groupInfo = (cn.jpush.im.android.api.model.GroupInfo) conv.getTargetInfo();
                long targetId = groupInfo.getGroupID();
                intent.putExtra(JGApplication.Companion.getGROUP_ID(), targetId);
                intent.putExtra(JGApplication.Companion.getDRAFT(), mListAdapter.getDraft(conv.getId())); //利用这个id取到草稿内容

                intent.putExtra(Constants.INSTANCE.getFLAG2(), group);  //传Bean
                intent.setClass(mContext, com.km.nationalcard.ui.activity.ChatRoomActivity.class);
                mContext.startActivity(intent);

            } else if (conv.getType() == ConversationType.chatroom) {
                // 聊天室
                if (mListAdapter.includeAtMsg(conv)) {
                    intent.putExtra("atMsgId", mListAdapter.getAtMsgId(conv));
                }
                if (mListAdapter.includeAtAllMsg(conv)) {
                    intent.putExtra("atAllMsgId", mListAdapter.getatAllMsgId(conv));
                }
                // A chat room reuses the GROUP_ID extra for its room id, so both room-like
                // branches pass their id under the same key.
                ChatRoomInfo chatRoomInfo = (ChatRoomInfo) conv.getTargetInfo();
                long roomId = chatRoomInfo.getRoomID();
                intent.putExtra(JGApplication.Companion.getGROUP_ID(), roomId);
                intent.putExtra(JGApplication.Companion.getDRAFT(), mListAdapter.getDraft(conv.getId()));
                intent.setClass(mContext, ChatRoomActivity.class);
                mContext.startActivity(intent);

            } else if (conv.getType() == ConversationType.single) {
                // 单聊
                UserInfo userInfo = (UserInfo) conv.getTargetInfo();
                // A single chat is keyed by user name plus app key, the same pair onEvent uses to
                // look the conversation up.
                String targetId = userInfo.getUserName();
                intent.putExtra(JGApplication.Companion.getTARGET_ID(), targetId);
                intent.putExtra(JGApplication.Companion.getTARGET_APP_KEY(), conv.getTargetAppKey());
                intent.putExtra(JGApplication.Companion.getDRAFT(), mListAdapter.getDraft(conv.getId()));
                intent.setClass(mContext, ChatActivity.class);
                mContext.startActivity(intent);

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the menu popup so it is not left open when the user returns.
        dismissPopWindow();

        //获取个人红包列表
        getPerRedPacketList();

        //获群组列表信息
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after onResume on mHandler's thread. The method checks isAdded
                // because the fragment may have left its activity by then.
                getConvGroupFromService();//获取群组信息
            }
        }, 500);

        // The list is rebuilt from the SDK on every resume and handed to the adapter, so changes
        // made while another screen was in front show up here.
        initConvListAdapter();
        if ( mListAdapter != null && mDatas != null) {
            mListAdapter.setmDatas(mDatas);
            mListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the fragment; it is used only for the delayed group request.
     */
    Handler  mHandler= new Handler ();

    /**
     *  获取群组信息
     */
    public  void getConvGroupFromService(){

        // getContext() is null once the fragment is no longer attached.
        if(!isAdded()){
            return;
        }

        try {
            client = new MyHttpClient(getContext(), this , "findUpGroupByUserId");
            http = new InterfaceHttp(client);
            http.getFindupgroupbyuserid(false);
        } catch (Exception e) {
            // Any failure while building or sending the request is printed and otherwise ignored,
            // so the current data stays in place.
            e.printStackTrace();
        }
    }

    /**
     *  获取个人红包列表
     */
    public  void getPerRedPacketList(){
        // Called from onResume, and from onEvent when a message with content type customPrp
        // arrives.
        try {
            client = new MyHttpClient(getContext(), this , "groupPersonalRedPacketList");
            http = new InterfaceHttp(client);
            http.getRedpacketList(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(@NotNull ResultInfo  resultInfo) {
        super.onRequestSuccess(resultInfo);
        //查询有新消息的群组列表
        if( resultInfo.getRequestCode() == InterfaceHttp.Companion.getAPI_FINDUPGROUPBYUSERID()){
            // A null or empty response still replaces mGroups but leaves the adapter with its
            // previous groups, so item clicks then find no matching group.
            mGroups= (List<GroupInfo>) resultInfo.getObj();
            if(mGroups != null && mGroups.size()>0){
                mListAdapter.setmGroups(mGroups);
                mListAdapter.notifyDataSetChanged();           }
        }

        if( resultInfo.getRequestCode() == InterfaceHttp.Companion.getAPI_GROUPPERSONALREDPACKETLIST()){
            List records = (List) resultInfo.getObj();
            // Only the first record is passed on to PersonalRedPacketAct.
            if(records != null && records.size()>0){
                Intent intent = new Intent(mContext, PersonalRedPacketAct.class );
                Bundle  bundle = new Bundle();
                bundle.putSerializable(Constants.INSTANCE.getFLAG(), (Serializable) records.get(0));
                intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
                startActivity(intent);
            }
        }

        //新朋友
        if (SharePreferenceManager.getCachedNewFriendNum() > 0) {
            all_unread_number.setVisibility(View.VISIBLE);
        } else {
            all_unread_number.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestError(@NotNull ResultInfo  resultInfo) {
        super.onRequestError(resultInfo);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate. Event delivery and the network receiver are stopped first.
        // Pending background messages are then dropped before the looper quits, so no queued
        // refresh runs afterwards.
        EventBus.getDefault().unregister(this);
        mContext.unregisterReceiver(mReceiver);
        mBackgroundHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Lets callers re-sort through the adapter; does nothing before setAdapter has run.
     */
    public void sortConvList() {
        if (mListAdapter != null) {
            mListAdapter.sortConvList();
        }
    }

    public void dismissPopWindow() {
        if (mMenuPopWindow != null && mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismiss();
        }
    }




    /**
     * Returns early on an empty list. Otherwise it removes the conversation from mDatas, which
     * leaves the list unchanged if the conversation is absent, and redraws.
     */
    public void deleteConversation(Conversation conversation) {
        if (mDatas.size() == 0) {
            return;
        }
        mDatas.remove(conversation);
        mListAdapter.notifyDataSetChanged();

    }


    /**
     * Holds the adapter through a WeakReference so a queued message does not keep it alive. Once
     * the adapter has been collected, messages are ignored.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<ConversationListAdapter> mAdapter;

        public UIHandler(ConversationListAdapter adapter) {
            this.mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            ConversationListAdapter adapter = (ConversationListAdapter) this.mAdapter.get();
            if (adapter != null && msg.what == 0x3000) { // UI层收到的消息改变的事件
                adapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Helper lists for initConvListAdapter: forCurrent collects conversations with a non-empty
     * extra, topConv holds them sorted for the front, and delFeedBack holds the feedback_Android
     * conversation.
     */
    List<Conversation> topConv = new ArrayList<>();
    List<Conversation> forCurrent = new ArrayList<>();
    List<Conversation> delFeedBack = new ArrayList<>();

    // 收到消息的处理
    public void onEvent(MessageEvent event) {

        // The unread total is refreshed for every message before any branching, including messages
        // whose conversation is not found.
        mConvListView.setUnReadMsg(JMessageClient.getAllUnReadMsgCount());

        Message msg = event.getMessage();
        JSON.toJSONString(msg);
        // Group messages are looked up by group id. Any other target type is treated as a single
        // chat, and its target info is cast to UserInfo.
        if (msg.getTargetType() == ConversationType.group) {
            long groupId = ((cn.jpush.im.android.api.model.GroupInfo) msg.getTargetInfo()).getGroupID();
            Conversation conv = JMessageClient.getGroupConversation(groupId);
            if (conv != null) {

                //推送接收到目标群组被解散的消息
                String message = msg.getContent().toJson();
                // The message content JSON is parsed for eventNotificationType "group_dissolved".
                // The posted Event also comes back to onEventMainThread below, which removes the
                // conversation from the adapter. It returns then, so the refresh below does not
                // add the conversation back.
                if(!CommUtil.isEmpty(message) && !CommUtil.isEmpty(JSON.parseObject(message).getString("eventNotificationType")) &&
                        CommUtil.equals(JSON.parseObject(message).getString("eventNotificationType"), "group_dissolved")){
                    EventBus.getDefault().post(new Event.Builder().setType(EventType.deleteConversation).setConversation(conv).build());
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteConversation(conv) ;
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    // The SDK copy is deleted as well, so later getConversationList calls in
                    // initConvListAdapter no longer return it.
                    JMessageClient.deleteGroupConversation(groupId);
                    return;
                }

                // @me and @all are recorded in two places: in JGApplication maps keyed by group
                // id, and in the adapter with the message id, which onItemClick later puts into
                // the chat intent.
                if (msg.isAtMe()) {
                    JGApplication.Companion.isAtMe().put(groupId, true);
                    mListAdapter.putAtConv(conv, msg.getId());
                }
                if (msg.isAtAll()) {
                    JGApplication.Companion.isAtall().put(groupId, true);
                    mListAdapter.putAtAllConv(conv, msg.getId());
                }
                // Moving the conversation to the top runs on the background thread through
                // BackgroundHandler, not here.
                mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(REFRESH_CONVERSATION_LIST, conv));
            }
        } else {
            //个人红包的消息推送
            if (CommUtil.equals(msg.getContent().getStringExtra("type"), "customPrp")) {
                getPerRedPacketList();
            }

            final UserInfo userInfo = (UserInfo) msg.getTargetInfo();

            Conversation conv = JMessageClient.getSingleConversation(userInfo.getUserName(), userInfo.getAppKey());
            if (conv != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is requested only when the user info has no avatar; status 0
                        // counts as success and redraws the list.
                        if (TextUtils.isEmpty(userInfo.getAvatar())) {
                            userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                                @Override
                                public void gotResult(int i, String s, Bitmap bitmap) {
                                    if (i == 0) {
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
                try {
                    mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(REFRESH_CONVERSATION_LIST, conv));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 消息漫游同步消息事件
     *
     * @param event 同步消息事件
     */
    public void onEvent(OfflineMessageEvent event) {
        Conversation conv = event.getConversation();
        // Sync events for feedback_Android are ignored, matching its removal from the displayed
        // list.
        if (!conv.getTargetId().equals("feedback_Android")) {
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(REFRESH_CONVERSATION_LIST, conv));
        }
    }

    /**
     * Handled like a synced conversation, but without the feedback_Android filter.
     */
    public void onEvent(MessageRetractEvent event) {
        Conversation conv = event.getConversation();
        mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(REFRESH_CONVERSATION_LIST, conv));
    }

    public void onEventMainThread(MessageReceiptStatusChangeEvent event) {
        // Only redraws; the list order is left unchanged.
        mListAdapter.notifyDataSetChanged();
    }

    public void onEvent(ContactNotifyEvent event) {
        switch (event.getType()) {
            case invite_received:
                // 收到加好友邀请
                SharePreferenceManager.setCachedNewFriendNum(1);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        all_unread_number.setVisibility(View.VISIBLE);
                    }
                });
                break;
            default:
                break;
        }
    }

    public void onEvent(ConversationRefreshEvent event) {
        Conversation conv = event.getConversation();
        // The feedback_Android conversation is skipped here too, as in the offline sync handler.
        if (!conv.getTargetId().equals("feedback_Android")) {
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(REFRESH_CONVERSATION_LIST, conv));
            if (event.getReason().equals(ConversationRefreshEvent.Reason.UNREAD_CNT_UPDATED)) {
                mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(REFRESH_CONVERSATION_LIST, conv));
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so the adapter is changed directly here
     * instead of through BackgroundHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getType()) {
            case createConversation:
                Conversation conversation = event.getConversation();
                // Create and delete events without a conversation are ignored.
                if (conversation == null) {
                    break;
                }
                mListAdapter.addNewConversation(conversation);
                break;
            case deleteConversation:
                Conversation conv = event.getConversation();
                if (conv == null) {
                    break;
                }
                mListAdapter.deleteConversation(conv);
                break;
            case draft:
                conv = event.getConversation();
                String draft = event.getDraft();
                // An empty draft removes the stored draft; a non-empty draft is stored and moves
                // its conversation to the top.
                if (TextUtils.isEmpty(draft)) {
                    mListAdapter.delDraftFromMap(conv);
                } else {
                    mListAdapter.putDraftToMap(conv, draft);
                    mListAdapter.setToTop(conv);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Non-static so it can reach mListAdapter and mConvListView. It runs on mThread, so view work
     * has to go back to the UI thread through runOnUiThread, as DISMISS_REFRESH_HEADER does.
     */
    private class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_CONVERSATION_LIST:
                    Conversation conv = (Conversation) msg.obj;
                    mListAdapter.setToTop(conv);
                    break;

                case DISMISS_REFRESH_HEADER:
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConvListView.dismissLoadingHeader();
                        }
                    });
                    break;

                // Adds the conversation and re-sorts through addAndSort, rather than only moving
                // it to the top.
                case ROAM_COMPLETED:
                    conv = (Conversation) msg.obj;
                    mListAdapter.addAndSort(conv);
                    break;
                default:
                    break;
            }
        }
    }



    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored, so only connectivity changes toggle
            // the header.
            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Same rule as the startup check in onCreate: no active network shows the header view,
            // and any network hides it.
            if (info == null) {
                mConvListView.showHeaderView();

            } else {
                mConvListView.dismissHeaderView();
            }
        }
    }

    /**
     * Registered on the activity, so onDestroy unregisters it with that same context.
     */
    private void initReceiver() {
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Does nothing while mMenuPopWindow is null; otherwise each call toggles the popup between
     * shown and dismissed.
     */
    public void showPopWindow() {
        if (mMenuPopWindow != null) {
            mMenuPopWindow.setTouchable(true);
            mMenuPopWindow.setOutsideTouchable(true);
            // A background drawable, even an empty one, lets touches outside the popup dismiss it
            // on older Android versions.
            mMenuPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            if (mMenuPopWindow.isShowing()) {
                mMenuPopWindow.dismiss();

            } else {
                View rootView = mRootView.findViewById(R.id.main_title_bar_title);

                // The popup drops below the title view, shifted 10 px left and 5 px up.
                mMenuPopWindow.showAsDropDown(rootView, -10, -5);
            }
        }
    }

}
