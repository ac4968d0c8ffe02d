/*
 * Fills a four-column grid with seven text entries and posts an ImageEvent on the default EventBus
 * when one is tapped. The tapped entry's position decides the event's flag.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.km.nationalcard.utils.event.ImageEvent;

import org.greenrobot.eventbus.EventBus;

/** The chat's "+" panel: each function posts an ImageEvent with its flag (1 album ... 7 add friend). */
public class SimpleAppsGridView extends GridView {
    /**
     * The order here fixes the flags: entry i posts flag i + 1.
     */
    private static final String[] APPS = {"相册", "拍摄", "位置", "文件", "名片", "对话", "加好友"};

    public SimpleAppsGridView(Context context) {
        super(context);
        setNumColumns(4);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, APPS));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count from 0, so the first entry posts 1 and the seventh posts 7.
                EventBus.getDefault().post(new ImageEvent(position + 1));
            }
        });
    }
}
