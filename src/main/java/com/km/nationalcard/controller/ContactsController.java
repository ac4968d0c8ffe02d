/*
 * Keeps its own sorted copy of the contacts in mList and gives the ContactsView an adapter of
 * display names built from that copy, so index i of the names and of mList is the same person.
 * refreshUser must run before taps and letter touches find anyone; until then mList is empty.
 * Sorting and the letter jump both go through letter and name, so the groups the user sees and the
 * jump targets agree.
 */
package com.km.nationalcard.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.UserInfo;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.ui.activity.SearchContactsActivity;
import com.km.nationalcard.ui.personal.GroupListAct;
import com.km.nationalcard.ui.personal.NewFriendListAct;
import com.km.nationalcard.ui.personal.PersonalInfoAct;
import com.km.nationalcard.utils.StringUtil;
import com.km.nationalcard.widget.ContactsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Drives a ContactsView: people sorted by the initial of their name's pinyin, a letter jumps to
 * the first person under it, a person opens their profile; the rows above open search, new
 * friends and my groups.
 */
public class ContactsController implements View.OnClickListener, AdapterView.OnItemClickListener, ContactsView.OnLetterTouchListener {
    private final ContactsView mView;
    private final Activity mContext;
    private final List<UserInfo> mList = new ArrayList<>();

    public ContactsController(ContactsView view, Activity context) {
        mView = view;
        mContext = context;
    }

    /**
     * Display name: the friend remark wins over the nickname, and a user with neither gets an
     * empty string rather than null, so the sort never compares a null.
     */
    private static String name(UserInfo u) {
        return u.getFriendRemark() != null ? u.getFriendRemark() : u.getNickname() != null ? u.getNickname() : "";
    }

    /**
     * Group letter: the first pinyin initial, upper-cased; an empty result or anything outside A
     * to Z becomes "#". Initials "ZS" give "Z", initials "8" give "#", and because '#' sorts
     * before 'A' that group comes first.
     */
    private static String letter(UserInfo u) {
        String head = StringUtil.getPinYinHeadChar(name(u)).toUpperCase();
        return head.isEmpty() || head.charAt(0) < 'A' || head.charAt(0) > 'Z' ? "#" : head.substring(0, 1);
    }

    public void refreshUser(List<UserInfo> list) {
        mList.clear();
        if (list != null) mList.addAll(list);
        // Sorted by group letter, then by display name in plain String order inside a group.
        Collections.sort(mList, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo a, UserInfo b) {
                int c = letter(a).compareTo(letter(b));
                return c != 0 ? c : name(a).compareTo(name(b));
            }
        });
        List<String> names = new ArrayList<>();
        for (UserInfo u : mList) names.add(name(u));
        mView.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_contact, R.id.name, names));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layNewFriend) mContext.startActivity(new Intent(mContext, NewFriendListAct.class));
        else if (v.getId() == R.id.tvMyGroups) mContext.startActivity(new Intent(mContext, GroupListAct.class));
        else if (v.getId() == R.id.tvSearchContacts) mContext.startActivity(new Intent(mContext, SearchContactsActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // mList.get(position) relies on the adapter rows being built from mList in the same order;
        // the whole contact goes to PersonalInfoAct in a Bundle under FLAG, itself put under the
        // FLAG extra.
        bundle.putSerializable(Constants.INSTANCE.getFLAG(), mList.get(position));
        mContext.startActivity(new Intent(mContext, PersonalInfoAct.class).putExtra(Constants.INSTANCE.getFLAG(), bundle));
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // Jumps to the first person of the touched group; a letter no one has leaves the list
        // where it is.
        for (int i = 0; i < mList.size(); i++) {
            if (letter(mList.get(i)).equals(letter)) {
                mView.getListView().setSelection(i);
                return;
            }
        }
    }
}
