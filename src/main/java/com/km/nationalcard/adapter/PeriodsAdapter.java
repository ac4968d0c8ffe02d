/*
 * Shows Periods as challenge-record rows, each with one label naming the challenge kind and the
 * period number. The kind comes from the type given at construction: 0 for the early-rising
 * challenge and 1 for the nap challenge.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.Periods;

import java.util.List;

public class PeriodsAdapter extends MyBaseAdapter<Periods> {
    private int type=0;
    public PeriodsAdapter(Context context, List<Periods> list,int type) {
        super(context, list);
        this.type=type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.layout_challenge_record_item,null);
        }
        TextView tvPeriods=convertView.findViewById(R.id.tvPeroids);
        Periods periods=getItem(position);

        // For example, getPeriods 12 with type 0 shows 早起挑战第12期.
        if(type==0){
            tvPeriods.setText("早起挑战第"+periods.getPeriods()+"期");
        }else if(type==1){
            tvPeriods.setText("午睡挑战第"+periods.getPeriods()+"期");
        }

        return convertView;
    }
}
