/*
 * Shows a list of strings, one per recycled row, from MyBaseAdapter's list.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;

import java.util.List;

/** One line of text per row (e.g. the report reasons). */
public class TextAdapter extends MyBaseAdapter<String> {
    public TextAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated once per view and reused; only the text changes per position.
        if (convertView == null) convertView = View.inflate(getContext(), R.layout.item_text, null);
        ((TextView) convertView.findViewById(R.id.tvText)).setText(getItem(position));
        return convertView;
    }
}
