package com.km.nationalcard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

import com.km.nationalcard.R;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupAdapter extends android.widget.BaseAdapter {

	private Context context;
	private List<String> selectItem;

	/**
	 * The list starts with one null entry, so one empty cell is shown until setContact is called.
	 */
	public CreateGroupAdapter(Context context) {
		this.context = context;
		selectItem = new ArrayList<>();
		selectItem.add(null);
	}

	@Override
	public int getCount() {
		return selectItem.size();
	}

	@Override
	public Object getItem(int position) {
		return selectItem.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			final GalleryItemViewHolder holder = new GalleryItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.create_group_select, null);
			imageView = (ImageView)convertView.findViewById(R.id.contact_select_area_image);
			holder.imageView = imageView;
			convertView.setTag(holder);
		} else {
			imageView = ((GalleryItemViewHolder) convertView.getTag()).imageView;
		}
		String username = selectItem.get(position);
		
		// Null entries clear the image, so a recycled cell does not keep an old avatar.
		imageView.setTag(username);
		if(username == null) {
			imageView.setImageDrawable(null);
		} else {
			imageView.setImageDrawable(null);
			// The avatar is fetched asynchronously. The image view is filled later, when the
			// callbacks return.
			JMessageClient.getUserInfo(username, new GetUserInfoCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage, UserInfo info) {
                    // On a non-zero response code the cell stays empty.
                    if (responseCode == 0) {
                        info.getAvatarBitmap(new GetAvatarBitmapCallback() {
                            @Override
                            public void gotResult(int status, String desc, Bitmap bitmap) {
                                if (!username.equals(imageView.getTag())) {
                                    return;
                                }
                                if (status == 0) {
                                    imageView.setImageBitmap(bitmap);
                                } else {
                                	imageView.setImageResource(R.drawable.jmui_head_icon);
                                }
                            }
                        });
                    }
                }
            });
		}

		return convertView;
	}

	/**
	 * Replaces the list without refreshing; the caller must call notifyDataSetChanged.
	 */
	public void setContact(ArrayList<String> selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class GalleryItemViewHolder {
		ImageView imageView;
	}

}
