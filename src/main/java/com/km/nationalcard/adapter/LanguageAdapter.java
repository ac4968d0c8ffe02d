package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.Language;

import java.util.List;

/**
 * The language rows: the name, then a check box ticked for the chosen one (LanguageAct reads the
 * box as the row's second child).
 */
public class LanguageAdapter extends MyBaseAdapter<Language> {
    public LanguageAdapter(Context context, List<Language> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = View.inflate(getContext(), R.layout.item_language, null);
        Language item = getItem(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(item.getName());
        ((CheckBox) view.findViewById(R.id.cbChoose)).setChecked(item.isChoose());
        return view;
    }
}
