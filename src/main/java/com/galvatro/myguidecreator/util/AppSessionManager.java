/*
 * Persists the logged-in User as one JSON string in a private SharedPreferences file and reads it
 * back, so a session survives process restarts. The constructor opens the file and one editor, and
 * every write reuses that editor.
 */
package com.galvatro.myguidecreator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvatro.myguidecreator.restapi.model.User;
import com.google.gson.Gson;

public class AppSessionManager {

    // Shared Preferences reference
    private SharedPreferences pref;

    // Editor reference for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context _context;

    // Shared pref mode
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "MyGuidePlayerSDK";

    private static final String KEY_USER = "user";

    // Constructor
    public AppSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Overwrites any earlier user under the same key. apply() queues the write, and the following
     * commit() writes synchronously, so the value is stored before this returns.
     */
    public void saveUser(User user) {
        String userJson = new Gson().toJson(user);
        editor.putString(KEY_USER, userJson);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns null when nothing has been saved or after clearSession(). Otherwise Gson rebuilds
     * the User, matching the key names that saveUser wrote.
     */
    public User getUser() {
        User user = null;
        String userJson = pref.getString(KEY_USER, null);
        if (userJson != null) {
            user = new Gson().fromJson(userJson, User.class);
        }
        return user;
    }

    /**
     * Removes every key in this preferences file, not only the user.
     */
    public void clearSession(){
        editor.clear();
        editor.apply();
        editor.commit();
    }
}
