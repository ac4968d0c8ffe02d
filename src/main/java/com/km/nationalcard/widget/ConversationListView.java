package com.km.nationalcard.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ConversationListAdapter;
import com.km.nationalcard.ui.activity.fragment.NationalcardConversationListFragment;

/**
 * The views of the messages tab (fragment_conv_list) for NationalcardConversationListFragment:
 * the title (with the total unread count), the contacts and search entries, the empty notice and
 * the list. The list has two header rows, the offline notice and the loading notice, so a row's
 * list position is its data index + 2.
 */
public class ConversationListView {
    private final View mRootView;
    private final Activity mContext;
    private TextView mTitle;
    private CharSequence mTitleText;
    private ListView mConvList;
    private View mNullConversation;
    private TextView mHeader;
    private TextView mLoadingHeader;

    public ConversationListView(View rootView, Activity context, NationalcardConversationListFragment fragment) {
        mRootView = rootView;
        mContext = context;
    }

    public void initModule() {
        mTitle = mRootView.findViewById(R.id.main_title_bar_title);
        mTitleText = mTitle.getText();
        mConvList = mRootView.findViewById(R.id.conv_list_view);
        mNullConversation = mRootView.findViewById(R.id.null_conversation);
        mHeader = header(R.string.network_disconnected_hint);
        mLoadingHeader = header(R.string.jmui_loading);
    }

    /** A header row whose text is hidden until shown (a hidden header keeps no height). */
    private TextView header(int text) {
        FrameLayout row = new FrameLayout(mContext);
        TextView tv = (TextView) mContext.getLayoutInflater().inflate(R.layout.item_conv_list_header, row, false);
        tv.setText(text);
        tv.setVisibility(View.GONE);
        row.addView(tv);
        mConvList.addHeaderView(row, null, false);
        return tv;
    }

    public void setListener(View.OnClickListener listener) {
        mTitle.setOnClickListener(listener);
        mRootView.findViewById(R.id.create_group_btn).setOnClickListener(listener);
        mRootView.findViewById(R.id.search_title).setOnClickListener(listener);
    }

    public void setItemListeners(AdapterView.OnItemClickListener listener) {
        mConvList.setOnItemClickListener(listener);
    }

    public void setConvListAdapter(ConversationListAdapter adapter) {
        mConvList.setAdapter(adapter);
    }

    /** The offline notice. */
    public void showHeaderView() {
        mHeader.setVisibility(View.VISIBLE);
    }

    public void dismissHeaderView() {
        mHeader.setVisibility(View.GONE);
    }

    public void showLoadingHeader() {
        mLoadingHeader.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingHeader() {
        mLoadingHeader.setVisibility(View.GONE);
    }

    /** Shows the empty notice when there is no conversation. */
    public void setNullConversation(boolean hasConversation) {
        mNullConversation.setVisibility(hasConversation ? View.GONE : View.VISIBLE);
    }

    /** The title with the total unread count, e.g. "消息(3)"; just "消息" at 0. */
    public void setUnReadMsg(final int count) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTitle.setText(count > 0 ? mTitleText + "(" + count + ")" : mTitleText);
            }
        });
    }
}
