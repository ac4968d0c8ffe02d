/*
 * Routes clicks on the profile screen's views by view id, mostly by starting another screen
 * through the fragment. Several screens get their data in a Bundle stored under the Constants FLAG
 * key. Logout shows a confirm dialog, and the customer-service entry opens a chat. Profile data
 * arrives through setInfo; the cases that need it show a toast and stop while it is still null, so
 * setInfo must run before those entries work. The width given to the constructor sizes the logout
 * dialog.
 */
package com.km.nationalcard.controller;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.hy.frame.util.MyToast;
import com.km.nationalcard.R;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.bean.UserEntity;
import com.km.nationalcard.config.Config;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.dialog.DialogShow;
import com.km.nationalcard.entity.Event;
import com.km.nationalcard.entity.EventType;
import com.km.nationalcard.ui.activity.AboutJChatActivity;
import com.km.nationalcard.ui.activity.ChatActivity;
import com.km.nationalcard.ui.activity.FeedbackActivity;
import com.km.nationalcard.ui.activity.ResetPasswordActivity;
import com.km.nationalcard.ui.activity.fragment.MeFragment;
import com.km.nationalcard.ui.h5.CommomH5Act;
import com.km.nationalcard.ui.invite.InviteAct;
import com.km.nationalcard.ui.me.AccountSafetyAct;
import com.km.nationalcard.ui.me.InfoEditAct;
import com.km.nationalcard.ui.me.LanguageAct;
import com.km.nationalcard.ui.me.wallet.MyWalletAct;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.DialogCreator;

import org.greenrobot.eventbus.EventBus;

public class MeController implements View.OnClickListener{
    /**
     * The owning fragment: every screen is started through it, and it supplies the context, the
     * activity and the logout and notification calls.
     */
    private MeFragment mContext;

    /**
     * Kept in a field rather than a local because the button listener is built before the dialog
     * exists, and it reads this field only when a button is clicked.
     */
    private Dialog mDialog;
    /**
     * Base width for the logout dialog, which takes 80% of it.
     */
    private int mWidth;
    private Bitmap mBitmap;
    /**
     * Profile data from setInfo; it is null until then, and the guarded cases check it before
     * calling getUser or getUserWallet.
     */
    private UserEntity entity;

    public static final String PERSONAL_PHOTO = "personal_photo";


    public MeController(MeFragment context, int width){
        mContext = context;
        mWidth = width;
    }


    public void setBitmap(Bitmap bitmap){
        mBitmap = bitmap;
    }

    /**
     * Stores the profile read by the user-dependent cases; passing null sends them back to their
     * toast-and-return path.
     */
    public void setInfo(UserEntity entity) {
        this.entity=entity;
    }

    @Override
    public void onClick(View v) {
        // Shared by both logout cases; each click builds a new listener for a new dialog.
        View.OnClickListener logoutListener = null;
        switch (v.getId()) {
            case R.id.about:
                mContext.startActivity(new Intent(mContext.getContext(), AboutJChatActivity.class));
                break;
            case R.id.exit://退出登录
                // Cancel only closes the dialog; confirm logs out, clears notifications, finishes
                // the host activity and then closes the dialog.
                logoutListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.jmui_cancel_btn:
                                mDialog.cancel();
                                break;
                            case R.id.jmui_commit_btn:
                                mContext.Logout();
                                mContext.cancelNotification();
                                mContext.getActivity().finish();
                                mDialog.cancel();
                                break;
                        }
                    }
                };
                mDialog = DialogCreator.createLogoutDialog(mContext.getActivity(), logoutListener);
                Window dialogWindow = mDialog.getWindow();
                // For example, a width of 1080 gives (int)(0.8 * 1080) = 864 pixels, with the
                // height wrapping the content.
                dialogWindow.setLayout((int) (0.8 * mWidth), WindowManager.LayoutParams.WRAP_CONTENT);
                mDialog.show();
                break;


            // Same confirm flow as the exit case, reached from a second logout entry.
            case R.id.lltLoginOut:
                logoutListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.jmui_cancel_btn:
                                mDialog.cancel();
                                break;
                            case R.id.jmui_commit_btn:
                                mContext.Logout();
                                mContext.cancelNotification();
                                mContext.getActivity().finish();
                                mDialog.cancel();
                                break;
                        }
                    }
                };
                mDialog = DialogCreator.createLogoutDialog(mContext.getActivity(), logoutListener);
                Window dialogWindow1 = mDialog.getWindow();
                dialogWindow1.setLayout((int) (0.8 * mWidth), WindowManager.LayoutParams.WRAP_CONTENT);
                mDialog.show();
                break;

            case R.id.opinion:
                mContext.startActivity(new Intent(mContext.getContext(), FeedbackActivity.class));
                break;

            case R.id.setPassword://修改密码

                mContext.startActivity(new Intent(mContext.getContext(), ResetPasswordActivity.class));
                break;

            case R.id.rlAccountSafe://安全设置

                // Without profile data there is no user to hand over, so the screen is not opened.
                if(entity==null) {
                    MyToast.INSTANCE.show(mContext.getActivity(),"获取信息失败");
                    return;
                }
                Intent aSafe = new Intent(mContext.getActivity(), AccountSafetyAct.class);
                Bundle bSafe=new Bundle();
                // The user goes into a Bundle and the Bundle into the Intent, both under the same
                // FLAG key, so the target reads the Bundle extra first and then the user inside
                // it.
                bSafe.putSerializable(Constants.INSTANCE.getFLAG(),entity.getUser());
                aSafe.putExtra(Constants.INSTANCE.getFLAG(),bSafe);
                mContext.startActivity(aSafe);

                break;

            case R.id.rlConnectCusService://联系平台客服小秘书
                // The customer-service account id comes from the cached user info; when the cache
                // returns null no chat is opened.
                if(ComUtil.Companion.getUserInfoFromCache(mContext.getContext())==null){
                    MyToast.INSTANCE.show(mContext.getContext(),"获取数据失败,请重试");
                    return;
                }
                // The chat target is the cached customer id paired with the app's JPush app key,
                // the same pair used in the intent extras and in the lookup below.
                Conversation.createSingleConversation(
                        ComUtil.Companion.getUserInfoFromCache(mContext.getContext()).getCustomer(),Config.CONFIG_JPUSH_APPKEY);
                Intent intent=new Intent();
                intent.setClass(mContext.mActivity, ChatActivity.class);
                intent.putExtra(JGApplication.Companion.getCONV_TITLE(), "平台小秘书");
                intent.putExtra(JGApplication.Companion.getTARGET_ID(),
                        ComUtil.Companion.getUserInfoFromCache(mContext.getContext()).getCustomer());
                intent.putExtra(JGApplication.Companion.getTARGET_APP_KEY(), Config.CONFIG_JPUSH_APPKEY);
                mContext.startActivity(intent);
                // After the chat screen is launched, the single conversation for that account is
                // looked up, created if the lookup returns null, and posted to EventBus
                // subscribers as a createConversation event.
                Conversation conv1 =JMessageClient.getSingleConversation(ComUtil.Companion.getUserInfoFromCache(mContext.getContext()).getCustomer(),Config.CONFIG_JPUSH_APPKEY);
                if(conv1==null) {
                    Conversation c = Conversation.createSingleConversation(
                            ComUtil.Companion.getUserInfoFromCache(mContext.getContext()).getCustomer(), Config.CONFIG_JPUSH_APPKEY);
                    EventBus.getDefault().post(new Event.Builder().setType(EventType.createConversation)
                            .setConversation(c).build());
                }else {
                    EventBus.getDefault().post(new Event.Builder().setType(EventType.createConversation)
                            .setConversation(conv1).build());
                }
                break;

            case R.id.rlHelp://帮助中心

                // Reuses the intent variable declared in the customer-service case, because all
                // cases of a switch share one scope; it is assigned again here.
                intent=new Intent(mContext.getContext(),
                        CommomH5Act.class);
                Bundle bundle=new Bundle();
                // The help URL is chosen from the build's Environment string resource and passed
                // as a plain string, not a serialized object.
                bundle.putString(Constants.INSTANCE.getFLAG(),
                        Config.getQaUrl(mContext.getString(R.string.Environment)));
                intent.putExtra(Constants.INSTANCE.getFLAG(),bundle);
                mContext.startActivity(intent);

                break;

            case R.id.flNumberSeekBar:
                Bundle b1 = new Bundle();
                // The page URL is the environment's growth-value base with the user token appended
                // directly; no separator is added here, so the base must already end where the
                // token belongs.
                b1.putString(Constants.INSTANCE.getFLAG(),
                        Config.getGrowthValue(mContext.getString(R.string.Environment)) +
                                ComUtil.Companion.getUserToken(mContext.mActivity));
                Intent h1 = new Intent(mContext.mActivity, CommomH5Act.class);
                h1.putExtra(Constants.INSTANCE.getFLAG(), b1);
                mContext.startActivity(h1);

                break;

            case R.id.rlInviteFriend://邀请好友

                if(entity==null) {
                    MyToast.INSTANCE.show(mContext.getContext(),"获取数据失败,请重试");
                    return;
                }


                // Only bit 0x08 of the user type is tested. A type of 12 (binary 1100) gives 12 &
                // 8 = 8 and opens the invite screen, while 4 (binary 0100) gives 0 and shows the
                // notice dialog instead.
                int user_type = entity.getUser().getUserType();
                int rr = user_type & 0x08;
                //判断是否是参与挑战
                if (rr == 0) {
                    DialogShow.Companion.dlgShow(mContext.getContext(), "提示", "未参与挑战或未购买动力卡，暂不可邀请好友",
                            false, "OK", "", true);
                } else {
                    Intent ir = new Intent(mContext.getContext(), InviteAct.class);
                    Bundle br = new Bundle();
                    br.putSerializable(Constants.INSTANCE.getFLAG(), entity.getUser());
                    ir.putExtra(Constants.INSTANCE.getFLAG(), br);
                    mContext.startActivity(ir);
                }

                break;

            case R.id.tvEdit://编辑个人资料

                if(entity==null) {
                    MyToast.INSTANCE.show(mContext.getContext(),"获取数据失败,请重试");
                    return;
                }
                Intent aInfo = new Intent(mContext.getContext(), InfoEditAct.class);
                Bundle bInfo=new Bundle();
                // Same Bundle-inside-Intent packaging as the account-safety case, here for the
                // profile editor.
                bInfo.putSerializable(Constants.INSTANCE.getFLAG(),entity.getUser());
                aInfo.putExtra(Constants.INSTANCE.getFLAG(),bInfo);
                mContext.startActivity(aInfo);

                break;

            case R.id.rlBusinessCooperation://商务合作
                Bundle b = new Bundle();
                b.putString(Constants.INSTANCE.getFLAG(),
                        Config.business(mContext.getString(R.string.Environment)));
                Intent h = new Intent(mContext.mActivity, CommomH5Act.class);
                h.putExtra(Constants.INSTANCE.getFLAG(), b);
                mContext.startActivity(h);
                break;


            case R.id.rlLanguage://语言设置

                Intent l = new Intent(mContext.getContext(), LanguageAct.class);
                mContext.startActivity(l);

                break;


            case R.id.tvCopy://复制邀请码
                if(entity==null) {
                    MyToast.INSTANCE.show(mContext.getContext(),"获取数据失败,请重试");
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) mContext.getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Concatenating with an empty string turns the invitation code into text, whatever
                // its type, before it is placed on the clipboard.
                cmb.setText(entity.getUser().getInvitationCode() + "");
                MyToast.INSTANCE.show(mContext.mActivity, "复制成功");
                break;


            case R.id.rlMyWallet://查看钱包
                if(entity==null) {
                    MyToast.INSTANCE.show(mContext.getActivity(),"获取信息失败");
                    return;
                }

                // Both the profile and its wallet must be present; unlike the other screens, the
                // wallet screen receives the wallet object rather than the user.
                if(entity.getUserWallet()==null) {
                    MyToast.INSTANCE.show(mContext.getActivity(),"获取信息失败");
                    return;
                }

                Intent aWallet = new Intent(mContext.getContext(), MyWalletAct.class);
                Bundle bWallet=new Bundle();
                bWallet.putSerializable(Constants.INSTANCE.getFLAG(),entity.getUserWallet());
                aWallet.putExtra(Constants.INSTANCE.getFLAG(),bWallet);
                mContext.startActivity(aWallet);

                break;
        }
    }
}
