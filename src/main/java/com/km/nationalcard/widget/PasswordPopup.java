/*
 * A centered popup collects a payment password, checks it with the server for one order, and on
 * success sends a red-packet message over JMessage. The constructor used decides which target is
 * filled in: a single user, a group chat room, or a chosen user. The `from` value then picks the
 * matching send method. The pay button calls pay(), which starts payPwdCheck with this popup as
 * the listener. The result comes back through onRequestSuccess or onRequestError, which share the
 * loading dialog and the password layout.
 */
package com.km.nationalcard.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.hy.frame.bean.ResultInfo;
import com.hy.frame.common.BaseApplication;
import com.hy.http.IMyHttpListener;
import com.km.nationalcard.R;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.bean.GroupInfo;
import com.km.nationalcard.bean.UserInfo;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.ui.activity.ChatRoomActivity;
import com.km.nationalcard.ui.me.SetPwVertifyAct;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.DialogCreator;
import com.km.nationalcard.utils.HandleResponseCode;
import com.km.nationalcard.utils.SharePreferenceManager;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * Implements IMyHttpListener so that the password check started in pay() reports its result back
 * to this popup.
 */
public class PasswordPopup extends CenterPopupView implements IMyHttpListener {
    protected BaseApplication app = null;
    private Context context;
    private UserInfo userInfo;
    private String amount;
    private String orderNo;
    private String remark;
    /**
     * Red-packet type, sent only by the single-user path as the redpocketType extra.
     */
    int type;
    String targetJpId;
    private int from;
    /**
     * Group chat room id, used only by sendGroupMsg, to find the conversation and to open
     * ChatRoomActivity.
     */
    long jpChatRoomId;
    GroupInfo groupInfo;
    /**
     * Target user for the incentive packet, used only by sendJiliMsg.
     */
    String chooseId;

    private MyHttpClient client;
    private InterfaceHttp http;
    /**
     * Loading dialog shown by pay() and dismissed by whichever response callback runs.
     */
    Dialog dialog;
    PassWordLayout password;
    private TextView tvErrorCount;
    private TextView tvForgetPw;


    /**
     * @param from 0个人红包，1群红包，2激励红包
     */
    public PasswordPopup(@NonNull Context context, String amount, String orderNo, String remark, int type, String targetJpId, int from) {
        // Sets only the single-user target (type, targetJpId). The group and incentive fields keep
        // their defaults, so `from` should be 0 here.
        super(context);
        this.context = context;
        this.amount = amount;
        this.orderNo = orderNo;
        this.remark = remark;
        this.type = type;
        this.targetJpId = targetJpId;
        this.from = from;
    }

    /**
     * @param from 0个人红包，1群红包，2激励红包
     */
    public PasswordPopup(@NonNull Context context, String amount, String orderNo, String remark, long jpChatRoomId, int from, GroupInfo groupInfo) {
        // Sets only the group target. `from` should be 1 so that onRequestSuccess calls
        // sendGroupMsg, which reads jpChatRoomId and groupInfo.
        super(context);
        this.context = context;
        this.amount = amount;
        this.orderNo = orderNo;
        this.remark = remark;
        this.jpChatRoomId = jpChatRoomId;
        this.from = from;
        this.groupInfo = groupInfo;
    }
    /**
     * @param from 0个人红包，1群红包，2激励红包
     */
    public PasswordPopup(@NonNull Context context, String amount, String orderNo, String remark, String chooseId, int from) {
        // Sets only chooseId, which is read by sendJiliMsg, so `from` should be 2.
        super(context);
        this.context = context;
        this.amount = amount;
        this.orderNo = orderNo;
        this.remark = remark;
        this.chooseId = chooseId;
        this.from = from;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        // The send callbacks later call app.finishLastAct() or app.exitToMain(). If the
        // application context cannot be cast to BaseApplication, the process exits instead of
        // going on.
        try {
            this.app = (BaseApplication) context.getApplicationContext();
        } catch (Exception e) {
            System.exit(0);
            return;
        }
        tvErrorCount = findViewById(R.id.tvErrorCount);
        tvForgetPw = findViewById(R.id.tvForgetPw);
        // The cached user supplies the nickname for the message text and the user id for the
        // owerId extra.
        userInfo = ComUtil.Companion.getUserInfoFromCache(context);
        Typeface FontName = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/DIN-Alternate-Bold.ttf");

        findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tvForgetPw).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetPwVertifyAct.class);
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.INSTANCE.getFLAG2(), 1);//1忘记交易密码
                intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
                context.startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.tvAmount)).setTypeface(FontName);
        ((TextView) findViewById(R.id.tvAmount)).setText(Arith.numberFormat3(new BigDecimal(amount)));


        Button btnPay = findViewById(R.id.btnPay);

        password = findViewById(R.id.passWordLayout);
        // Pay is disabled whenever the entry is shorter than six characters and enabled again when
        // the layout reports it finished. A null password leaves the button as it is.
        password.setPwdChangeListener(new PassWordLayout.pwdChangeListener() {
            @Override
            public void onChange(String pwd) {
                if (null != pwd && pwd.length() < 6) {
                    btnPay.setEnabled(false);
                }
            }

            @Override
            public void onFinished(String pwd) {
                btnPay.setEnabled(true);
            }

            @Override
            public void onNull() {

            }
        });


        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the password at click time, so whatever is in the layout when Pay is
                // pressed is what gets sent.
                pay(orderNo, password.getPassString());
            }
        });

    }

    public void pay(String orderNo, String password) {
        // A new client and InterfaceHttp are built on every pay() call, each bound to the
        // API_PAYPWDCHECK endpoint and to this listener.
        dialog = DialogCreator.createLoadingDialog(context, "正在发送红包");
        dialog.show();
        client = new MyHttpClient(context, this, context.getResources().getString(R.string.API_PAYPWDCHECK));
        http = new InterfaceHttp(client);
        http.payPwdCheck(orderNo, password, false);
    }

    @Override
    public void onRequestSuccess(@NotNull ResultInfo info) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The server result object is cast to String and passed on as the order number, in place
        // of the orderNo field.
        String orderNo = (String) info.getObj();
        // Only 0, 1 and 2 lead to a send. Any other value dismisses the loading dialog and leaves
        // the popup open.
        if (from == 0) {
            sendPersonalMsg(orderNo);
        } else if (from == 1) {
            sendGroupMsg(orderNo);
        } else if (from == 2) {
            sendJiliMsg(orderNo);
        }

    }

    @Override
    public void onRequestError(@NotNull ResultInfo info) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The password is cleared on every error, so the user has to type it again before Pay is
        // enabled.
        password.removeAllPwd();
        // Code 505552 shows the server message together with the forgot-password link. Code 505553
        // shows the message and hides the link. Any other code only clears the password.
        if (info.getErrorCode() == 505552) {
            tvErrorCount.setText(info.getMsg());
            tvErrorCount.setVisibility(View.VISIBLE);
            tvForgetPw.setVisibility(View.VISIBLE);
        } else if (info.getErrorCode() == 505553) {
            tvErrorCount.setText(info.getMsg());
            tvErrorCount.setVisibility(View.VISIBLE);
            tvForgetPw.setVisibility(View.GONE);
        }
    }

    /*发送个人红包*/
    public void sendPersonalMsg(String orderNo) {
        // The text is what users see. The extras mark the message as a red packet and carry the
        // order, amount, remark, sender id and type for the receiver.
        TextContent textContent = new TextContent(userInfo.getNickname() + "发了个红包");
        textContent.setStringExtra("redPocket", "redPocket");
        textContent.setStringExtra("orderNo", orderNo);
        textContent.setStringExtra("money", amount);
        textContent.setStringExtra("remark", remark);
        textContent.setStringExtra("owerId", userInfo.getUserId().toString());
        textContent.setStringExtra("redpocketType", type + "");
        // An existing single conversation is reused. Otherwise one is created for targetJpId
        // before the message is built.
        Conversation conversation = JMessageClient.getSingleConversation(targetJpId);
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(targetJpId);
        }
        Message message = conversation.createSendMessage(textContent);
        MessageSendingOptions options = new MessageSendingOptions();
        options.isNeedReadReceipt();
        JMessageClient.sendMessage(message, options);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // A response code of 0 means the send succeeded: the setIsOpen flag is set, a
                // toast is shown, the popup closes and app.finishLastAct() runs. Any other code is
                // passed to HandleResponseCode.
                if (responseCode == 0) {
                    SharePreferenceManager.setIsOpen(true);
                    Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                    app.finishLastAct();
                } else {
                    HandleResponseCode.onHandle(context, responseCode, false);
                }
            }
        });

    }

    /*发送群红包*/
    public void sendGroupMsg(String orderNo) {
        TextContent textContent = new TextContent(userInfo.getNickname() + "发了个红包");
        textContent.setStringExtra("redPocket", "redPocket");
        textContent.setStringExtra("orderNo", orderNo);
        textContent.setStringExtra("money", amount);
        textContent.setStringExtra("remark", remark);
        textContent.setStringExtra("owerId", userInfo.getUserId().toString());
        Conversation existingConversation = JMessageClient.getGroupConversation(jpChatRoomId);
        // Falls back to creating a group conversation when none exists. The result is held in a
        // local that the callback reads for the chat title.
        Conversation conversation = existingConversation != null ? existingConversation : Conversation.createGroupConversation(jpChatRoomId);
        Message message = conversation.createSendMessage(textContent);
        MessageSendingOptions options = new MessageSendingOptions();
        options.isNeedReadReceipt();
        JMessageClient.sendMessage(message, options);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                    SharePreferenceManager.setIsOpen(true);
                    Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                    // After a successful send, ChatRoomActivity is started with the group id, the
                    // conversation title and groupInfo. app.exitToMain() is called first.
                    Intent intent = new Intent(context, ChatRoomActivity.class);
                    intent.putExtra(JGApplication.Companion.getGROUP_ID(), jpChatRoomId);
                    intent.putExtra(JGApplication.Companion.getCONV_TITLE(), conversation.getTitle());
                    intent.putExtra(Constants.INSTANCE.getFLAG2(), groupInfo);
                    app.exitToMain();
                    context.startActivity(intent);
                } else {
                    HandleResponseCode.onHandle(context, responseCode, false);
                }
            }
        });
    }
    /*发送激励红包*/
    public void sendJiliMsg(String orderNo) {
        // The incentive packet uses its own marker key and a fixed type "customPrp". It carries no
        // amount or remark, only the order number.
        TextContent textContent = new TextContent(userInfo.getNickname() + "发了个激励红包");
        textContent.setStringExtra("personalRedPocket", "personalRedPocket");
        textContent.setStringExtra("orderNo", orderNo);
        textContent.setStringExtra("type", "customPrp");
        // Same reuse-or-create step as the single-user path, but keyed by chooseId.
        Conversation conversation = JMessageClient.getSingleConversation(chooseId);
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(chooseId);
        }
        Message message = conversation.createSendMessage(textContent);
        MessageSendingOptions options = new MessageSendingOptions();
        options.isNeedReadReceipt();
        JMessageClient.sendMessage(message, options);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // Same success handling as the single-user path: flag, toast, dismiss, then
                // app.finishLastAct().
                if (responseCode == 0) {
                    SharePreferenceManager.setIsOpen(true);
                    Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                    app.finishLastAct();
                } else {
                    HandleResponseCode.onHandle(context, responseCode, false);
                }
            }
        });

    }


    /**
     * getMaxWidth, getMaxHeight and getPopupAnimator only defer to CenterPopupView.
     */
    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getImplLayoutId() {
        // The popup body is inflated from this layout, so every findViewById id used in onCreate
        // must exist in it.
        return R.layout.layout_password_popup;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }
}
