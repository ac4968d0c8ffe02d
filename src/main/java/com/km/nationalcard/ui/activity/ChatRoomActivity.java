/*
 * Runs a group chat screen on the JMessage IM client. onCreate finds the views, initData finds the
 * group conversation and builds the ChattingRoomListAdapter, and initView wires the emoticon
 * keyboard bar, the @-mention tracking and the mute check, in that order. Outgoing text, images,
 * locations, files and video are created on mConv and handed to the adapter. Incoming, offline,
 * retract and receipt events update that same adapter. Results from the picker, camera, location,
 * notice and detail screens return through onActivityResult, and title refreshes from callbacks go
 * through the weakly held UIHandler. onResume enters the group conversation, and onPause or
 * returnBtn leaves it.
 */
package com.km.nationalcard.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ChattingRoomListAdapter;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.entity.Event;
import com.km.nationalcard.entity.EventType;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.location.activity.MapPickerActivity;
import com.km.nationalcard.model.Constants;
import com.km.nationalcard.pickerimage.PickImageActivity;
import com.km.nationalcard.pickerimage.utils.SendImageHelper;
import com.km.nationalcard.pickerimage.utils.StorageType;
import com.km.nationalcard.pickerimage.utils.StorageUtil;
import com.km.nationalcard.pickerimage.utils.StringUtil;
import com.km.nationalcard.ui.group.GroupDetailAct;
import com.km.nationalcard.ui.group.GroupNoticeAct;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.SharePreferenceManager;
import com.km.nationalcard.utils.SimpleCommonUtils;
import com.km.nationalcard.utils.ToastUtil;
import com.km.nationalcard.utils.event.ImageEvent;
import com.km.nationalcard.utils.imagepicker.bean.ImageItem;
import com.km.nationalcard.utils.keyboard.XhsEmoticonsKeyBoard;
import com.km.nationalcard.utils.keyboard.data.EmoticonEntity;
import com.km.nationalcard.utils.keyboard.interfaces.EmoticonClickListener;
import com.km.nationalcard.utils.keyboard.utils.EmoticonsKeyboardUtils;
import com.km.nationalcard.utils.keyboard.widget.EmoticonsEditText;
import com.km.nationalcard.utils.keyboard.widget.FuncLayout;
import com.km.nationalcard.utils.takevideo.CameraActivity;
import com.km.nationalcard.widget.ChatView;
import com.km.nationalcard.widget.SimpleAppsGridView;
import com.km.nationalcard.widget.TipItem;
import com.km.nationalcard.widget.TipView;
import com.km.nationalcard.widget.listview.DropDownListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊界面
 */

public class ChatRoomActivity extends BaseActivity implements FuncLayout.OnFuncKeyBoardListener, View.OnClickListener {
    /**
     * Distinct what codes for UIHandler, one per case: loading an older page on drop-down, setting
     * the title after the async group fetch, setting the title with name and count, and setting
     * the title with a count only.
     */
    private static final int REFRESH_LAST_PAGE = 4131;
    private static final int REFRESH_CHAT_TITLE = 4132;
    private static final int REFRESH_GROUP_NAME = 4133;
    private static final int REFRESH_GROUP_NUM = 4134;
    /**
     * Intent and Bundle keys. GROUP_ID, MEMBERS_COUNT and DRAFT are read from the launching
     * intent, and GROUP_NAME and MEMBERS_COUNT also carry data inside UIHandler messages built by
     * refreshGroupNum.
     */
    private static final String GROUP_ID = "groupId";
    public static final String TARGET_ID = "targetId";
    public static final String TARGET_APP_KEY = "targetAppKey";
    private static final String MEMBERS_COUNT = "membersCount";
    private static final String GROUP_NAME = "groupName";
    private static final String DRAFT = "draft";
    public static final String JPG = ".jpg";
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Key of the int array of message ids read when a result arrives with result code 27.
     */
    private static String MsgIDs = "msgIDs";

    private LinearLayout layNotice;
    private TextView tvNoticeContent;
    private ImageView   ivNoticeClose;
    /**
     * Group record passed in the launching intent. It supplies the notice text and the chat room
     * id that keys the notice-closed record, and initData hands it to ChatView.
     */
    private com.km.nationalcard.bean.GroupInfo  serviceGroupInfo;
    private Activity mContext;
    private ChatView mChatView;
    private ChattingRoomListAdapter mChatAdapter;
    /**
     * Set just before a chosen mention is appended, so that the '@' check in the text watcher does
     * not reopen the member chooser for that insertion.
     */
    private boolean mLongClick = false;
    private Conversation mConv;
    private String mTargetId;
    private long mGroupId;
    /**
     * initData sets this to false, so onResume takes the group branch and enters the group
     * conversation.
     */
    private boolean mIsSingle = true;
    private String mTargetAppKey;
    private GroupInfo mGroupInfo;
    private Dialog mDialog;
    /**
     * Id of the message that @-mentioned the user, or -1 when the intent carries none. initData
     * compares it with the latest message id to decide whether to show the @-me button.
     */
    private int mAtMsgId;
    private int mAtAllMsgId;
    private String mTitle;
    private UserInfo mMyInfo;
    /**
     * Unread count captured in initData before the adapter is built. The @-me click chooses its
     * jump formula by whether this is below 18.
     */
    private int mUnreadMsgCnt;
    int          maxImgCount        = 9;               //允许选择图片最大数
    private boolean mShowSoftInput   = false;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Members picked through the chooser. They are passed with the outgoing text and cleared after
     * each send. forDel is the scratch list that afterTextChanged fills with members whose mention
     * text was deleted.
     */
    private List<UserInfo>      mAtList;
    private List<UserInfo>      forDel   = new ArrayList<UserInfo>();
    /**
     * Created on the main thread together with the activity, so messages posted to it update views
     * on that thread. It holds the activity only weakly.
     */
    private final UIHandler mUIHandler = new UIHandler(this);
    private boolean mAtAll = false;
    // 表情布局
    XhsEmoticonsKeyBoard ekBar;
    // 群聊界面ListView
    DropDownListView lvChat;
    /**
     * The window and input method service are fetched in onCreate. mImm is what dismissSoftInput
     * uses to hide the keyboard.
     */
    Window mWindow;
    InputMethodManager mImm;
    private Intent intent;
    private InterfaceHttp http;
    private MyHttpClient client;
    /**
     * Target info of an existing group conversation, set only in initData's non-fromGroup branch.
     * The notice click reads its owner to decide the flag sent to GroupNoticeAct, while mGroupInfo
     * instead holds the result of the async fetch.
     */
    GroupInfo groupInfo;

    /**
     * Handles taps in the emoticon panel. The delete key removes text before the cursor through
     * delClick, a big-image emoticon is sent as an image through OnSendImage, and any other entity
     * has its content text inserted at the cursor. A null object or empty content does nothing.
     */
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {

        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                SimpleCommonUtils.delClick(ekBar.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                    if (o instanceof EmoticonEntity) {
                        OnSendImage(((EmoticonEntity) o).getIconUri());
                    }
                } else {
                    String content = null;
                    if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Editable.insert places the text at the selection start without replacing a
                    // selection, so selected text stays and the emoticon goes in front of it.
                    int index = ekBar.getEtChat().getSelectionStart();

                    // 插入表情转义文字
                    Editable editable = ekBar.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    /**
     * Builds the long-press menu for a list row, anchored at the row's horizontal middle just
     * below its bottom edge. For a view at x 40 with width 200 and y 300 with height 80, the tip
     * points at (140, 380). Received plain text gets copy and delete, sent plain text gets copy,
     * retract and delete, other sent content gets retract and delete, and other received content
     * gets no popup.
     */
    private ChattingRoomListAdapter.ContentLongClickListener longClickListener = new ChattingRoomListAdapter.ContentLongClickListener() {
        @Override
        public void onContentLongClick(int position, View view) {
            // A position for which the adapter returns no message opens no menu.
            final Message msg = mChatAdapter.getMessage(position);
            if(null == msg){
                return;
            }
            // A text message carrying a businessCard extra is treated like non-text content, so it
            // falls to the branch without copy.
            if (msg.getContentType() == ContentType.text && ((TextContent) msg.getContent()).getStringExtra("businessCard") == null) {
                if (msg.getDirect() == MessageDirect.receive) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    float y = location[1];
                    float x = location[0];
                    new TipView.Builder(ChatRoomActivity.this, mChatView, (int) x + view.getWidth() / 2, (int) y + view.getHeight())
                            .addItem(new TipItem("复制"))
                            .addItem(new TipItem("删除"))
                            .setOnItemClickListener(new TipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String item, int id) {
                                    if (id == 0) {
                                        if (msg.getContentType() == ContentType.text) {
                                            String text = ((TextContent) msg.getContent()).getText();

                                            if (Build.VERSION.SDK_INT > 11) {
                                                // Puts the message text on the platform clipboard as
                                                // a plain-text clip labelled "Simple text".
                                                ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                c.setPrimaryClip(ClipData.newPlainText("Simple text", text));
                                            } else {
                                                android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                if (c.hasText())
                                                    c.getText();
                                            }
                                            Toast.makeText(ChatRoomActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ChatRoomActivity.this, "只支持复制文字", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (id == 2) {
                                        // Forwarding replaces the shared forward list in
                                        // JGApplication with just this message before
                                        // ForwardMsgActivity opens, so an earlier selection is not
                                        // carried along.
                                        Intent intent = new Intent(ChatRoomActivity.this, ForwardMsgActivity.class);
                                        JGApplication.Companion.getForwardMsg().clear();
                                        JGApplication.Companion.getForwardMsg().add(msg);
                                        ChatRoomActivity.this.startActivity(intent);
                                    } else {
                                        // Deletion removes the message from the stored
                                        // conversation by id and then from the adapter, so the row
                                        // disappears without reloading the list.
                                        ChatRoomActivity.this.mConv.deleteMessage(msg.getId());
                                        mChatAdapter.removeMessage(msg);
                                    }
                                }

                                @Override
                                public void dismiss() {

                                }
                            }).create();
                } else {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    float y = location[1];
                    float x = location[0];

                    new TipView.Builder(ChatRoomActivity.this, mChatView, (int) x + view.getWidth() / 2, (int) y + view.getHeight())
                            .addItem(new TipItem("复制"))
                            .addItem(new TipItem("撤回"))
                            .addItem(new TipItem("删除"))
                            .setOnItemClickListener(new TipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String item, int id) {
                                    if (id == 0) {

                                        if (msg.getContentType() == ContentType.text) {
                                            String text = ((TextContent) msg.getContent()).getText();

                                            if (Build.VERSION.SDK_INT > 11) {
                                                ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                c.setPrimaryClip(ClipData.newPlainText("Simple text", text));
                                            } else {
                                                android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                if (c.hasText())
                                                    c.getText();
                                            }
                                            Toast.makeText(ChatRoomActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ChatRoomActivity.this, "只支持复制文字", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (id == 1) {

                                        // Retraction is asynchronous. The adapter changes only
                                        // when the callback reports 0, and codes other than 0 and
                                        // 855001 produce no feedback.
                                        ChatRoomActivity.this.mConv.retractMessage(msg, new BasicCallback() {
                                            @Override
                                            public void gotResult(int responseCode, String responseMessage) {
                                                //responseCode 返回0代表消息撤回成功，返回 855001 代表消息发送时间过长，无法撤回。
                                                if (responseCode == 855001) {
                                                    Toast.makeText(ChatRoomActivity.this, "发送时间过长，不能撤回", Toast.LENGTH_SHORT).show();
                                                } else if (responseCode == 0) {
                                                    //删除成功
                                                    mChatAdapter.delMsgRetract(msg);
                                                }
                                            }
                                        });
                                    } else if (id == 3) {
                                        // Forwarding is limited to text, images, and file messages
                                        // tagged with a video extra. Any other content only shows
                                        // a toast.
                                        if (msg.getContentType() == ContentType.text || msg.getContentType() == ContentType.image ||
                                                (msg.getContentType() == ContentType.file && msg.getContent().getStringExtra("video") != null)) {
                                            Intent intent = new Intent(ChatRoomActivity.this, ForwardMsgActivity.class);
                                            JGApplication.Companion.getForwardMsg().clear();
                                            JGApplication.Companion.getForwardMsg().add(msg);
                                            ChatRoomActivity.this.startActivity(intent);
                                        } else {
                                            Toast.makeText(ChatRoomActivity.this, "只支持转发文本,图片,小视频", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        ChatRoomActivity.this.mConv.deleteMessage(msg.getId());
                                        mChatAdapter.removeMessage(msg);
                                    }
                                }

                                @Override
                                public void dismiss() {
                                }
                            }).create();
                }
            } else {
                // Non-text or business-card messages get a menu only when this user sent them.
                // Received ones get no popup.
                if (msg.getDirect() != MessageDirect.receive) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    float y = location[1];
                    float x = location[0];

                    new TipView.Builder(ChatRoomActivity.this, mChatView, (int) x + view.getWidth() / 2, (int) y + view.getHeight())
                            .addItem(new TipItem("撤回"))
                            .addItem(new TipItem("删除"))
                            .setOnItemClickListener(new TipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String item, int id) {
                                    if (id == 0) {
                                        ChatRoomActivity.this.mConv.retractMessage(msg, new BasicCallback() {
                                            @Override
                                            public void gotResult(int responseCode, String responseMessage) {
                                                //responseCode 返回0代表消息撤回成功，返回 855001 代表消息发送时间过长，无法撤回。
                                                if (responseCode == 855001) {
                                                    Toast.makeText(ChatRoomActivity.this, "发送时间过长，不能撤回", Toast.LENGTH_SHORT).show();
                                                } else if (responseCode == 0) {
                                                    //删除成功
                                                    mChatAdapter.delMsgRetract(msg);
                                                }
                                            }
                                        });
                                    } else if (id == 2) {
                                        Intent intent = new Intent(ChatRoomActivity.this, ForwardMsgActivity.class);
                                        JGApplication.Companion.getForwardMsg().clear();
                                        JGApplication.Companion.getForwardMsg().add(msg);
                                        ChatRoomActivity.this.startActivity(intent);
                                    } else {
                                        ChatRoomActivity.this.mConv.deleteMessage(msg.getId());
                                        mChatAdapter.removeMessage(msg);
                                    }
                                }

                                @Override
                                public void dismiss() {
                                }
                            }).create();
                }
            }
        }
    };

    /**
     * Views are looked up before initData because it already toggles the notice banner and fills
     * the input field. initView runs only when a conversation was obtained, since it reads the
     * conversation's group info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registration lets the @Subscribe handler for ImageEvent receive actions from the
        // function panel.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_room);
        mChatView = (ChatView) findViewById(R.id.chat_view);
        mChatView.initModule(mDensity, mDensityDpi, this);
        mWindow = getWindow();
        mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mChatView.setListeners(this);
        lvChat = (DropDownListView) findViewById(R.id.lv_chat);
        ekBar = (XhsEmoticonsKeyBoard) findViewById(R.id.ek_bar);
        layNotice= (LinearLayout) findViewById(R.id.layNotice);
        tvNoticeContent= (TextView) findViewById(R.id.tvNoticeContent);
        ivNoticeClose= (ImageView) findViewById(R.id.ivNoticeClose);

        initData();


        if (null == mConv) {
            return;
        }
        initView();

        ivNoticeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the close for this chat room id. initData checks the same key, which
                // keeps the banner hidden for the following 24 hours.
                ComUtil.Companion.putNoticeVis(serviceGroupInfo.getJpChatRoomId()+"",ChatRoomActivity.this);
                layNotice.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Reads the intent, finds or creates the group conversation, sets the title and right button,
     * creates the list adapter and attaches it to ChatView. onResume can call it again when the
     * shared open flag is set, which builds a fresh adapter.
     */
    private void initData() {
        SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());
        Intent intent = getIntent();
        mTargetId = intent.getStringExtra(TARGET_ID);
        mTargetAppKey = intent.getStringExtra(TARGET_APP_KEY);
        mTitle = intent.getStringExtra(JGApplication.Companion.getCONV_TITLE());
        mMyInfo = JMessageClient.getMyInfo();
        serviceGroupInfo = (com.km.nationalcard.bean.GroupInfo) intent.getSerializableExtra(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG2());
        mIsSingle =false;
        mGroupId = intent.getLongExtra(GROUP_ID, 0);
        // The banner appears only when a notice exists and more than 86,400,000 ms (24 × 60 × 60 ×
        // 1000, one day) separate now from the value stored for this room. For example, a value
        // from 20 hours ago keeps the banner hidden.
        if(serviceGroupInfo!=null&&!CommUtil.isEmpty(serviceGroupInfo.getNotice())&&(System.currentTimeMillis()-ComUtil.Companion.getNoticeVis(serviceGroupInfo.getJpChatRoomId()+"",ChatRoomActivity.this))>24*60*60*1000){
            layNotice.setVisibility(View.VISIBLE);
            tvNoticeContent.setText("【入群须知】"+serviceGroupInfo.getNotice());
        }
        layNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommUtil.isEmpty(serviceGroupInfo.getNotice())){
                    Intent intent = new Intent(mContext,GroupNoticeAct.class);
                    Bundle bundle = new Bundle();
                    // The flag passed to GroupNoticeAct is 1 when the current user's id equals the
                    // group owner's id and 0 otherwise. That screen's result is handled under
                    // result code 16.
                    if (JMessageClient.getMyInfo().getUserID() == groupInfo.getOwnerMemberInfo().getUserInfo().getUserID()) {
                        bundle.putInt(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG2(),1);
                    } else {
                        bundle.putInt(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG2(),0);
                    }
                    bundle.putSerializable(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG(),serviceGroupInfo);
                    intent.putExtra(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG(),bundle);
                    mContext.startActivityForResult(intent,16);
                }
            }
        });
        // When the screen is opened from a group list, the title uses the member count from the
        // intent, and no @ position or group fetch is handled.
        boolean fromGroup = intent.getBooleanExtra("fromGroup", false);
        if (fromGroup) {
            mChatView.setChatTitle(mTitle, intent.getIntExtra(MEMBERS_COUNT, 0));
            mConv = JMessageClient.getGroupConversation(mGroupId);
            mChatAdapter = new ChattingRoomListAdapter(mContext, mConv, longClickListener);
        } else {
            // Both ids default to -1, meaning there is no pending mention.
            mAtMsgId = intent.getIntExtra("atMsgId", -1);
            mAtAllMsgId = intent.getIntExtra("atAllMsgId", -1);
            mConv = JMessageClient.getGroupConversation(mGroupId);
            if (mConv != null) {
                groupInfo = (GroupInfo) mConv.getTargetInfo();
                // Membership decides the header. A member sees the member count and the right
                // button, while a non-member gets the passed title or the generic group string and
                // no button.
                if (groupInfo.getGroupMemberInfo(mMyInfo.getUserName(), mMyInfo.getAppKey()) != null) {
                    if (!TextUtils.isEmpty(groupInfo.getGroupName())) {
                        mChatView.setChatTitle(mTitle, groupInfo.getGroupMembers().size());
                    } else {
                        mChatView.setChatTitle(mTitle, groupInfo.getGroupMembers().size());
                    }
                    mChatView.showRightBtn();
                } else {
                    if (!TextUtils.isEmpty(mTitle)) {
                        mChatView.setChatTitle(mTitle);
                    } else {
                        mChatView.setChatTitle(R.string.group);
                    }
                    mChatView.dismissRightBtn();
                }
            } else {
                // With no stored conversation one is created, so mConv is non-null from here on
                // along this path.
                mConv = Conversation.createGroupConversation(mGroupId);
            }

            // The fetched info is stored and REFRESH_CHAT_TITLE is posted so that the view update
            // runs through the main-thread handler. A non-zero status leaves the title as set
            // above.
            JMessageClient.getGroupInfo(mGroupId, new GetGroupInfoCallback(false) {
                @Override
                public void gotResult(int status, String desc, GroupInfo groupInfo) {
                    if (status == 0) {
                        mGroupInfo = groupInfo;
                        mUIHandler.sendEmptyMessage(REFRESH_CHAT_TITLE);
                    }
                }
            });

            if (mAtMsgId != -1) {
                mUnreadMsgCnt = mConv.getUnReadMsgCnt();

                // The @-me button appears when the mention is at least 8 ids older than the latest
                // message. With atMsgId 100 and latest 110, 108 ≤ 110 and the button shows; with
                // latest 105, 108 > 105 and it stays hidden.
                if (mAtMsgId + 8 <= mConv.getLatestMessage().getId()) {
                    mChatView.showAtMeButton();
                }

                // The mention id is handed to the adapter only on this path.
                mChatAdapter = new ChattingRoomListAdapter(mContext, mConv, longClickListener, mAtMsgId);
            } else {
                    mChatAdapter = new ChattingRoomListAdapter(mContext, mConv, longClickListener);
            }
        }
        if (serviceGroupInfo != null) {
            mChatView.setGroupInfo(serviceGroupInfo);
        }
        // A draft passed in the intent is placed back into the input field.
        String draft = intent.getStringExtra(DRAFT);
        if (draft != null && !TextUtils.isEmpty(draft)) {
            ekBar.getEtChat().setText(draft);
        }
        mChatView.setChatListAdapter(mChatAdapter);
        mChatView.getListView().setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // The older page is loaded one second later through UIHandler's REFRESH_LAST_PAGE
                // case, which also ends the drop-down state.
                mUIHandler.sendEmptyMessageDelayed(REFRESH_LAST_PAGE, 1000);
            }
        });
        mChatView.setToBottom();
        mChatView.setConversation(mConv);
    }

    /**
     * Wires the keyboard bar and the list, tracks @ mentions in the input, hides the red-packet
     * button, sets up the picture button, and swaps the input row for the block layout when the
     * user is silenced in this group.
     */
    private void  initView(){
        initEmoticonsKeyBoardBar();
        initListView();
        ekBar.getEtChat().addTextChangedListener(new TextWatcher() {
            private CharSequence temp = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                // Opens the member chooser when the first inserted character is '@'. Typing '@'
                // after "hi" gives start 2 and count 1, so s.charAt(2) is checked. Deletions have
                // count 0 and are skipped.
                if (temp.length() > 0 && count >= 1) {
                    if (s.subSequence(start, start + 1).charAt(0) == '@') {
                        if (!mLongClick && mConv != null && mConv.getType() == ConversationType.group) {
                            ChooseAtMemberActivity.show(ChatRoomActivity.this, ekBar.getEtChat(), mConv.getTargetId());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This resets mLongClick after any edit that leaves text behind. The suppression
                // therefore covers exactly one text change: the one made by appendMention in
                // onActivityResult.
                if (temp.length() > 0) {
                    mLongClick = false;
                }

                // Drops every picked member whose "@name " text, trailing space included, is no
                // longer in the input. With Ann picked, "@Ann hi" keeps her but "@Annhi" removes
                // her.
                if (mAtList != null && mAtList.size() > 0) {
                    forDel.clear();
                    for (UserInfo u : mAtList) {
                        String name = u.getDisplayName();
                        if (!s.toString().contains("@" + name + " ")) {
                            forDel.add(u);
                        }
                    }
                    // forDel is cleared before each check, so it holds only the users dropped by
                    // this change, and a user re-added before sending is kept.
                    mAtList.removeAll(forDel);
                }

                // Losing the all-members marker, trailing space included, cancels the pending
                // @all.
                if (!s.toString().contains("@所有成员 ")) {
                    mAtAll = false;
                }
            }
        });
        ekBar.getSendRedpacket().setVisibility(View.GONE);
        ekBar.getSendRedpacket().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        ekBar.getSendPic().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Without write-storage permission only a toast is shown. Otherwise the picker
                    // opens, and its 4 equals the request code that onActivityResult routes to
                    // onPickImageActivityResult.
                    if (ContextCompat.checkSelfPermission(ChatRoomActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        Toast.makeText(ChatRoomActivity.this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_LONG).show();
                    } else {
                        PickImageActivity.start(ChatRoomActivity.this, 4, 1, tempFile(), true, 9, true, false, 0, 0);
                    }
                }
            }
        });
        ekBar.getRlBottomEt().setVisibility(View.VISIBLE);
        ekBar.getLayBlock().setVisibility(View.GONE);
        // Compares the user id of each silenced member with the current user; a match hides the
        // text row and shows the block layout. The row is made visible just above, so a user who
        // is not silenced starts with input.
        GroupInfo targetInfo = (GroupInfo) mConv.getTargetInfo();
        if (targetInfo.getGroupSilenceMemberInfos().size() > 0) {
            for (GroupMemberInfo user : targetInfo.getGroupSilenceMemberInfos()) {
                if (user.getUserInfo().getUserID() ==  mMyInfo.getUserID())
                {
                    ekBar.getRlBottomEt().setVisibility(View.GONE);
                    ekBar.getLayBlock().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Installs the emoticon adapter, registers this activity for panel open and close, adds the
     * function grid, and overrides the send and voice/text buttons.
     */
    private void initEmoticonsKeyBoardBar() {
        // 控件初始化
        ekBar.setAdapter(SimpleCommonUtils.getCommonAdapter(this,emoticonClickListener));
        ekBar.addOnFuncKeyBoardListener(this);

        SimpleAppsGridView view = new SimpleAppsGridView(this);
        ekBar.addFuncView(view);

        // Any size change of the input, such as growing to another line, keeps the newest message
        // in view.
        ekBar.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });

        // Sends the typed text; empty input only scrolls. An @all choice takes priority over
        // picked members, a non-null member list is used even when empty, and otherwise a plain
        // message is built. Every text requests read receipts, is added to the adapter at once,
        // and then the input and both mention lists are cleared.
        ekBar.getBtnSend().setOnClickListener(new View.OnClickListener() {//重写发送按钮监听
            @Override
            public void onClick(View v) {
                String content = ekBar.getEtChat().getText().toString();//EditText中获取输入文字

                scrollToBottom();
                if (content.equals("")) {
                    return;
                }

                TextContent msgContent = new TextContent(content);
                Message msg;

                if (mAtAll) {
                    msg = mConv.createSendMessageAtAllMember(msgContent, null);
                    mAtAll = false;
                } else if (mAtList != null) {
                    msg = mConv.createSendMessage(msgContent, mAtList, null);
                } else {
                    msg = mConv.createSendMessage(msgContent);
                }

                MessageSendingOptions options = new MessageSendingOptions();
                options.setNeedReadReceipt(true);
                JMessageClient.sendMessage(msg, options);
                mChatAdapter.addMsgFromReceiptToList(msg);
                // Clearing the field runs the text watcher with empty text. That leaves mLongClick
                // unchanged and drops every member from mAtList before the explicit clear below.
                ekBar.getEtChat().setText("");

                if (mAtList != null) {
                    mAtList.clear();
                }

                if (forDel != null) {
                    forDel.clear();
                }
            }

        });

        // Each switch into voice mode hands the conversation, adapter and chat view to the voice
        // button.
        ekBar.getVoiceOrText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_voice_or_text) {
                    ekBar.setVideoText();//就是在方法里变换了两个ui
                    ekBar.getBtnVoice().initConv(mConv, mChatAdapter, mChatView);
                }
            }
        });
    }

    /**
     * Handles ChatView buttons. Back leaves through returnBtn, the right button opens
     * GroupDetailAct with the group id under FLAG using request 15, and the @-me button scrolls to
     * the mention.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jmui_return_btn:
                returnBtn();

                break;
            case R.id.jmui_right_btn:
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, GroupDetailAct.class);
                bundle.putLong(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG(), mGroupId);
                intent.putExtra(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG(), bundle);
                startActivityForResult(intent, 15);
                break;
            case R.id.jmui_at_me_btn:
                // This is the jump target for the @-me button. With fewer than 18 unread, the
                // distance is atMsgId + loaded - latestId, loaded being the messages the list holds
                // (18 once there are that many); for example 100 + 18 - 110 = 8. Otherwise
                // it is atMsgId + unread - latestId; for example 100 + 30 - 120 = 10.
                if (mUnreadMsgCnt < 18) {
                    int dist = mAtMsgId + mChatAdapter.getCount() - mConv.getLatestMessage().getId();
                    mChatView.setToPosition(dist);
                } else {
                    int position = mAtMsgId + mUnreadMsgCnt - mConv.getLatestMessage().getId();
                    mChatView.setToPosition(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        returnBtn();

    }

    /**
     * Shared exit path, in order: stop voice playback, zero the unread count, hide the keyboard,
     * leave the conversation, post a draft Event carrying the current input text, then finish. It
     * needs mConv to be set.
     */
    private void returnBtn() {
        if (mChatAdapter != null) {
            mChatAdapter.closeVoice();
        }
        mConv.resetUnreadCount();
        dismissSoftInput();
        JMessageClient.exitConversation();
        EventBus.getDefault().post(new Event.Builder()
                .setType(EventType.draft)
                .setConversation(mConv)
                .setDraft(ekBar.getEtChat().getText().toString())
                .build());
        finish();
    }

    /**
     * Acts only when the soft input is marked as shown. It then hides the keyboard and pauses the
     * calling thread for 200 ms before the caller continues.
     */
    private void dismissSoftInput() {
        if (mShowSoftInput) {
            if (null != mImm) {
                mImm.hideSoftInputFromWindow(ekBar.getEtChat().getWindowToken(), 0);
                mShowSoftInput = false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens ChatDetailActivity with the target and group ids, using the application's chat-detail
     * request code.
     */
    public void startChatDetailActivity(String targetId, String targetAppKey, long groupId) {
        Intent intent = new Intent();
        intent.putExtra(TARGET_ID, targetId);
        intent.putExtra(TARGET_APP_KEY, targetAppKey);
        intent.putExtra(GROUP_ID, groupId);
        intent.setClass(this, ChatDetailActivity.class);//群详情
        this.startActivityForResult(intent, JGApplication.Companion.getREQUEST_CODE_CHAT_DETAIL());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the input method in full-screen mode, the keyboard bar first gets the chance to
        // handle back and character keys. Events it does not consume go to the default dispatch.
        if (EmoticonsKeyboardUtils.isFullScreen(this)) {
            boolean isConsume = ekBar.dispatchKeyEventInFullScreen(event);//输入法处于全屏幕模式下，对返回键和字符输入做下处理
            return isConsume ? isConsume : super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * The start of a touch scroll resets the keyboard bar; fling and idle states do nothing.
     */
    private void initListView() {
        lvChat.setAdapter(mChatAdapter);//设置列表适配推
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ekBar.reset();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * requestLayout schedules a layout pass, and the posted selection runs after it on the UI
     * queue, so newly added rows are counted before the list jumps.
     */
    private void scrollToBottom() {
        lvChat.requestLayout();
        lvChat.post(new Runnable() {
            @Override
            public void run() {
                lvChat.setSelection(lvChat.getBottom());//首次加载显示最后一条
            }
        });
    }

    /**
     * Opening a function panel shrinks the list area, so the newest message is brought back into
     * view.
     */
    @Override
    public void OnFuncPop(int height) {
        scrollToBottom();

    }

    @Override
    public void OnFuncClose() {

    }

    /**
     * Leaves the conversation that onResume entered and resets the keyboard bar while the screen
     * is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JMessageClient.exitConversation();
        ekBar.reset();
    }

    /**
     * Enters the group conversation for the intent's group id and clears that group's @-me and
     * @-all flags in the application maps; a group id of 0 skips this step. Messages listed in
     * JGApplication's ids are then removed from the adapter, and initData reruns once if the
     * shared open flag is set.
     */
    @Override
    protected void onResume() {
        String targetId = getIntent().getStringExtra(TARGET_ID);
        if (!mIsSingle) {
            long draftGroupId= getIntent().getLongExtra(GROUP_ID, 0);
            if (0!=draftGroupId) {
                JGApplication.Companion.isAtMe().put(draftGroupId, false);
                JGApplication.Companion.isAtall().put(draftGroupId, false);
                JMessageClient.enterGroupConversation(draftGroupId);

            }
        }
        else {
            if (null != targetId) {
                String targetAppKey = getIntent().getStringExtra(TARGET_APP_KEY);
                JMessageClient.enterSingleConversation(targetId, targetAppKey);
            }
        }
        if(JGApplication.Companion.getIds()!=null&&JGApplication.Companion.getIds().size()>0){
            for (Message message : JGApplication.Companion.getIds()) {
                mChatAdapter.removeMessage(message);
            }
        }
        mChatAdapter.notifyDataSetChanged();

        if(SharePreferenceManager.getIsOpen()){
            initData();
            SharePreferenceManager.setIsOpen(false);
        }

        super.onResume();

    }

    /**
     * Handles a new message. For this group, event notifications first update the member count and
     * the right button. Then any message belonging to this group is appended to the list. UI work
     * is wrapped in runOnUiThread so this method can be called from a background thread.
     */
    @SuppressWarnings("unused")
    public void onEvent(MessageEvent event) {
        final Message msg = event.getMessage();
        //若为群事件，则刷新
        if (msg.getContentType() == ContentType.eventNotification) {
            long groupId = ((GroupInfo)msg.getTargetInfo()).getGroupID();
            EventNotificationContent.EventNotificationType type = ((EventNotificationContent) msg.getContent()).getEventNotificationType();
            //判断是否与当前群聊相关
            if (groupId == mGroupId) {
                switch (type) {
                    case group_member_added:
                        //群成员加群事件
                        List<String> userNames = ((EventNotificationContent) msg.getContent()).getUserNames();
                        // The count refresh runs for every addition. The button is shown only when
                        // the added names contain this user's nickname or username.
                        refreshGroupNum();
                        //本人被添加入群时才显示右侧按钮
                        if (userNames.contains(mMyInfo.getNickname()) ||
                                userNames.contains(mMyInfo.getUserName())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mChatView.showRightBtn();
                                }
                            });
                        }
                        break;
                    case group_member_removed:
                        //群成员被踢事件
                        userNames = ((EventNotificationContent) msg.getContent()).getUserNames();
                        // When this user is the one removed, the right button and member count are
                        // hidden and the title falls back to the group name or the generic group
                        // string. Otherwise only the count is refreshed.
                        if (userNames.contains(mMyInfo.getNickname()) ||
                                userNames.contains(mMyInfo.getUserName())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mChatView.dismissRightBtn();
                                    GroupInfo info = (GroupInfo) mConv.getTargetInfo();
                                    if (TextUtils.isEmpty(info.getGroupName())) {
                                        mChatView.setChatTitle(R.string.group);
                                    } else {
                                        mChatView.setChatTitle(info.getGroupName());
                                    }
                                    mChatView.dismissGroupNum();
                                }
                            });
                        } else
                            refreshGroupNum();
                        break;
                    case group_member_exit:
                        //判断退群用户是否为本人
                        if (((EventNotificationContent) msg.getContent()).getUserNames().contains(JMessageClient.getMyInfo().getUserName())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mChatAdapter.notifyDataSetChanged();
                                }
                            });
                        } else
                            refreshGroupNum();
                        break;
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //消息属于当前聊天界面时，加入到当前列表
                if (msg.getTargetType() == ConversationType.single) {
                    final UserInfo userInfo = (UserInfo) msg.getTargetInfo();
                    String targetId = userInfo.getUserName();
                    String appkey = userInfo.getAppKey();
                    if (mIsSingle && targetId.equals(mTargetId) && appkey.equals(mTargetAppKey)) {
                        Message lastMsg = mChatAdapter.getLastMsg();
                        if (lastMsg != null && msg.getId() == lastMsg.getId()) {
                            mChatAdapter.notifyDataSetChanged();
                            return;
                        }
                        mChatAdapter.addMsgToList(msg);
                    }
                } else {
                    // Group ids are compared as decimal strings, which gives the same result as
                    // comparing the numbers.
                    String groupId = ((GroupInfo) msg.getTargetInfo()).getGroupID() + "";
                    if (groupId.equals(mGroupId + "")) {
                        // A message whose id equals the adapter's last message is already in the
                        // list, so the list is only redrawn rather than adding the message twice.
                        Message lastMsg = mChatAdapter.getLastMsg();
                        if (lastMsg != null && msg.getId() == lastMsg.getId()) {
                            mChatAdapter.notifyDataSetChanged();
                            return;
                        }
                        mChatAdapter.addMsgToList(msg);
                    }
                }
            }
        });
    }

    /**
     * A retracted message goes to the adapter's delMsgRetract, the same call used after a
     * successful retraction from the long-press menu.
     */
    public void onEventMainThread(MessageRetractEvent event) {
        final Message msg = event.getRetractedMessage();
        mChatAdapter.delMsgRetract(msg);
    }

    /**
     * Handles a batch of messages received while offline. For this group and a non-empty list, the
     * list scrolls to the bottom and appends the batch on the UI thread. A null or empty list is
     * ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(OfflineMessageEvent event) {
        final Conversation conversation = event.getConversation();
        if (conversation.getType().equals(ConversationType.single)) {
            final UserInfo userInfo = (UserInfo) conversation.getTargetInfo();
            String targetId = userInfo.getUserName();
            String appkey = userInfo.getAppKey();
            if (mIsSingle && targetId.equals(mTargetId) && appkey.equals(mTargetAppKey)) {
                List<Message> newMessageList = event.getOfflineMessageList();
                if (newMessageList != null && newMessageList.size() > 0) {
                    mChatView.setToBottom();
                    mChatAdapter.addMsgListToList(newMessageList);
                }
            }
        } else {
            String groupId = ((GroupInfo) conversation.getTargetInfo()).getGroupID() + "";
            if (groupId.equals(mGroupId + "")) {
                final List<Message> newMessageList = event.getOfflineMessageList();
                if (newMessageList != null && newMessageList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mChatView.setToBottom();
                            mChatAdapter.addMsgListToList(newMessageList);
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the group's current info and posts the member count to UIHandler. When the group has a
     * name it is sent as REFRESH_GROUP_NAME; otherwise REFRESH_GROUP_NUM is sent so the generic
     * title is used. Posting lets event threads update the title on the main thread.
     */
    private void refreshGroupNum() {

        Conversation conv = JMessageClient.getGroupConversation(mGroupId);
        GroupInfo info = (GroupInfo) conv.getTargetInfo();

        if (!TextUtils.isEmpty(info.getGroupName())) {
            android.os.Message msg = mUIHandler.obtainMessage();
            msg.what = REFRESH_GROUP_NAME;
            Bundle bundle = new Bundle();
            bundle.putString(GROUP_NAME, info.getGroupName());
            bundle.putInt(MEMBERS_COUNT, info.getGroupMembers().size());
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            android.os.Message msg = mUIHandler.obtainMessage();
            msg.what = REFRESH_GROUP_NUM;
            Bundle bundle = new Bundle();
            bundle.putInt(MEMBERS_COUNT, info.getGroupMembers().size());
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Each receipt meta carries a server message id and the number of members who have not yet
     * read it. The adapter updates the matching row.
     */
    public void onEventMainThread(MessageReceiptStatusChangeEvent event) {
        for (MessageReceiptStatusChangeEvent.MessageReceiptMeta meta : event.getMessageReceiptMetas()) {
            long serverMsgId = meta.getServerMsgId();
            int unReceiptCnt = meta.getUnReceiptCnt();
            mChatAdapter.setUpdateReceiptCount(serverMsgId, unReceiptCnt);
        }
    }

    /**
     * Actions from the function panel, keyed by flag: 1 album, 2 camera, 3 location, 4 file, 5 and
     * 6 not yet available, 7 friend list. Flags 1 to 4 check permissions first and only show a
     * toast when a permission is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ImageEvent imageEvent) {
        switch (imageEvent.getFlag()) {
            case 1:
                //相册
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ChatRoomActivity.this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_LONG).show();
                } else {
                    PickImageActivity.start(ChatRoomActivity.this, 4, 1, tempFile(), true, 9, true, false, 0, 0);
                }

                break;
            case 2:
                //相机
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED
                        &&ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                        &&ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED){
                    startActivityForResult(new Intent(this, CameraActivity.class),99);
                }else{
                    Toast.makeText(ChatRoomActivity.this, "请在应用管理中打开“相机,读写存储,录音”访问权限！", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                //定位
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(ChatRoomActivity.this, "请在应用管理中打开“位置”访问权限！", Toast.LENGTH_LONG).show();
                } else {
                    // The location picker receives the target ids, the group id and sendLocation
                    // true. Its result is sent as a location message under result code 25.
                    Intent intent = new Intent(mContext, MapPickerActivity.class);
                    intent.putExtra(JGApplication.Companion.getTARGET_ID(), mTargetId);
                    intent.putExtra(JGApplication.Companion.getTARGET_APP_KEY(), mTargetAppKey);
                    intent.putExtra(JGApplication.Companion.getGROUP_ID(), mGroupId);
                    intent.putExtra("sendLocation", true);
                    startActivityForResult(intent, JGApplication.Companion.getREQUEST_CODE_SEND_LOCATION());
                }

                break;
            case 4:
                //文件
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(ChatRoomActivity.this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(mContext, SendFileActivity.class);
                    intent.putExtra(JGApplication.Companion.getTARGET_ID(), mTargetId);
                    intent.putExtra(JGApplication.Companion.getTARGET_APP_KEY(), mTargetAppKey);
                    intent.putExtra(JGApplication.Companion.getGROUP_ID(), mGroupId);
                    startActivityForResult(intent, JGApplication.Companion.getREQUEST_CODE_SEND_FILE());
                }
                break;
            case 5:
                //个人名片
                ToastUtil.shortToast(mContext, "该功能正在添加中");
                break;
            case 6:
                //对话
                ToastUtil.shortToast(mContext, "该功能正在添加中");
                break;
            case 7:
                //加好友
                Intent intent = new Intent(mContext, FriendListActivity.class);
                intent.putExtra("isSingle", mIsSingle);
                intent.putExtra("userId", mTargetId);
                intent.putExtra("groupId", mGroupId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a path in temp storage named with StringUtil.get32UUID plus ".jpg", so each pick gets
     * its own file name.
     */
    private String tempFile() {
        String temPath = StorageUtil.getWritePath(StringUtil.get32UUID() + JPG, StorageType.TYPE_TEMP);
        return temPath;
    }

    /**
     * Request code 4 is routed to the picker handler first. Every other branch is chosen by the
     * result code the launched screen set, and that switch also runs after request 4.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            onPickImageActivityResult(requestCode, data);
        }
        switch (resultCode) {
            case 15:
                // Group details return the new title and member count.
                String groupName = data.getStringExtra(JGApplication.Companion.getCONV_TITLE());
                int membersCount = data.getIntExtra(MEMBERS_COUNT, 0);
                mChatView.setChatTitle(groupName, membersCount);
                break;
            case 16:
                //群聊公告
                String groupName1 = data.getStringExtra(JGApplication.Companion.getCONV_TITLE());
                // The notice screen returns an updated group record. When it is present, the title
                // count and notice text are refreshed and the banner is shown without the 24-hour
                // check.
                com.km.nationalcard.bean.GroupInfo groupInfo = (com.km.nationalcard.bean.GroupInfo) data.getSerializableExtra(com.km.nationalcard.constants.Constants.INSTANCE.getFLAG());
                if(groupInfo!=null){
                    mChatView.setChatTitle(groupName1,groupInfo.getNumber());
                    layNotice.setVisibility(View.VISIBLE);
                    tvNoticeContent.setText("【入群须知】"+groupInfo.getNotice());
                }

                break;
            case 25:
                // Missing coordinates and map scale default to 0. The snapshot path travels as a
                // "path" string extra on the LocationContent.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                int scale = data.getIntExtra("mapview", 0);
                String address = data.getStringExtra("street");
                String imgPath = data.getStringExtra("path");
                LocationContent locationContent = new LocationContent(latitude, longitude, scale, address);
                locationContent.setStringExtra("path", imgPath);
                // A location message also requests read receipts and is added to the list at once,
                // like typed text.
                final Message msg = mConv.createSendMessage(locationContent);
                MessageSendingOptions options = new MessageSendingOptions();
                options.setNeedReadReceipt(true);
                JMessageClient.sendMessage(msg, options);
                mChatAdapter.addMsgFromReceiptToList(msg);
                // An optional extra message id, -1 when absent, is looked up in the conversation
                // and appended after the location message.
                int customMsg = data.getIntExtra("customMsg", -1);
                if (-1 != customMsg) {
                    Message customMessage = mConv.getMessage(customMsg);
                    mChatAdapter.addMsgToList(customMessage);
                }
                mChatView.setToBottom();
                break;
            case 27:
                // Each returned id is passed to handleSendMsg, which hands it to the adapter and
                // scrolls to the bottom.
                int[] ids = data.getIntArrayExtra(MsgIDs);
                for (int id : ids) {
                    handleSendMsg(id);
                }
                break;
            case 31://单击@某个人
                if (!mIsSingle) {
                    // Looks up the chosen member in the group by username and app key and records
                    // them in mAtList, creating the list on first use.
                    UserInfo userInfo = ((GroupInfo) mConv.getTargetInfo()).getGroupMemberInfo(data.getStringExtra(JGApplication.Companion.getTARGET_ID()), data.getStringExtra(JGApplication.Companion.getTARGET_APP_KEY()));

                    if (mAtList == null) {
                        mAtList = new ArrayList<UserInfo>();
                    }
                    mAtList.add(userInfo);

                    mLongClick = true;
                    ekBar.getEtChat().appendMention(data.getStringExtra(JGApplication.Companion.getNAME()));
                    ekBar.getEtChat().setSelection(ekBar.getEtChat().getText().length());
                }
                break;
            // The user has already typed '@' to open the chooser, so inserting "所有成员 " right
            // after it produces exactly the "@所有成员 " that afterTextChanged looks for.
            case 32://长安@所有人
                // mAtAll takes the returned flag, which defaults to false. Only a true flag
                // inserts the marker text, but mLongClick is set either way.
                mAtAll = data.getBooleanExtra(JGApplication.Companion.getATALL(), false);
                mLongClick = true;

                if (mAtAll) {
                    ekBar.getEtChat().appendMention("所有成员");
                }
                break;
            case 88:
                if(data!=null){
                    // The returned video file is wrapped with a "video" extra of mp4, the same
                    // extra the forwarding branch tests for. Any exception while building the
                    // content is printed, and nothing reaches the adapter.
                    String video = data.getStringExtra("video");
                    try {
                        FileContent content = new FileContent(new File(video));
                        content.setStringExtra("video", "mp4");
                        Message message = mConv.createSendMessage(content);
                        handleSendMsg(message.getId());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            case 99:
                //响应相机
                if(data!=null){
                    // The photo at the returned path is decoded and converted asynchronously. Only
                    // status 0 creates a message, whose id goes to handleSendMsg.
                    String takePhoto = data.getStringExtra("take_photo");
                    ImageContent.createImageContentAsync(BitmapFactory.decodeFile(takePhoto), new ImageContent.CreateImageContentCallback() {
                        @Override
                        public void gotResult(int i, String s, ImageContent imageContent) {
                            if (i == 0) {
                                Message msg = mConv.createSendMessage(imageContent);
                                handleSendMsg(msg.getId());
                            }
                        }
                    });
                }
                break;
        }
    }
    /**
     * Only results marked from_local reach the send helper. A null intent does nothing.
     */
    private void onPickImageActivityResult(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        if (data.getBooleanExtra("from_local", false)) {
            sendImageAfterSelfImagePicker(data);
        }
    }
    /**
     * SendImageHelper calls back with image files from the picker result. Each file is converted
     * to ImageContent asynchronously; on status 0 a message is created on mConv and handed to
     * handleSendMsg, and other statuses are dropped without notice.
     */
    private void sendImageAfterSelfImagePicker(Intent data) {
        SendImageHelper.sendImageAfterSelfImagePicker(this, data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File imageFile, boolean isOrig) {
                ImageContent.createImageContentAsync(imageFile, new ImageContent.CreateImageContentCallback() {
                    @Override
                    public void gotResult(int i, String s, ImageContent imageContent) {
                        if (i == 0) {
                            Message msg = mConv.createSendMessage(imageContent);
                            handleSendMsg(msg.getId());
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the first seven characters of the icon URI and uses the rest as a file path; a string
     * shorter than seven characters throws. On a non-zero status, the description from the
     * callback is shown as a toast.
     */
    private void OnSendImage(String path) {
        path = path.substring(7);
        File file = new File(path);
        ImageContent.createImageContentAsync(file, new ImageContent.CreateImageContentCallback() {
            @Override
            public void gotResult(int i, String s, ImageContent imageContent) {
                if (i == 0) {
                    imageContent.setStringExtra("jiguang", "xiong");
                    Message msg = mConv.createSendMessage(imageContent);
                    handleSendMsg(msg.getId());
                } else {
                    ToastUtil.shortToast(mContext, s);
                }
            }
        });
    }

    /**
     * Common final step for media sends: the adapter receives the new message id and the list
     * scrolls to the bottom.
     */
    private void handleSendMsg(int id) {
        mChatAdapter.setSendMsgs(id);
        mChatView.setToBottom();

    }

    private void getChatRecord(long draftGroupId) {
    }

    /**
     * Holding the activity in a WeakReference means a pending delayed message, such as the
     * one-second page load, does not keep a finished activity in memory. handleMessage returns
     * early once the activity has been collected.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<ChatRoomActivity> mActivity;

        public UIHandler(ChatRoomActivity activity) {
            mActivity = new WeakReference<ChatRoomActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ChatRoomActivity theActivity = mActivity.get();
            if (null == theActivity) {
                return;
            }

            switch (msg.what) {
                // Loads the older page, ends the drop-down state and keeps the reading position.
                // If more pages remain, it selects the adapter offset, placed below the header
                // height on API 21 and above; otherwise it goes to the top. The offset is then
                // stored on the list.
                case REFRESH_LAST_PAGE:
                    theActivity.mChatAdapter.dropDownToRefresh();
                    theActivity.mChatView.getListView().onDropDownComplete();
                    if (theActivity.mChatAdapter.isHasLastPage()) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            theActivity.mChatView.getListView().setSelectionFromTop(theActivity.mChatAdapter.getOffset(),
                                    theActivity.mChatView.getListView().getHeaderHeight());
                        } else {
                            theActivity.mChatView.getListView().setSelection(theActivity.mChatAdapter.getOffset());
                        }
                        theActivity.mChatAdapter.refreshStartPosition();
                    } else {
                        theActivity.mChatView.getListView().setSelection(0);
                    }
                    theActivity.mChatView.getListView().setOffset(theActivity.mChatAdapter.getOffset());
                    break;
                case REFRESH_CHAT_TITLE:
                    // Does nothing until the async group fetch has stored info. With an empty
                    // group name the title is also left alone.
                    if (null == theActivity.mGroupInfo) {
                        break;
                    }
                    // Membership is checked by username and app key in the fetched info. A member
                    // gets the count and the right button, and a non-member gets only the title.
                    UserInfo userInfo = theActivity.mGroupInfo.getGroupMemberInfo(theActivity.mMyInfo.getUserName(), theActivity.mMyInfo.getAppKey());
                    if (!TextUtils.isEmpty(theActivity.mGroupInfo.getGroupName())) {
                        if (null != userInfo) {
                            theActivity.mChatView.setChatTitle(theActivity.mTitle, theActivity.mGroupInfo.getGroupMembers().size());
                            theActivity.mChatView.showRightBtn();
                        } else {
                            theActivity.mChatView.setChatTitle(theActivity.mTitle);
                            theActivity.mChatView.dismissRightBtn();
                        }
                    }
                    break;
                case REFRESH_GROUP_NAME:
                    // Skips the update when no conversation exists.
                    if (null == theActivity.mConv) {
                        return;
                    }
                    int count = msg.getData().getInt(MEMBERS_COUNT);
                    String groupName = msg.getData().getString(GROUP_NAME);
                    theActivity.mChatView.setChatTitle(groupName, count);
                    break;
                case REFRESH_GROUP_NUM:
                    // With no group name, the generic group string is shown next to the member
                    // count.
                    int membersCount = msg.getData().getInt(MEMBERS_COUNT);
                    theActivity.mChatView.setChatTitle(R.string.group, membersCount);
                    break;
                default:
                    break;
            }
        }
    }
}
