/*
 * An accordion-style RecyclerView adapter that lists question/answer rows, where at most one row's
 * answer panel is expanded at a time. The expanded position is held in opened, with -1 meaning all
 * rows are collapsed. A click on a row header updates opened and asks the adapter to rebind the
 * affected rows. bindView then shows or hides the answer and swaps the arrow icon to match. The
 * two rotation animations live on the adapter and are attached to the icon on click. They exist
 * only after initAnimation1 and initAnimation2 have been called; before that, setAnimation
 * receives null.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.QABean;

import java.util.ArrayList;
import java.util.List;

public class QAAdapter extends RecyclerView.Adapter<QAAdapter.ViewHolder> {
    private Context context;
    /**
     * Position of the single expanded row, or -1 when none is open; every view holder reads and
     * writes this one field.
     */
    private int opened = -1;
    private List<QABean> lists;

    public QAAdapter(Context context) {
        this.context = context;
        // Starts empty so getItemCount returns 0 until setLists supplies data.
        lists = new ArrayList();
    }

    /**
     * Lazily builds the 0-to-180 degree flip used when a row opens; later calls reuse the existing
     * instance.
     */
    public void initAnimation1() {
        if (rotate == null) {
            // A pivot of 0.5/0.5 relative to self turns the icon around its own centre.
            rotate = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            rotate.setDuration(300);
        }
    }

    /**
     * Lazily builds the reverse 180-to-0 degree flip, used when the open row is clicked again.
     */
    public void initAnimation2() {
        if (rotate2 == null) {
            rotate2 = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            rotate2.setInterpolator(lin);
            rotate2.setDuration(300);
        }
    }

    /**
     * Both stay null until the matching init method runs.
     */
    RotateAnimation rotate;
    RotateAnimation rotate2;

    /**
     * Swaps in the new list and redraws every row; opened is not reset, so an expanded index stays
     * expanded on the new data.
     */
    public void setLists(List<QABean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.qa_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(position, lists.get(position));
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvQuestion, tvAnwser, tvQuestionIcon;
        private RelativeLayout msgRl;
        private LinearLayout msgLl;
        private View viewA;

        public ViewHolder(View itemView) {
            super(itemView);
            tvQuestion = (TextView) itemView.findViewById(R.id.tvTitle);
            tvQuestionIcon = (TextView) itemView.findViewById(R.id.tvQuestionIcon);
            tvAnwser = (TextView) itemView.findViewById(R.id.tvAnwser);
            msgRl = (RelativeLayout) itemView.findViewById(R.id.msg_rl);
            msgLl = (LinearLayout) itemView.findViewById(R.id.msg_ll);
            viewA = itemView.findViewById(R.id.viewA);
            msgRl.setOnClickListener(this);
        }

        void bindView(int position, QABean bean) {
            tvQuestion.setText(bean.getQuestion());
            tvAnwser.setText(Html.fromHtml(bean.getAnswer()));
            // Only the row equal to opened gets the visible answer and the up arrow. Every other
            // row is explicitly set back to GONE with the down arrow, because a recycled holder
            // may still show an earlier expanded state.
            if (position == opened) {
                msgLl.setVisibility(View.VISIBLE);
                viewA.setVisibility(View.VISIBLE);
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.up);
                // setCompoundDrawables draws nothing useful without bounds, so they are set to the
                // drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置显示的大小
                tvQuestionIcon.setCompoundDrawables(null, null, drawable, null);
            } else {
                msgLl.setVisibility(View.GONE);
                viewA.setVisibility(View.GONE);
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置显示的大小
                tvQuestionIcon.setCompoundDrawables(null, null, drawable, null);
            }
        }

        /**
         * Clicking the open row collapses it. Clicking any other row moves the expansion there and
         * rebinds both rows. For example, with opened=2, a click on row 5 rebinds rows 2 and 5.
         */
        @Override
        public void onClick(View v) {
            //跟之前打开的是同一个
            if (opened == getAdapterPosition()) {
                tvQuestionIcon.setAnimation(rotate2);
                opened = -1;
                notifyItemChanged(getAdapterPosition());
            } else {
                tvQuestionIcon.setAnimation(rotate);
                // The old index is saved before it is overwritten, so that row can be rebound in
                // its collapsed state.
                int oldOpened = opened;
                opened = getAdapterPosition();
                //刷新前面的 那个关闭
                notifyItemChanged(oldOpened);
                //刷新现在打开的
                notifyItemChanged(opened);
            }
        }
    }
}
