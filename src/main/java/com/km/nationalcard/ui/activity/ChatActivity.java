/*
 * Messages flow through one ChattingRoomListAdapter built for mConv: everything outgoing goes
 * through send, which gives the new message's id to the adapter and scrolls down, and messages
 * arriving from JMessage are added by onEvent. Keyboard buttons land in onClick; the picture,
 * camera, location, file and friend functions go through onImageEvent, which checks permissions
 * and opens another screen, and onActivityResult turns what comes back into messages. onResume and
 * onPause bracket the time this conversation counts as entered, and onBackPressed hands the typed
 * text to the conversation list as a draft.
 */
package com.km.nationalcard.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ChattingRoomListAdapter;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.dialog.RedpacketDialog;
import com.km.nationalcard.entity.Event;
import com.km.nationalcard.entity.EventType;
import com.km.nationalcard.location.activity.MapPickerActivity;
import com.km.nationalcard.pickerimage.PickImageActivity;
import com.km.nationalcard.pickerimage.utils.SendImageHelper;
import com.km.nationalcard.pickerimage.utils.StorageType;
import com.km.nationalcard.pickerimage.utils.StorageUtil;
import com.km.nationalcard.pickerimage.utils.StringUtil;
import com.km.nationalcard.ui.personal.PersonalInfoAct;
import com.km.nationalcard.ui.personal.PowerRedPacketAct;
import com.km.nationalcard.utils.SharePreferenceManager;
import com.km.nationalcard.utils.SimpleCommonUtils;
import com.km.nationalcard.utils.ToastUtil;
import com.km.nationalcard.utils.event.ImageEvent;
import com.km.nationalcard.utils.keyboard.XhsEmoticonsKeyBoard;
import com.km.nationalcard.utils.keyboard.data.EmoticonEntity;
import com.km.nationalcard.utils.keyboard.interfaces.EmoticonClickListener;
import com.km.nationalcard.utils.takevideo.CameraActivity;
import com.km.nationalcard.widget.ChatView;
import com.km.nationalcard.widget.SimpleAppsGridView;
import com.km.nationalcard.widget.TipItem;
import com.km.nationalcard.widget.TipView;
import com.km.nationalcard.widget.listview.DropDownListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * The one-to-one chat (extras CONV_TITLE, TARGET_ID, TARGET_APP_KEY, DRAFT): the group chat's
 * keyboard, functions and long-press menu, and the friend red packet (challenge fund or balance).
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by the two functions that need storage access: picking pictures and sending files.
     */
    private static final String STORAGE_TIP = "请在应用管理中打开“读写存储”访问权限！";
    private ChatView mChatView;
    private XhsEmoticonsKeyBoard ekBar;
    private ChattingRoomListAdapter mChatAdapter;
    private Conversation mConv;
    private String mTargetId;
    private String mTargetAppKey;

    /**
     * Branch order matters: a big emoticon is sent as a picture even when it also has text
     * content, and only other emoticons with text are typed in.
     */
    private final EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                SimpleCommonUtils.delClick(ekBar.getEtChat());
            } else if (o instanceof EmoticonEntity && actionType == com.km.nationalcard.model.Constants.EMOTICON_CLICK_BIGIMAGE) {
                // The first seven characters of the icon URI are cut off to get the file path, and
                // the picture is sent marked as a sticker.
                sendImage(new File(((EmoticonEntity) o).getIconUri().substring(7)), true);
            } else if (o instanceof EmoticonEntity && !TextUtils.isEmpty(((EmoticonEntity) o).getContent())) {
                // Inserted at the cursor rather than appended.
                ekBar.getEtChat().getText().insert(ekBar.getEtChat().getSelectionStart(), ((EmoticonEntity) o).getContent());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything here can post an ImageEvent; BaseActivity.onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_room);
        mChatView = findViewById(R.id.chat_view);
        // Uses the screen metrics that super.onCreate filled in, so the super call must come
        // first.
        mChatView.initModule(mDensity, mDensityDpi, this);
        mChatView.setListeners(this);
        ekBar = findViewById(R.id.ek_bar);
        mTargetId = getIntent().getStringExtra(JGApplication.Companion.getTARGET_ID());
        mTargetAppKey = getIntent().getStringExtra(JGApplication.Companion.getTARGET_APP_KEY());
        mConv = JMessageClient.getSingleConversation(mTargetId, mTargetAppKey);
        // Opening a chat with someone never talked to creates the conversation, so mConv is not
        // null below.
        if (mConv == null) mConv = Conversation.createSingleConversation(mTargetId, mTargetAppKey);
        String title = getIntent().getStringExtra(JGApplication.Companion.getCONV_TITLE());
        // Without a CONV_TITLE extra the title is the target user's display name; the cast holds
        // because this is a single conversation.
        mChatView.setChatTitle(TextUtils.isEmpty(title) ? ((UserInfo) mConv.getTargetInfo()).getDisplayName() : title);
        mChatView.showRightBtn();
        setAdapter();
        mChatView.getListView().setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                mChatAdapter.dropDownToRefresh();
                mChatView.getListView().onDropDownComplete();
                mChatView.getListView().setSelection(mChatAdapter.getOffset());
                mChatAdapter.refreshStartPosition();
            }
        });
        SimpleCommonUtils.initEmoticonsEditText(ekBar.getEtChat());
        ekBar.setAdapter(SimpleCommonUtils.getCommonAdapter(this, emoticonClickListener));
        ekBar.addFuncView(new SimpleAppsGridView(this));
        String draft = getIntent().getStringExtra(JGApplication.Companion.getDRAFT());
        // A non-empty DRAFT extra refills the input, the counterpart of the draft onBackPressed
        // posts.
        if (!TextUtils.isEmpty(draft)) ekBar.getEtChat().setText(draft);
        // These four keyboard buttons report to onClick.
        ekBar.getBtnSend().setOnClickListener(this);
        ekBar.getSendPic().setOnClickListener(this);
        ekBar.getSendRedpacket().setOnClickListener(this);
        ekBar.getVoiceOrText().setOnClickListener(this);
    }

    private void setAdapter() {
        // A new adapter on each call, as onResume does after a red packet was sent, so the list
        // reloads from mConv; a long press on a message's content opens showMenu.
        mChatAdapter = new ChattingRoomListAdapter(this, mConv, new ChattingRoomListAdapter.ContentLongClickListener() {
            @Override
            public void onContentLongClick(int position, View view) {
                showMenu(mChatAdapter.getMessage(position), view);
            }
        });
        mChatView.setChatListAdapter(mChatAdapter);
        mChatView.setConversation(mConv);
        mChatView.setToBottom();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jmui_return_btn) {
            onBackPressed();
        } else if (id == R.id.jmui_right_btn) {
            // Only jpushName is set on this bean UserInfo, unlike ContactsController, which passes
            // a full contact in the same FLAG bundle shape.
            com.km.nationalcard.bean.UserInfo user = new com.km.nationalcard.bean.UserInfo();
            user.setJpushName(mTargetId);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Constants.INSTANCE.getFLAG(), user);
            startActivity(new Intent(this, PersonalInfoAct.class).putExtra(Constants.INSTANCE.getFLAG(), bundle));
        } else if (id == R.id.btn_send) {
            String content = ekBar.getEtChat().getText().toString();
            // Only a completely empty input is ignored; spaces alone are sent.
            if (content.equals("")) return;
            send(mConv.createSendMessage(new TextContent(content)));
            // The input is cleared only after the message is handed to send.
            ekBar.getEtChat().setText("");
        } else if (id == R.id.btn_pic) {
            // The picture button takes the same path as an ImageEvent with flag 1.
            onImageEvent(new ImageEvent(1));
        } else if (id == R.id.btn_voice_or_text) {
            ekBar.setVideoText();
            // The voice button is given the conversation, adapter and view again on each switch.
            ekBar.getBtnVoice().initConv(mConv, mChatAdapter, mChatView);
        } else if (id == R.id.btn_redpacket) {
            // Balance maps to red packet type 1 and the challenge fund to type 0; cancelling does
            // nothing.
            new RedpacketDialog(this, new RedpacketDialog.ConfirmDlgListener() {
                @Override
                public void toBalance() {
                    redPacket(1);
                }

                @Override
                public void toChallengeBonds() {
                    redPacket(0);
                }

                @Override
                public void onDlgCancelClick(RedpacketDialog dlg) {
                }
            }, false).show();
        }
    }

    /** A friend red packet to this chat's user: type 0, the challenge fund; type 1, power. */
    private void redPacket(int type) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INSTANCE.getFLAG(), mTargetId);
        bundle.putInt(Constants.INSTANCE.getFLAG2(), type);
        // The target's user name and the type travel in a Bundle under the FLAG extra.
        startActivity(new Intent(this, PowerRedPacketAct.class).putExtra(Constants.INSTANCE.getFLAG(), bundle));
    }

    private void send(Message msg) {
        // Every outgoing message, whether text, picture, location, video or file, passes here, and
        // the list is scrolled to the bottom afterwards.
        mChatAdapter.setSendMsgs(msg.getId());
        mChatView.setToBottom();
    }

    private void sendImage(File file, final boolean sticker) {
        // The image content is built asynchronously; on a non-zero status the description is shown
        // as a toast and nothing is sent.
        ImageContent.createImageContentAsync(file, new ImageContent.CreateImageContentCallback() {
            @Override
            public void gotResult(int status, String desc, ImageContent content) {
                if (status != 0) {
                    ToastUtil.shortToast(ChatActivity.this, desc);
                    return;
                }
                // Stickers carry an extra string on the content; pictures from the album or camera
                // do not.
                if (sticker) content.setStringExtra("jiguang", "xiong");
                send(mConv.createSendMessage(content));
            }
        });
    }

    /** Copy (text), recall (my own) and delete. */
    private void showMenu(final Message msg, View view) {
        if (msg == null) return;
        final boolean text = msg.getContent() instanceof TextContent;
        final boolean mine = msg.getDirect() == MessageDirect.send;
        // A received message that is not text gets no menu at all: a received picture shows none,
        // a received text shows copy and delete, my own picture shows recall and delete, my own
        // text shows all three.
        if (!text && !mine) return;
        final List<String> items = new ArrayList<>();
        if (text) items.add("复制");
        if (mine) items.add("撤回");
        items.add("删除");
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The menu points at the middle of the pressed view's bottom edge, in screen coordinates.
        TipView.Builder b = new TipView.Builder(this, mChatView, at[0] + view.getWidth() / 2, at[1] + view.getHeight());
        for (String s : items) b.addItem(new TipItem(s));
        b.setOnItemClickListener(new TipView.OnItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                // The cast to TextContent holds because the copy item is offered only for text
                // messages.
                if (item.equals("复制")) {
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("Simple text", ((TextContent) msg.getContent()).getText()));
                    Toast.makeText(ChatActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                } else if (item.equals("撤回")) {
                    mConv.retractMessage(msg, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMessage) {
                            // Code 855001 shows a toast, 0 lets the adapter drop the message the
                            // same way as a retraction reported by onEventMainThread, and any
                            // other code changes nothing.
                            if (responseCode == 855001) {
                                Toast.makeText(ChatActivity.this, "发送时间过长，不能撤回", Toast.LENGTH_SHORT).show();
                            } else if (responseCode == 0) {
                                mChatAdapter.delMsgRetract(msg);
                            }
                        }
                    });
                } else {
                    // Removed both from the stored conversation, by id, and from the adapter's
                    // list.
                    mConv.deleteMessage(msg.getId());
                    mChatAdapter.removeMessage(msg);
                }
            }

            @Override
            public void dismiss() {
            }
        }).create();
    }

    private boolean granted(String... permissions) {
        // True only when every listed permission is granted; nothing is requested here, so callers
        // only show a toast when it is false.
        for (String p : permissions) if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageEvent(ImageEvent event) {
        // Carries the chat target to the location and file screens, which reuse this intent
        // through setClass.
        Intent intent = new Intent();
        intent.putExtra(JGApplication.Companion.getTARGET_ID(), mTargetId);
        intent.putExtra(JGApplication.Companion.getTARGET_APP_KEY(), mTargetAppKey);
        switch (event.getFlag()) {
            case 1:
                // Album: request code 4, which onActivityResult matches, with a fresh temp path
                // for the first picture, several pictures allowed up to 9, and original size kept.
                if (!granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) Toast.makeText(this, STORAGE_TIP, Toast.LENGTH_LONG).show();
                else PickImageActivity.start(this, 4, 1, StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP), true, 9, true, false, 0, 0);
                break;
            case 2:
                // The camera needs camera, storage and audio permissions; its result is matched on
                // result code 99.
                if (!granted(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO))
                    Toast.makeText(this, "请在应用管理中打开“相机,读写存储,录音”访问权限！", Toast.LENGTH_LONG).show();
                else startActivityForResult(new Intent(this, CameraActivity.class), 99);
                break;
            case 3:
                // The location screen answers with RESULT_CODE_SEND_LOCATION, handled in
                // onActivityResult.
                if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)) Toast.makeText(this, "请在应用管理中打开“位置”访问权限！", Toast.LENGTH_LONG).show();
                else startActivityForResult(intent.setClass(this, MapPickerActivity.class).putExtra("sendLocation", true),
                        JGApplication.Companion.getREQUEST_CODE_SEND_LOCATION());
                break;
            case 4:
                if (!granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) Toast.makeText(this, STORAGE_TIP, Toast.LENGTH_LONG).show();
                else startActivityForResult(intent.setClass(this, SendFileActivity.class), JGApplication.Companion.getREQUEST_CODE_SEND_FILE());
                break;
            // Flag 7 opens the friend list for this user without waiting for a result.
            case 7:
                startActivity(new Intent(this, FriendListActivity.class).putExtra("isSingle", true).putExtra("userId", mTargetId));
                break;
            // Any other flag, 5 and 6 included, only shows a toast.
            default:
                ToastUtil.shortToast(this, "该功能正在添加中");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data there is nothing to send; a cancelled picture pick ends here.
        if (data == null) return;
        // The picture pick is told apart by request code; every other branch goes by result code.
        if (requestCode == 4 && data.getBooleanExtra("from_local", false)) {
            SendImageHelper.sendImageAfterSelfImagePicker(this, data, new SendImageHelper.Callback() {
                @Override
                public void sendImage(File imageFile, boolean isOrig) {
                    // Each picked picture is sent as a plain picture, not as a sticker.
                    ChatActivity.this.sendImage(imageFile, false);
                }
            });
        } else if (resultCode == 99) {
            // The photo file is decoded into a bitmap before the image content is built; a failed
            // build sends nothing and shows no toast.
            ImageContent.createImageContentAsync(BitmapFactory.decodeFile(data.getStringExtra("take_photo")), new ImageContent.CreateImageContentCallback() {
                @Override
                public void gotResult(int status, String desc, ImageContent content) {
                    if (status == 0) send(mConv.createSendMessage(content));
                }
            });
        } else if (resultCode == 88) {
            // Any exception while building the video file message is printed and nothing is sent;
            // the "video" extra marks the file content.
            try {
                MessageContent video = new FileContent(new File(data.getStringExtra("video")));
                video.setStringExtra("video", "mp4");
                send(mConv.createSendMessage(video));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == JGApplication.Companion.getRESULT_CODE_SEND_LOCATION()) {
            // Missing coordinates or zoom fall back to 0.
            LocationContent location = new LocationContent(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0),
                    data.getIntExtra("mapview", 0), data.getStringExtra("street"));
            location.setStringExtra("path", data.getStringExtra("path"));
            send(mConv.createSendMessage(location));
        } else if (resultCode == JGApplication.Companion.getRESULT_CODE_SEND_FILE()) {
            // The file screen returns ids of messages already in this conversation; each is
            // fetched from mConv and passed to send.
            for (int id : data.getIntArrayExtra("msgIDs")) send(mConv.getMessage(id));
        }
    }

    public void onEvent(MessageEvent event) {
        final Message msg = event.getMessage();
        // Only single-chat messages whose target user name matches this chat's target are shown,
        // and the adapter and view are changed on the UI thread.
        if (msg.getTargetType() == ConversationType.single && ((UserInfo) msg.getTargetInfo()).getUserName().equals(mTargetId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChatAdapter.addMsgToList(msg);
                    mChatView.setToBottom();
                }
            });
        }
    }

    public void onEventMainThread(MessageRetractEvent event) {
        // A retraction event takes the message out of the list through the adapter.
        mChatAdapter.delMsgRetract(event.getRetractedMessage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this conversation as the one on screen until exitConversation in onPause.
        JMessageClient.enterSingleConversation(mTargetId, mTargetAppKey);
        // a red packet sent from its own screen went into this conversation meanwhile
        if (SharePreferenceManager.getIsOpen()) {
            setAdapter();
            SharePreferenceManager.setIsOpen(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JMessageClient.exitConversation();
        ekBar.reset();
    }

    /** Leaving keeps what was typed as the conversation's draft. */
    @Override
    public void onBackPressed() {
        // The unread count is reset first, and the draft event goes out on every back press, with
        // an empty string when nothing is typed.
        mChatAdapter.closeVoice();
        mConv.resetUnreadCount();
        EventBus.getDefault().post(new Event.Builder().setType(EventType.draft).setConversation(mConv)
                .setDraft(ekBar.getEtChat().getText().toString()).build());
        super.onBackPressed();
    }
}
