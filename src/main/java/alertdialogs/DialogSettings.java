/*
 * Wraps one private SharedPreferences file that holds two booleans, both false until set. Writes
 * use apply, so the new value is visible in memory at once and reaches disk in the background.
 */
package alertdialogs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored dialog state: whether the user has voted and whether they came back to the start menu.
 */
public class DialogSettings {

    private static final String PREFS_NAME = "dialog_settings";
    private static final String KEY_RETURN_START_MENU = "return_start_menu";
    private static final String KEY_USER_VOTE = "user_vote";

    private SharedPreferences preferences;

    public DialogSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setReturnStartMenu(boolean returnStartMenu) {
        preferences.edit().putBoolean(KEY_RETURN_START_MENU, returnStartMenu).apply();
    }

    public boolean isUserVote() {
        return preferences.getBoolean(KEY_USER_VOTE, false);
    }

    public void setUserVote(boolean userVote) {
        preferences.edit().putBoolean(KEY_USER_VOTE, userVote).apply();
    }
}
