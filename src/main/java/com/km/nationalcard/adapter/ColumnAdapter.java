package com.km.nationalcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.ColumnBean;
import com.km.nationalcard.utils.ComUtil;

import java.util.ArrayList;

/**
 * Grid or list of ColumnBean items. Each row opens its item through OnitemClickListener.
 */
public class ColumnAdapter extends RecyclerView.Adapter<ColumnAdapter.ViewHolder>{
    public Context mContext;
    private ArrayList<ColumnBean> mList;
    private OnitemClickListener onItemClickListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    public ColumnAdapter(Context context, ArrayList<ColumnBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(createViewByType(parent, viewType),this,viewType);
    }

    private View createViewByType(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_column_item, parent, false);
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
     * Each position gets its own view type, so viewType equals position in onCreateViewHolder. A
     * holder is bound to one position for good, which is what the listener's captured pos relies
     * on.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnitemClickListener{
        void onitemClick(ColumnBean bean);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ColumnAdapter mAdapter;
        private LinearLayout layItem;
        private ImageView ivHot,ivIcon;
        private TextView tvName,tvDesc;
        public ViewHolder(View view, ColumnAdapter adapter, int pos){
            super(view);
            mAdapter=adapter;
            layItem=view.findViewById(R.id.layItem);
            ivHot =view.findViewById(R.id.ivHot);
            ivIcon=view.findViewById(R.id.ivIcon);
            tvName=view.findViewById(R.id.tvName);
            tvDesc=view.findViewById(R.id.tvDesc);

            layItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setOnItemClickListener must have been called before any row is tapped.
                    onItemClickListener.onitemClick(mList.get(pos));
                }
            });
        }

        public void setData(ColumnBean bean){
            //显示前清除点击效果,防止错乱
            ivHot.setVisibility(View.INVISIBLE);
            // The hot badge is shown when getHot() is 0 and hidden for every other value.
            if (bean.getHot()==0) {
                ivHot.setVisibility(View.VISIBLE);
            }

            ComUtil.Companion.displayImage(ivIcon,bean.getPhoto());
            tvName.setText(bean.getTitle());
            tvDesc.setText(bean.getContent());
            // The enabled flag is reset on every bind because a holder keeps the state of its
            // previous data. Stats 1 disables the row, so it takes no clicks.
            layItem.setEnabled(true);
            if(bean.getStats()==1){
                layItem.setEnabled(false);
            }
        }
    }
}
