/*
 * Feeds a GridView from a list of EmoticonEntity entries and turns each tap into one listener
 * call. A cell's kind depends on the entry alone: an entry with empty content is a sticker drawn
 * from its icon file, and anything else, including a null entry, is shown as text. The same test
 * chooses the action constant sent with the tap, and the isDelBtn flag is true only for a null
 * entry.
 */
package com.km.nationalcard.utils.keyboard.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.nationalcard.model.Constants;
import com.km.nationalcard.utils.keyboard.data.EmoticonEntity;
import com.km.nationalcard.utils.keyboard.interfaces.EmoticonClickListener;

import java.util.List;

/**
 * The emoticon panel's cells: small emoticons (their text), the delete key (a null entry) and the
 * stickers (their picture). A tap goes to the listener with the action its kind stands for.
 */
public class EmoticonsAdapter extends BaseAdapter {
    private final Context context;
    private final List<EmoticonEntity> items;
    private final EmoticonClickListener listener;

    public EmoticonsAdapter(Context context, List<EmoticonEntity> items, EmoticonClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EmoticonEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EmoticonEntity e = items.get(position);
        // 48 dp converted to pixels. With density 2.0 this gives 96, and the cast drops any
        // fraction, so 1.5 gives 72.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        View cell;
        if (e != null && TextUtils.isEmpty(e.getContent())) {
            ImageView iv = new ImageView(context);
            iv.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(e.getIconUri()).getPath()));
            cell = iv;
        } else {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(22);
            tv.setText(e == null ? "⌫" : e.getContent());
            cell = tv;
        }
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean sticker = e != null && TextUtils.isEmpty(e.getContent());
                // The delete key falls into the text branch, so it is sent with
                // EMOTICON_CLICK_TEXT and with isDelBtn true.
                listener.onEmoticonClick(e, sticker ? Constants.EMOTICON_CLICK_BIGIMAGE : Constants.EMOTICON_CLICK_TEXT, e == null);
            }
        });
        return cell;
    }
}
