package com.km.nationalcard.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.UserEntity;
import com.km.nationalcard.bean.UserInfo;
import com.km.nationalcard.bean.UserWallet;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;

/**
 * The "me" tab's content (fragment_me): profile, growth value, wallet summary and the rows that
 * MeController handles. initModule runs after inflation, before the other methods.
 */
public class MeView extends LinearLayout {
    /** Every view of this tab that MeController handles a tap on. */
    private static final int[] CLICKABLE = {R.id.tvEdit, R.id.tvCopy, R.id.flNumberSeekBar, R.id.rlMyWallet,
            R.id.rlAccountSafe, R.id.rlInviteFriend, R.id.rlLanguage, R.id.rlHelp, R.id.rlBusinessCooperation,
            R.id.rlConnectCusService, R.id.lltLoginOut};
    private ImageView ivHead;
    private TextView tvNickName, tvAutograph, tvInvitationCode, tvExp, tvValue, tvChangeValue;
    private ProgressBar pbExp;

    public MeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** density and width are the screen's; the layout sizes itself, so only the views are looked up. */
    public void initModule(float density, int width) {
        ivHead = findViewById(R.id.ivHead);
        tvNickName = findViewById(R.id.tvNickName);
        tvAutograph = findViewById(R.id.tvAutograph);
        tvInvitationCode = findViewById(R.id.tvInvitationCode);
        tvExp = findViewById(R.id.tvExp);
        pbExp = findViewById(R.id.pbExp);
        tvValue = findViewById(R.id.tvValue);
        tvChangeValue = findViewById(R.id.tvChangeValue);
    }

    public void setListener(View.OnClickListener listener) {
        for (int id : CLICKABLE) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /** Avatar, nickname, signature, invitation code and growth value (exp of expMax). */
    public void showInfo(UserEntity entity) {
        UserInfo user = entity.getUser();
        if (user == null) return;
        tvNickName.setText(user.getNickname());
        tvAutograph.setText(TextUtils.isEmpty(user.getAutograph())
                ? getContext().getString(R.string.me_no_autograph) : user.getAutograph());
        tvInvitationCode.setText(getContext().getString(R.string.me_invitation_code, String.valueOf(user.getInvitationCode())));
        if (!TextUtils.isEmpty(user.getPhoto())) ComUtil.Companion.displayImage(ivHead, user.getPhoto());
        pbExp.setMax(Math.max(1, entity.getExpMax()));
        pbExp.setProgress(entity.getExp());
        tvExp.setText(entity.getExp() + "/" + entity.getExpMax());
    }

    /** Power (available and locked) and cash. */
    public void setWallet(UserEntity entity) {
        UserWallet wallet = entity.getUserWallet();
        if (wallet == null) return;
        tvValue.setText(Arith.numberFormatPower(Arith.add(wallet.getBalance(), wallet.getBalanceLock())));
        tvChangeValue.setText(Arith.numberFormatRMB(wallet.getCurrency()));
    }
}
