/*
 * Inflates view_contacts into a vertical layout and reaches its children by id: the search,
 * new-friend and groups entries share one click listener, and the contact list gets its adapter
 * and item listener. initModule fills the letter bar with one TextView per letter, each taking an
 * equal share of the bar's height. setSideBarTouchListener only covers the letters the bar holds
 * when it is called, so it has to run after initModule.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.km.nationalcard.R;

/**
 * The contacts page: search, new friends (with the count of unseen requests), my groups, and a list
 * of people with a bar of initial letters beside it.
 */
public class ContactsView extends LinearLayout {
    /**
     * The bar's letters in order, A to Z and then "#"; each character becomes one row, and its
     * text is what the letter listener receives.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    public ContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_contacts, this);
    }

    /** Sizes the letter bar for the screen (ratio to a 720 x 1280 design). */
    public void initModule(float ratio, float density) {
        LinearLayout bar = findViewById(R.id.layLetters);
        // Each call appends a full set of rows to the bar, after any already in it.
        for (int i = 0; i < LETTERS.length(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(String.valueOf(LETTERS.charAt(i)));
            tv.setGravity(Gravity.CENTER);
            // The size in sp is 10 scaled by ratio, but never below 10: a ratio of 0.75 gives 10,
            // and a ratio of 1.5 gives 15.
            tv.setTextSize(10 * Math.max(1f, ratio));
            // Height 0 with weight 1 splits the bar's height evenly, so each of the 27 rows gets
            // 1/27 of it.
            bar.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /** For lists that are not my contacts. */
    public void hideNewFriendAndSearch() {
        findViewById(R.id.tvSearchContacts).setVisibility(GONE);
        findViewById(R.id.layNewFriend).setVisibility(GONE);
        findViewById(R.id.tvMyGroups).setVisibility(GONE);
    }

    /**
     * The listener goes to the three entry views, not to this layout, so the view it receives is
     * the tapped entry.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.tvSearchContacts).setOnClickListener(l);
        findViewById(R.id.layNewFriend).setOnClickListener(l);
        findViewById(R.id.tvMyGroups).setOnClickListener(l);
    }

    public void setListener(AdapterView.OnItemClickListener l) {
        getListView().setOnItemClickListener(l);
    }

    /**
     * Works on taps, not drags: a tap on a letter passes that letter's text, e.g. "#", to the
     * listener.
     */
    public void setSideBarTouchListener(final OnLetterTouchListener l) {
        LinearLayout bar = findViewById(R.id.layLetters);
        for (int i = 0; i < bar.getChildCount(); i++) {
            final TextView tv = (TextView) bar.getChildAt(i);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onTouchingLetterChanged(tv.getText().toString());
                }
            });
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public ListView getListView() {
        return findViewById(R.id.lvContacts);
    }

    public void setNewFriendNum(int num) {
        TextView tv = findViewById(R.id.tvNewFriendNum);
        tv.setText(String.valueOf(num));
        // The badge is hidden at 0 or below, although its text is still set: 3 shows "3", and 0
        // hides it.
        tv.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    public interface OnLetterTouchListener {
        void onTouchingLetterChanged(String letter);
    }
}
