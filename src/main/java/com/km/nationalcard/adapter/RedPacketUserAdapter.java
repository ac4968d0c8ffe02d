/*
 * A ListView adapter that renders each red-packet user as an avatar, a nickname and a formatted
 * total amount. A recycled convertView is reused when one is passed in.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.frame.widget.CircleImageView;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.RedPacketUser;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;

import java.util.List;

public class RedPacketUserAdapter extends MyBaseAdapter<RedPacketUser> {
    public RedPacketUserAdapter(Context context, List<RedPacketUser> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when there is nothing to recycle; the child views are still
        // looked up on every call because no holder is cached.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_redpacket_user, null);
        }
        CircleImageView imgUser = view.findViewById(R.id.imgUser);
        TextView tvUserName = view.findViewById(R.id.tvName);
        TextView tvValue = view.findViewById(R.id.tvRedPacketValue);

        RedPacketUser user = getItem(position);
        ComUtil.Companion.displayImage(imgUser, user.getPhoto());
        tvUserName.setText(user.getNickname());
        // The total is formatted with Arith.numberFormat3, the same formatter used elsewhere for
        // amounts.
        tvValue.setText(Arith.numberFormat3(user.getTotalCost()));
        return view;
    }
}
