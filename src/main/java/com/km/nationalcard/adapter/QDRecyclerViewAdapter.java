/*
 * Shows group upgrade levels from one GroupUpgradeConfigPage. Position 15 uses a separate top
 * layout and every other position uses the regular item layout. getItemViewType chooses the layout
 * that createViewByType inflates. onBindViewHolder splits on the same index 15, sending lower rows
 * to setIcon and the rest to setTopView, so the two checks must change together. The config list
 * feeds the row count and per-row values, while the page's group and counters feed the progress
 * texts.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.GroupUpgradeConfig;
import com.km.nationalcard.bean.GroupUpgradeConfigPage;
import com.km.nationalcard.utils.Arith;

import java.math.BigDecimal;

public class QDRecyclerViewAdapter extends RecyclerView.Adapter<QDRecyclerViewAdapter.ViewHolder> {
    /**
     * The page is the only data source: its config list gives the row count and per-level values,
     * and its group data gives current progress.
     */
    private GroupUpgradeConfigPage page;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    public Context mContext;

    public QDRecyclerViewAdapter(Context context, GroupUpgradeConfigPage page1) {
        this.mContext = context;
        this.page = page1;
    }


    /**
     * The adapter itself is handed to each holder, although the holder also reaches page and
     * mContext directly as an inner class.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        /**为RecyclerView加载Item的布局文件，实际开发中的Item可能很复杂，那么我们可以利用加载布局的方法来加
         载Item的布局，即每个Item的布局看起来都是独立的，方法和Activity 中使用setContentView 一样。*/
        return new ViewHolder((createViewByType(viewGroup, i)), this);//把inflater填充后得到的View对象传入自定义的ViewHolder中
    }

    /**
     * Type 2 gives the top layout and type 1 the regular layout; getItemViewType produces only
     * these two values.
     */
    private View createViewByType(ViewGroup viewGroup, int viewType) {
        if (viewType == 2) {
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_top, viewGroup, false);
        } else if (viewType == 1) {
            return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item, viewGroup, false);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // Rows below index 15 are level rows filled by setIcon; higher indexes are filled as the
        // top row.
        if (i < 15) {
            GroupUpgradeConfig config = page.getConfig().get(i);
            viewHolder.setIcon(i);
        } else {
            viewHolder.setTopView(i);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the config list size, so the top row at index 15 appears only when the list
        // has at least 16 entries.
        return page.getConfig().size();
    }

    /**
     * The count argument is not stored; the method only triggers a full rebind, and the size is
     * still read from page.
     */
    public void setItemCount(int count) {
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 15 uses the top layout; every other position, including 0 to 14, uses the
        // regular one.
        if (position == 15) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 重写的ViewHolder，将子View与ViewHolder绑定在一起，把耗时的findViewById放在ViewHolder中，
     * 这样RecyclerView会将ViewHolder进行缓存，当需要显示新的数据时，不需要重新通过耗时的findViewById()
     * 方法来寻找控件
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvGroupCapacity, tvCloseToUp, tvCurrPeo, tvLevel, tvLevelUnit, tvLevelScale, tvPowerUp, tvJiedianPeo, tvCurrPower;
        private RelativeLayout rlLevel;
        private LinearLayout layCloseUp, layPowerUp, layJiedianPeo;
        private QDRecyclerViewAdapter mAdapter;
        private TextView tvTopGroupCapacity, tvTopLevelScale, tvTopCurrPeo, tvTopJiedianPeo, tvTopValue;

        /**
         * Looks up the views of both layouts; ids missing from the inflated layout leave their
         * field null.
         */
        public ViewHolder(View view, QDRecyclerViewAdapter adapter) {
            super(view);
            mAdapter = adapter;
            tvGroupCapacity = (TextView) view.findViewById(R.id.tvGroupCapacity);
            tvCloseToUp = (TextView) view.findViewById(R.id.tvCloseToUp);
            tvCurrPeo = (TextView) view.findViewById(R.id.tvCurrPeo);
            rlLevel = (RelativeLayout) view.findViewById(R.id.rlLevel);
            tvLevel = (TextView) view.findViewById(R.id.tvLevel);
            tvLevelUnit = (TextView) view.findViewById(R.id.tvLevelUnit);
            tvLevelScale = (TextView) view.findViewById(R.id.tvLevelScale);
            layCloseUp = (LinearLayout) view.findViewById(R.id.layCloseUp);
            layPowerUp = (LinearLayout) view.findViewById(R.id.layPowerUp);
            layJiedianPeo = (LinearLayout) view.findViewById(R.id.layJiedianPeo);
            tvPowerUp = (TextView) view.findViewById(R.id.tvPowerUp);
            tvCurrPower = (TextView) view.findViewById(R.id.tvCurrPower);
            tvJiedianPeo = (TextView) view.findViewById(R.id.tvJiedianPeo);

            tvTopValue = (TextView) view.findViewById(R.id.tvTopValue);
            // These look up the same ids as the regular fields, so in either layout the top and
            // regular fields point at the same widgets.
            tvTopGroupCapacity = (TextView) view.findViewById(R.id.tvGroupCapacity);
            tvTopLevelScale = (TextView) view.findViewById(R.id.tvLevelScale);
            tvTopJiedianPeo = (TextView) view.findViewById(R.id.tvJiedianPeo);
            tvTopCurrPeo = (TextView) view.findViewById(R.id.tvCurrPeo);
        }

        /**
         * Fills the top row from the config at this position. The target amount is a fixed number
         * rather than a config value; capacity gets a suffix text appended, and the member count
         * comes from page.getLevel14Num.
         */
        public void setTopView(int position) {
            GroupUpgradeConfig config = page.getConfig().get(position);
            tvTopValue.setText("￥" + Arith.numberFormat3(new BigDecimal(3600000)));//总动力目标
            tvTopGroupCapacity.setText(mContext.getResources().getString(R.string.group_capacity, config.getNum() + "  可无限扩容"));
            tvTopLevelScale.setText("社群奖励 X " + Arith.numberFormat6(config.getGroup_coefficient()));
            tvTopJiedianPeo.setText("" + config.getSuper_dynamic_nodes());
            tvTopCurrPeo.setText(mContext.getResources().getString(R.string.group_has_peo_count, "" + page.getLevel14Num()));
        }

        /**
         * First resets every field to the default level-row look, then the switch overrides per
         * position. Because holders are recycled, each visibility must be set on every bind or
         * values leak in from a previous row.
         */
        public void setIcon(int position) {
            GroupUpgradeConfig config = page.getConfig().get(position);
            // A null config leaves the row exactly as it was last bound.
            if (config != null) {
                /*不同的item显示不同的内容，所以上一个item有可能对其他item有影响，这个时候用setVisibility解决*/
                tvCurrPower.setVisibility(View.GONE);

                layCloseUp.setVisibility(View.VISIBLE);
                layPowerUp.setVisibility(View.GONE);
                layJiedianPeo.setVisibility(View.GONE);
                tvGroupCapacity.setText(mContext.getResources().getString(R.string.group_capacity, "" + config.getNum()));
                // INVISIBLE rather than GONE hides the scale text but keeps its space in the
                // layout; only positions 13 and 14 show it.
                tvLevelScale.setVisibility(View.INVISIBLE);//默认不显示
                tvLevelScale.setText("社群奖励 X " + Arith.numberFormat6(config.getGroup_coefficient()));
                tvCurrPeo.setVisibility(View.VISIBLE);
                // The member count defaults to "0", and positions 0 and the default branch
                // overwrite it with the recommend count.
                tvCurrPeo.setText(mContext.getResources().getString(R.string.group_has_peo_count, "0"));
                tvLevel.setText("" + config.getLevel());

                // Position 0 shows the icon_z badge, 13 and 14 show power thresholds instead of
                // the close-to-up count, and every other position shows the numeric level badge.
                switch (position) {
                    case 0:
                        rlLevel.setBackgroundResource(R.drawable.icon_z);
                        tvLevel.setVisibility(View.GONE);
                        tvLevelUnit.setVisibility(View.GONE);
                        tvCloseToUp.setText("" + config.getSpread_Num());
                        tvCurrPeo.setText(mContext.getResources().getString(R.string.group_has_peo_count, "" + page.getGroup().getRecommendNum()));
                        break;
                    case 13:
                        rlLevel.setBackgroundResource(R.drawable.img_jiedain);
                        tvLevel.setVisibility(View.GONE);
                        tvLevelUnit.setVisibility(View.GONE);

                        layCloseUp.setVisibility(View.GONE);
                        layPowerUp.setVisibility(View.VISIBLE);
                        layJiedianPeo.setVisibility(View.GONE);

                        // The current total power appears only when the group level plus one
                        // reaches 13. For example, level 12 gives 13 >= 13 and shows it, while
                        // level 11 gives 12 and keeps it hidden.
                        if (page.getGroup().getLevel() + 1 >= position) {
                            tvCurrPower.setVisibility(View.VISIBLE);
                            tvCurrPower.setText("目前总动力市值" + Arith.numberFormat3(page.getGroupCost()));
                        }

                        tvCurrPeo.setVisibility(View.GONE);
                        // Threshold shown as "≥" followed by the config's challenge total.
                        tvPowerUp.setText("≥" + config.getChallenge_total_motivation());
                        tvLevelScale.setVisibility(View.VISIBLE);
                        break;
                    case 14:
                        rlLevel.setBackgroundResource(R.drawable.img_chaojijiedain);
                        tvLevel.setVisibility(View.GONE);
                        tvLevelUnit.setVisibility(View.GONE);

                        layCloseUp.setVisibility(View.GONE);
                        // Position 14 shows both the power threshold and the required node count,
                        // and hides the member count.
                        tvCurrPeo.setVisibility(View.GONE);

                        layPowerUp.setVisibility(View.VISIBLE);
                        layJiedianPeo.setVisibility(View.VISIBLE);

                        tvPowerUp.setText("≥" + config.getChallenge_total_motivation());
                        tvJiedianPeo.setText("" + config.getDynamic_nodes());
                        tvLevelScale.setVisibility(View.VISIBLE);

                        break;
                    default:
                        // Ordinary levels show the level number over the img_five badge, together
                        // with the referral count from the page's group.
                        rlLevel.setBackgroundResource(R.drawable.img_five);
                        tvLevel.setVisibility(View.VISIBLE);
                        tvLevelUnit.setVisibility(View.VISIBLE);
                        tvCloseToUp.setText("" + config.getSpread_Num());
                        tvCurrPeo.setText(mContext.getResources().getString(R.string.group_has_peo_count, "" + page.getGroup().getRecommendNum()));
                        break;
                }
            }
        }
    }
}
