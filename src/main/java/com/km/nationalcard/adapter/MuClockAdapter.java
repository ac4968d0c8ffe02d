/*
 * Renders ExecutePowerSleepPlanThree plan records into item_mu_clock rows, each with a date line
 * and a result and amount line chosen by the record's state code. getView first resets colors and
 * the value view's visibility to defaults. A switch on getState then sets the texts and colors for
 * states 0, 3, 4, 5 and 6. Amounts go through Arith.numberFormat3, and dates go through DateUtil
 * with the pattern yyyy/MM/dd.
 */
package com.km.nationalcard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.ExecutePowerSleepPlanThree;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.DateUtil;

import java.math.BigDecimal;
import java.util.List;

public class MuClockAdapter extends MyBaseAdapter<ExecutePowerSleepPlanThree> {
    public MuClockAdapter(Context context, List<ExecutePowerSleepPlanThree> list) {
        super(context, list);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.item_mu_clock,null);
        }
        TextView tvDate=convertView.findViewById(R.id.tvDate);
        TextView tvResult=convertView.findViewById(R.id.tvResult);//开始早起计划，手动打卡成功
        TextView tvGet=convertView.findViewById(R.id.tvget);
        TextView tvValue=convertView.findViewById(R.id.tvValue);
        // Made visible on every bind because state 0 hides it, and a recycled row could otherwise
        // stay hidden.
        tvValue.setVisibility(View.VISIBLE);
        ExecutePowerSleepPlanThree data=getItem(position);

        // Otherwise progress is appended as executed/total days; for example, executeDay 3 and
        // totalDay 7 add " - 3/7" after the date.
        if(data.getTotalDay()==0&&CommUtil.isEmpty(data.getOrderNo())){//未执行的计划：无总天数，无订单号
            tvDate.setText(DateUtil.DateToString(data.getUpTime(),"yyyy/MM/dd"));
        }else{
            tvDate.setText(DateUtil.DateToString(data.getUpTime(),"yyyy/MM/dd")+" - "+data.getExecuteDay()+"/"+data.getTotalDay());
        }
        // These are the default colors; only state 0 (tvGet black) and state 5 (red result and
        // value) override them.
        tvResult.setTextColor(getContext().getResources().getColor(R.color.black));
        tvValue.setTextColor(getContext().getResources().getColor(R.color.color_666666));
        tvGet.setTextColor(getContext().getResources().getColor(R.color.color_666666));
        switch (data.getState()){
            case 0:
                tvResult.setText("开始早起计划");
                // Cost lock and cost are combined with Arith.add, and abs() on the result keeps
                // the invested figure non-negative.
                tvGet.setText("投入"+Arith.numberFormat3(Arith.add(data.getCostLock(),data.getCost()).abs())+"动力");
                tvGet.setTextColor(getContext().getResources().getColor(R.color.black));
                tvValue.setVisibility(View.GONE);
                break;
            case 3:
                tvResult.setText("终止早起计划");
                tvGet.setText("拿回本金+收益");
                tvValue.setText(Arith.numberFormat3(data.getCostLock())+"动力");
                break;
            case 4:
                tvResult.setText("打卡成功");
                tvGet.setText("拿回本金+收益");
                // Principal and net profit are formatted separately and joined with " + ", so the
                // row shows two numbers rather than one total.
                tvValue.setText(Arith.numberFormat3(data.getPrincipal())+" + "+Arith.numberFormat3(data.getNetProfit())+"动力");
                break;
            case 5:
                tvResult.setText("未打卡");
                tvResult.setTextColor(getContext().getResources().getColor(R.color.txt_red));
                tvGet.setText("未获得收益");
                tvValue.setText("0");
                tvValue.setTextColor(getContext().getResources().getColor(R.color.txt_red));
                break;
            case 6:
                tvResult.setText("早起挑战完成");
                tvGet.setText("累计打卡成功天数");
                // For a finished challenge, getExecuteDay is shown as the count of successful
                // check-in days.
                tvValue.setText(data.getExecuteDay()+"天");
                break;
        }
        return convertView;
    }
}
