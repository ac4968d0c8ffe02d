/*
 * Fills one recycled group row per position from the list held by MyBaseAdapter.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.frame.widget.CircleImageView;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.GroupInfo;
import com.km.nationalcard.utils.ComUtil;

import java.util.List;

/** Rows of groups: photo, name and member count. */
public class GroupAdapter extends MyBaseAdapter<GroupInfo> {
    public GroupAdapter(Context context, List<GroupInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated; a recycled one is refilled below.
        if (convertView == null) convertView = View.inflate(getContext(), R.layout.item_group, null);
        // The count is number minus notJoinNum, subtracted before "人" is joined, so 12 and 3 give
        // "9人".
        GroupInfo info = getItem(position);
        // A missing photo is passed to the image loader as an empty string.
        ComUtil.Companion.displayImage((CircleImageView) convertView.findViewById(R.id.ivAvatar), info.getPhoto() == null ? "" : info.getPhoto());
        ((TextView) convertView.findViewById(R.id.tvNickname)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tvCount)).setText(info.getNumber() - info.getNotJoinNum() + "人");
        return convertView;
    }
}
