/*
 * Lists friend requests as UserInfo rows in item_new_friend. Each row shows an avatar, a nickname
 * and a remark, plus either an accept button or a status label depending on getAgree. A tap on the
 * accept button is passed, as the row position, to the listener registered through
 * setAgreeListener; the caller does the accepting.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.frame.util.HyUtil;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.UserInfo;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.widget.CircleImageView;

import java.util.List;

public class NewFriendAdapter  extends MyBaseAdapter<UserInfo> {

    public NewFriendAdapter(Context context, List<UserInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.item_new_friend,null);
        }
        CircleImageView ivAvatar=convertView.findViewById(R.id.ivAvatar);
        TextView tvNickname=convertView.findViewById(R.id.tvNickname);
        TextView tvRemark=convertView.findViewById(R.id.tvRemark);
        TextView tvStatus=convertView.findViewById(R.id.tvStatus);
        TextView tvAccept=convertView.findViewById(R.id.tvAccept);

        UserInfo info=getItem(position);
        ComUtil.Companion.displayImage(ivAvatar,info.getPhoto());
        tvNickname.setText(info.getNickname());

        // The remark is cleared explicitly when empty, so a recycled row does not show the
        // previous item's remark.
        if(HyUtil.INSTANCE.isNoEmpty(info.getRemarks())){
            tvRemark.setText(info.getRemarks());
        }else{
            tvRemark.setText("");
        }

        // Both views are hidden first and then exactly one is shown. Agree 1 shows the accept
        // button, 2 shows the agreed label, and every other value, 0 included, shows the blocked
        // label.
        tvStatus.setVisibility(View.GONE);
        tvAccept.setVisibility(View.GONE);
        if(info.getAgree()==1){
            tvAccept.setVisibility(View.VISIBLE);
        }else if(info.getAgree()==2){
            tvStatus.setText(getContext().getResources().getString(R.string.agreeed));
            tvStatus.setVisibility(View.VISIBLE);
        }else{
            tvStatus.setText(getContext().getResources().getString(R.string.blocked));
            tvStatus.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on each bind and captures this bind's position, so a recycled
        // button reports the current row. With no listener registered, the tap does nothing.
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreeListener!=null)
                    agreeListener.agree(position);
            }
        });
        return convertView;
    }

    /**
     * Read at click time, so it can be set before or after the list is displayed.
     */
    private onAgreeListener agreeListener;

    public void setAgreeListener(onAgreeListener listener){
        this.agreeListener=listener;
    }

    public interface onAgreeListener{
        public void agree(int position);
    }
}
