/*
 * Searches my friend list in memory as a keyword is typed, and opens a friend's profile when a
 * result is tapped. onCreate asks for the whole friend list once. onRequestSuccess appends the
 * reply to friends and reruns the search with the current text. show refilters friends on every
 * text change and rebuilds found and the list adapter together, so row positions match entries in
 * found.
 */
package com.km.nationalcard.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hy.frame.bean.ResultInfo;
import com.hy.http.IMyHttpListener;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.Friend;
import com.km.nationalcard.bean.UserInfo;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.ui.personal.PersonalInfoAct;

import java.util.ArrayList;
import java.util.List;

/** Finds my friends by name or remark as the keyword is typed; a result opens the profile. */
public class SearchContactsActivity extends Activity implements IMyHttpListener {
    /**
     * The full list as received. Only onRequestSuccess adds to it.
     */
    private final List<Friend> friends = new ArrayList<>();
    /**
     * The current matches, in the same order as the rows shown.
     */
    private final List<Friend> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);
        ((EditText) findViewById(R.id.etKeyword)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString().trim());
            }
        });
        ((ListView) findViewById(R.id.lvResult)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend f = found.get(position);
                UserInfo user = new UserInfo();
                user.setJpushName(f.getJpushName());
                user.setNickname(f.getNickname());
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.INSTANCE.getFLAG(), user);
                startActivity(new Intent(SearchContactsActivity.this, PersonalInfoAct.class).putExtra(Constants.INSTANCE.getFLAG(), bundle));
            }
        });
        // The reply arrives in onRequestSuccess on this activity. onRequestError does nothing, so
        // after a failed request every search finds no one.
        new InterfaceHttp(new MyHttpClient(this, this, getString(R.string.API_FRIENDLIST))).friendList("", false);
    }

    private void show(String keyword) {
        found.clear();
        List<String> names = new ArrayList<>();
        for (Friend f : friends) {
            // When a remark is set, it replaces the nickname for both matching and display. A
            // friend with remark "Max" and nickname "Maxine" matches "Ma" but not "ine".
            String name = f.getFriendRemark() != null ? f.getFriendRemark() : f.getNickname();
            // An empty keyword matches nothing, so clearing the field empties the list. Matching
            // with contains is case-sensitive.
            if (!keyword.isEmpty() && name != null && name.contains(keyword)) {
                found.add(f);
                names.add(name);
            }
        }
        ((ListView) findViewById(R.id.lvResult)).setAdapter(new ArrayAdapter<>(this, R.layout.item_contact, R.id.name, names));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(ResultInfo result) {
        if (result.getObj() != null) friends.addAll((List<Friend>) result.getObj());
        // Rerunning the search covers any text typed before the list arrived.
        show(((EditText) findViewById(R.id.etKeyword)).getText().toString().trim());
    }

    @Override
    public void onRequestError(ResultInfo result) {
    }
}
