package com.km.nationalcard.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * Local row of an IM user who has logged in on this device, one per user name and app key.
 */
@Table(name = "users", id = "_id")
public class UserEntry extends Model {

    @Column(name = "Username")
    private String username;

    @Column(name = "AppKey")
    private String appKey;

    public UserEntry() {
        super();
    }

    public UserEntry(String username, String appKey) {
        super();
        this.username = username;
        this.appKey = appKey;
    }

    /** The saved row of that user, or null when none was saved. */
    public static UserEntry getUser(String username, String appKey) {
        return new Select().from(UserEntry.class)
                .where("Username = ?", username)
                .where("AppKey = ?", appKey)
                .executeSingle();
    }
}
