/*
 * A ListView with a pull-down header and a loading footer. The header is measured once and hidden
 * by a negative top padding equal to its height. onTouchEvent turns finger travel into that
 * padding and a header state, and the list's own scroll callback starts page loads at the bottom.
 * headerState and loadingMore are read by both paths, so a refresh and a page load never run
 * together. The caller must call onRefreshComplete to end either one.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.nationalcard.R;

/**
 * ListView that pages: pulling the top row down past the header's height and letting go refreshes
 * (the pull-down listener gets first = true), and coming to rest on the last row loads the next
 * page (the pull-up listener gets first = false) while setPullUpRefresh(true) says there is one.
 * Both stay busy until onRefreshComplete. Without listeners it is a plain list.
 *
 * The pull-down header is the list's first header view, so item positions handed to click
 * listeners count it; getItemAtPosition skips it.
 */
public class MyUseListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh(MyUseListView lv, boolean first);
    }

    /**
     * The header's states: hidden, pulled less than its height, pulled far enough to refresh on
     * release, and refreshing.
     */
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** A finger move of 2px pulls the header 1px. */
    private static final int RATIO = 2;

    private OnRefreshListener pullDownListener;
    private OnRefreshListener pullUpListener;
    private boolean pullUpEnabled = false;

    private LinearLayout header;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;
    private int headerState = DONE;

    /**
     * The inner row sits in a plain footer, so hiding only the row leaves the footer registered
     * but empty, taking no height.
     */
    private LinearLayout footerContent;
    /**
     * Set while a page load runs; it blocks another load and any pull-down until
     * onRefreshComplete.
     */
    private boolean loadingMore = false;

    /**
     * True once the current gesture has reached the list's top, from which point finger travel
     * counts as pulling.
     */
    private boolean tracking = false;
    private float startY;

    public MyUseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        header = buildRow(context);
        headerProgress = (ProgressBar) header.getChildAt(0);
        headerText = (TextView) header.getChildAt(1);
        headerText.setText(R.string.mulv_pull_down);
        // The header is measured unbounded before any layout to get its natural height. A padding
        // of minus that height pushes it fully above the top: measured 48px with padding -48 shows
        // nothing.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        // Added as not selectable, so taps on it give no item click, though it still takes
        // position 0.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent = buildRow(context);
        footerContent.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) footerContent.getChildAt(1)).setText(R.string.mulv_loading_more);
        footerContent.setVisibility(View.GONE);
        footer.addView(footerContent);
        addFooterView(footer, null, false);

        // The list listens to its own scrolling through super; a caller's setOnScrollListener
        // would replace this and stop page loads.
        super.setOnScrollListener(this);
    }

    /** A centred row of a small spinner and a line of text. */
    private LinearLayout buildRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        row.addView(progress);

        TextView text = new TextView(context);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.addView(text);
        return row;
    }

    public void setPullDownRefreshListener(OnRefreshListener listener) {
        pullDownListener = listener;
    }

    public void setPullUpRefreshListener(OnRefreshListener listener) {
        pullUpListener = listener;
    }

    /** Whether another page can be loaded from the bottom of the list. */
    public void setPullUpRefresh(boolean enable) {
        pullUpEnabled = enable;
    }

    public boolean getPullUpRefresh() {
        return pullUpEnabled;
    }

    /** Ends a refresh or a page load: the header folds away and the footer hides. */
    public void onRefreshComplete() {
        // Restores the hiding padding, so the header folds away whatever state it was in.
        setHeaderState(DONE, -headerHeight);
        loadingMore = false;
        footerContent.getChildAt(0).setVisibility(View.GONE);
        footerContent.setVisibility(View.GONE);
    }

    private void setHeaderState(int state, int topPadding) {
        headerState = state;
        header.setPadding(0, topPadding, 0, 0);
        headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case RELEASE:
                headerText.setText(R.string.mulv_release);
                break;
            case REFRESHING:
                headerText.setText(R.string.mulv_refreshing);
                break;
            default:
                headerText.setText(R.string.mulv_pull_down);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pulling works only with a pull-down listener and while nothing is busy; otherwise every
        // touch goes straight to ListView.
        if (pullDownListener != null && headerState != REFRESHING && !loadingMore) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Position 0 is the header, so tracking starts only when the list is at its
                    // very top.
                    tracking = getFirstVisiblePosition() == 0;
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began lower starts tracking on reaching the top and measures
                    // from there, so the header does not jump open.
                    if (!tracking && getFirstVisiblePosition() == 0) {
                        tracking = true;
                        startY = ev.getY();
                    }
                    if (tracking) {
                        // With headerHeight 48, a 60px move gives pulled 30, padding -18 and PULL;
                        // a 100px move gives pulled 50, padding 2 and RELEASE.
                        int pulled = (int) ((ev.getY() - startY) / RATIO);
                        if (pulled > 0) {
                            setHeaderState(pulled >= headerHeight ? RELEASE : PULL, pulled - headerHeight);
                            // Keeps the top pinned while the header grows, and returning true
                            // stops ListView from scrolling the same move.
                            setSelection(0);
                            return true;
                        } else if (headerState != DONE) {
                            setHeaderState(DONE, -headerHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (headerState == RELEASE) {
                        // Padding 0 shows the header at its natural height, with the spinner,
                        // until onRefreshComplete.
                        setHeaderState(REFRESHING, 0);
                        pullDownListener.onRefresh(this, true);
                        return true;
                    } else if (headerState == PULL) {
                        setHeaderState(DONE, -headerHeight);
                        // A short pull is passed on as a cancel, so ListView ends its gesture
                        // without taking the lift as a tap. The original action is then restored
                        // on the shared event.
                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean handled = super.onTouchEvent(ev);
                        ev.setAction(action);
                        return handled;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires only once the list has settled
        // with the footer row in view, the feature is on, and nothing is busy.
        if (scrollState == SCROLL_STATE_IDLE && pullUpEnabled && pullUpListener != null
                && !loadingMore && headerState != REFRESHING
                && getLastVisiblePosition() == getCount() - 1) {
            loadingMore = true;
            footerContent.setVisibility(View.VISIBLE);
            footerContent.getChildAt(0).setVisibility(View.VISIBLE);
            // first = false tells the listener this is a next-page load, not a refresh.
            pullUpListener.onRefresh(this, false);
        }
    }

    /**
     * Part of the scroll listener; only state changes are used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
