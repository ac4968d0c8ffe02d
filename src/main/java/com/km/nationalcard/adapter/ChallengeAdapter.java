package com.km.nationalcard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.ExecutePowerSleepPlan;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.DateUtil;

import java.math.BigDecimal;
import java.util.List;

public class ChallengeAdapter extends MyBaseAdapter<ExecutePowerSleepPlan>{

    public ChallengeAdapter(Context context, List<ExecutePowerSleepPlan> list) {
        super(context, list);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(getContext(), R.layout.item_challenge,null);
        }
        TextView tvDate = convertView.findViewById(R.id.tvDate);
        TextView tvState = convertView.findViewById(R.id.tvResult);
        TextView tvGet = convertView.findViewById(R.id.tvget);
        TextView tvValue = convertView.findViewById(R.id.sleepCost);
        ExecutePowerSleepPlan info = getItem(position);
        // A plan with no day counts shows only the date; otherwise the progress is appended, e.g.
        // "2024/01/05 - 3/7".
        if(info.getTotalDay()==0&&info.getExecuteDay()==0){
            tvDate.setText(DateUtil.DateToString(info.getUpTime(),"yyyy/MM/dd"));
        }else {
            tvDate.setText(DateUtil.DateToString(info.getUpTime(), "yyyy/MM/dd") + " - " + info.getExecuteDay() + "/" + info.getTotalDay());
        }
        // A recycled row keeps the colours and visibility set by whatever state it showed last, so
        // every state starts from the same defaults before the switch changes them.
        tvState.setTextColor(getContext().getResources().getColor(R.color.blue_textColor));
        tvValue.setTextColor(getContext().getResources().getColor(R.color.white));
        tvGet.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        tvValue.setVisibility(View.VISIBLE);
        // Only states 1, 2, 4, 5, 6 and 7 set the texts; any other state leaves the texts from the
        // row this view showed before.
        switch (info.getState()) {
            case 5:
                tvState.setText(getContext().getResources().getString(R.string.sleep_state5));
                tvState.setTextColor(getContext().getResources().getColor(R.color.blue_textColor));
                // The amount shown is cost plus costLock, formatted by numberFormat3. The separate
                // value column is hidden for this state.
                tvGet.setText(getContext().getResources().getString(R.string.put_x_power, Arith.numberFormat3(Arith.add(new BigDecimal[]{info.getCost(), info.getCostLock()}))));
                tvGet.setTextColor(getContext().getResources().getColor(R.color.blue_textColor));
                tvValue.setVisibility(View.GONE);
                break;
            case 6:
                tvState.setText(getContext().getResources().getString(R.string.sleep_state2));
                tvState.setTextColor(getContext().getResources().getColor(R.color.blue_textColor));
                if(!CommUtil.isEmpty(info.getDisplayScale())) {
                    // split takes a regular expression, so the plus sign is escaped. The scale
                    // must contain a '+', or scale[1] throws.
                    String[] scale = info.getDisplayScale().split("\\+");
                    tvGet.setText("拿回本金"+scale[0]+"%+收益"+scale[1]+"%");
                } else {
                    tvGet.setText("拿回本金+收益");
                }
                tvValue.setText(Arith.numberFormat3(Arith.add(new BigDecimal[]{info.getCost(), info.getCostLock()})));
                break;
            case 1:
                tvState.setText(getContext().getResources().getString(R.string.sleep_state3));
                tvState.setTextColor(getContext().getResources().getColor(R.color.circle_red));
                tvGet.setText(getContext().getResources().getString(R.string.sleep_get3));
                tvValue.setText("0");
                tvValue.setTextColor(getContext().getResources().getColor(R.color.circle_red));
                break;
            case 2:
                tvState.setText(getContext().getResources().getString(R.string.sleep_state4));
                tvState.setTextColor(getContext().getResources().getColor(R.color.circle_red));
                tvGet.setText(getContext().getResources().getString(R.string.sleep_get3));
                tvValue.setText("0");
                tvValue.setTextColor(getContext().getResources().getColor(R.color.circle_red));
                break;
            case 4:
                // Shows the sleep duration followed by the actual sleep and wake times, e.g. "...
                // | 23:30~07:10".
                tvState.setText(getContext().getResources().getString(R.string.sleep_state1,info.getSleepDuration().toString())+" | "+ DateUtil.DateToString(info.getSleepTimeActual(), "HH:mm") + "~" + DateUtil.DateToString(info.getUpTimeActual(), "HH:mm"));
                tvState.setTextColor(getContext().getResources().getColor(R.color.text_gray));
                // The profit proportion follows in brackets and the profit goes in the value
                // column with a leading '+'.
                tvGet.setText(getContext().getResources().getString(R.string.sleep_get2)+"("+Arith.numberFormat2(info.getProfitProportion())+")");
                tvValue.setText("+"+Arith.numberFormat3(info.getProfit())+"动力");
                break;
            case 7:
                tvState.setText(getContext().getResources().getString(R.string.sleep_state7));
                tvState.setTextColor(getContext().getResources().getColor(R.color.blue_textColor));
                if(!CommUtil.isEmpty(info.getDisplayScale())) {
                    // A scale of "80+20" becomes "拿回本金80%+收益20%". With an empty scale tvGet is
                    // cleared for this state.
                    String[] scale = info.getDisplayScale().split("\\+");
                    tvGet.setText("拿回本金"+scale[0]+"%+收益"+scale[1]+"%");
                } else {
                    tvGet.setText("");
                }
                // Same cost plus costLock sum as state 5, with the unit appended.
                tvValue.setText(Arith.numberFormat3(Arith.add(new BigDecimal[]{info.getCost(), info.getCostLock()}))+"动力");
                break;
            default:
                break;
        }
        return convertView;
    }
}
