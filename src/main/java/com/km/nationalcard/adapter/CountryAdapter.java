package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.nationalcard.R;

import java.util.List;

public class CountryAdapter extends MyBaseAdapter<String> {

    public CountryAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(getContext(), R.layout.item_country,null);
        }
        LinearLayout layItem=convertView.findViewById(R.id.layoutItem);
        TextView tvName=convertView.findViewById(R.id.tvName);
        TextView tvCode=convertView.findViewById(R.id.tvCode);

        String item=getItem(position);
        // Items are "name_code", e.g. "Name_86" shows "Name" and "86". An item without '_' throws
        // at array[1].
        String array[]=item.split("_");
        tvName.setText(array[0]);
        tvCode.setText(array[1]);

        return convertView;
    }
}
