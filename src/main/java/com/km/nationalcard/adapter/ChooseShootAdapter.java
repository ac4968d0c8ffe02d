package com.km.nationalcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.km.nationalcard.R;
import com.km.nationalcard.utils.CommUtil;

import java.util.ArrayList;

/**
 * Single-choice list of strings. The item equal to chooseItem is shown checked.
 */
public class ChooseShootAdapter extends RecyclerView.Adapter<ChooseShootAdapter.ViewHolder>{
    public Context mContext;
    private ArrayList<String> mList;
    private OnitemClickListener onItemClickListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private String chooseItem;
    public ChooseShootAdapter(Context context, ArrayList<String> list, String chooseItem) {
        mContext = context;
        mList = list;
        this.chooseItem=chooseItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(createViewByType(parent, viewType),this,viewType);
    }

    private View createViewByType(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_choose_shoot_item, parent, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The size argument is ignored; this only refreshes every row from mList.
     */
    public void setItemCount(int size){
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnitemClickListener onitemClickListener) {
        this.onItemClickListener=onitemClickListener;
    }

    /**
     * Each position is its own view type, so onCreateViewHolder receives the position as viewType.
     * A holder therefore only ever shows one position, which keeps the pos captured by its click
     * listener correct.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnitemClickListener{
        void onitemClick(String bean);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ChooseShootAdapter mAdapter;
        private CheckBox tvItemName;
        public ViewHolder(View view, ChooseShootAdapter adapter, int pos){
            super(view);
            mAdapter=adapter;
            tvItemName =view.findViewById(R.id.tvItemName);

            tvItemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setOnItemClickListener must have been called before the first click.
                    onItemClickListener.onitemClick(mList.get(pos));
                }
            });
        }

        public void setData(String bean){
            //显示前清除点击效果,防止错乱
            tvItemName.setChecked(false);
            tvItemName.setText(bean);
            // chooseItem is fixed at construction, so changing the selection means building a new
            // adapter.
            if(CommUtil.equals(bean,chooseItem)){
                tvItemName.setChecked(true);
            }
        }
    }
}
