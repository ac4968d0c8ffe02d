package com.km.nationalcard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.km.nationalcard.R;

import java.util.List;

/**
 * Lists conversations as forward targets. Groups get a fixed icon and other conversations show the
 * target user's avatar.
 */
public class ForwardMsgAdapter extends android.widget.BaseAdapter {

	private Context mContext;
	private List<Conversation> mConvList;

	public ForwardMsgAdapter(Context context, List<Conversation> list) {
		this.mContext = context;
		this.mConvList = list;
	}

	@Override
	public int getCount() {
		return mConvList.size();
	}

	@Override
	public Object getItem(int position) {
		return mConvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.head_icon_iv);
			// The holder stored in the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Conversation conv = mConvList.get(position);
		if (conv.getType() == ConversationType.group) {
			holder.name.setText(conv.getTitle());
			holder.avatar.setImageResource(R.drawable.group);
		} else {
			// Any non-group conversation is assumed to target a UserInfo; another target type
			// throws ClassCastException here.
			final UserInfo info = (UserInfo) conv.getTargetInfo();
			holder.name.setText(info.getDisplayName());
			if (info.getAvatarFile() != null) {
				// The avatar file is decoded on the UI thread on every bind.
				Bitmap bitmap = BitmapFactory.decodeFile(info.getAvatarFile().getAbsolutePath());
				holder.avatar.setImageBitmap(bitmap);
			} else {
				holder.avatar.setImageResource(R.drawable.jmui_head_icon);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView avatar;
	}
}
