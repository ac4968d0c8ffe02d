/*
 * Fills one recycled user row per position, with avatar and nickname, from MyBaseAdapter's list.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.frame.widget.CircleImageView;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.UserInfo;
import com.km.nationalcard.utils.ComUtil;

import java.util.List;

/** Rows of users (avatar and nickname), e.g. the members waiting to join a group. */
public class UserAdapter extends MyBaseAdapter<UserInfo> {
    public UserAdapter(Context context, List<UserInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated; a recycled one is refilled with the user at this position.
        if (convertView == null) convertView = View.inflate(getContext(), R.layout.item_user, null);
        UserInfo info = getItem(position);
        // A null photo is passed to the image loader as an empty string.
        ComUtil.Companion.displayImage((CircleImageView) convertView.findViewById(R.id.ivAvatar), info.getPhoto() == null ? "" : info.getPhoto());
        ((TextView) convertView.findViewById(R.id.tvNickname)).setText(info.getNickname());
        return convertView;
    }
}
