/*
 * Binds UserInfo members to item_member rows with an avatar and a nickname, in one of two modes
 * fixed at construction. One mode shows each member's total cost through Arith.numberFormat3; the
 * other shows the group-owner label on the first row. Both optional text views are hidden at the
 * start of each bind, so a recycled row never keeps the other mode's visibility.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.frame.widget.CircleImageView;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.UserInfo;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;

import java.util.List;

public class MemberAdapter extends MyBaseAdapter<UserInfo> {
    /**
     * Mode flag: 0 shows contribution amounts, and any other value shows the owner label on
     * position 0 instead.
     */
    private int isOwer=0;
    Typeface typeFace;
    public MemberAdapter(Context context, List<UserInfo> list,int isOwer) {
        super(context, list);
        this.isOwer=isOwer;
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Alternate-Bold.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.item_member,null);
        }
        CircleImageView ivAvatar=convertView.findViewById(R.id.ivAvatar);
        TextView tvNickname=convertView.findViewById(R.id.tvNickname);
        TextView tvOwer=convertView.findViewById(R.id.tvOwer);
        TextView tvContribute=convertView.findViewById(R.id.tvContribute);
        tvContribute.setVisibility(View.GONE);

        tvOwer.setVisibility(View.GONE);
        tvContribute.setTypeface(typeFace);

        UserInfo info=getItem(position);

        ComUtil.Companion.displayImage(ivAvatar,info.getPhoto());
        tvNickname.setText(info.getNickname());

        if(isOwer==0){
            tvContribute.setVisibility(View.VISIBLE);
            tvContribute.setText(Arith.numberFormat3(info.getTotalCost()));
        }else {
            // Only the row at position 0 gets the owner label, so the list must hold the owner
            // first for the label to land on the right member.
            if(position==0){
                tvOwer.setText(getContext().getResources().getString(R.string.group_ower));
                tvOwer.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
