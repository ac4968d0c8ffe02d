/*
 * Lists sleep-plan clock records, showing for each a date line and result, label and amount texts
 * chosen by the record's state. Colours and the visibility of the value text are reset on each
 * call before the state switch runs. This matters because a recycled convertView may still carry
 * the red or hidden styling of a row in another state. State 0 hides the value text entirely, and
 * state 5 paints the result and value red.
 */
package com.km.nationalcard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.ExecutePowerSleepPlanTwo;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.DateUtil;

import java.math.BigDecimal;
import java.util.List;

public class ScClockAdapter extends MyBaseAdapter<ExecutePowerSleepPlanTwo> {
    public ScClockAdapter(Context context, List<ExecutePowerSleepPlanTwo> datas) {
        super(context, datas);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_clock, null);
        }

        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvResult = view.findViewById(R.id.tvResult);
        TextView tvGet = view.findViewById(R.id.tvget);
        TextView tvValue = view.findViewById(R.id.tvValue);

        ExecutePowerSleepPlanTwo sleepPlanTwo = getItem(position);

        // A record with zero total days and no order number shows only its date. Any other record
        // appends progress as executeDay/totalDay, for example "2020/01/05 - 3/7".
        if (sleepPlanTwo.getTotalDay() == 0 && CommUtil.isEmpty(sleepPlanTwo.getOrderNo())) {
            tvDate.setText(DateUtil.DateToString(sleepPlanTwo.getUpTime(), "yyyy/MM/dd"));
        } else {
            tvDate.setText(DateUtil.DateToString(sleepPlanTwo.getUpTime(), "yyyy/MM/dd") + " - " + sleepPlanTwo.getExecuteDay() + "/" + sleepPlanTwo.getTotalDay());
        }
        // Default colours and visibility are restored here so the state branches only need to
        // change what differs.
        tvResult.setTextColor(getContext().getResources().getColor(R.color.black));
        tvValue.setTextColor(getContext().getResources().getColor(R.color.color_666666));
        tvGet.setTextColor(getContext().getResources().getColor(R.color.color_666666));
        tvValue.setVisibility(View.VISIBLE);

        switch (sleepPlanTwo.getState()) {
            case 0:
                tvResult.setText("开始睡眠计划");
                // The sum of locked and regular cost is shown as an absolute value, so a sum of
                // -100 displays as 100.
                tvGet.setText("投入" + Arith.numberFormat3(Arith.add(new BigDecimal[]{sleepPlanTwo.getCostLock(), sleepPlanTwo.getCost()}).abs()) + "动力");
                tvGet.setTextColor(getContext().getResources().getColor(R.color.black));
                tvValue.setVisibility(View.GONE);
                break;
            case 3:
                tvResult.setText("终止睡眠计划");
                tvGet.setText("拿回本金+收益");
                // The termination row shows only the locked amount as the returned value.
                tvValue.setText(Arith.numberFormat3(sleepPlanTwo.getCostLock()) + "动力");
                break;
            case 4:
                tvResult.setText("打卡成功");
                tvGet.setText("拿回本金+收益");
                // The success row shows principal and net profit as two separately formatted
                // numbers joined by " + ".
                tvValue.setText(Arith.numberFormat3(sleepPlanTwo.getPrincipal()) + " + " + Arith.numberFormat3(sleepPlanTwo.getNetProfit()) + "动力");
                break;
            case 5://未打卡
                tvResult.setText("未打卡");
                tvResult.setTextColor(getContext().getResources().getColor(R.color.txt_red));
                tvGet.setText("未获得收益");
                tvValue.setText("0");
                tvValue.setTextColor(getContext().getResources().getColor(R.color.txt_red));
                break;

            case 6:
                tvResult.setText("睡眠挑战完成");
                tvGet.setText("累计打卡成功天数");
                // The completion row reports the number of executed days instead of an amount.
                tvValue.setText(sleepPlanTwo.getExecuteDay() + "天");

                break;
        }
        return view;
    }
}
