package cn.m4399.operate;

/**
 * Whether a user has read the messages of the user centre, kept in the preferences; until then
 * the user centre and the floating ball show the unread mark.
 */
public class RedDotStore {
    /**
     * One key per user id; nothing here clears it, so a read mark stays.
     */
    private static final String KEY_READ = "KEY_RED_DOT_READ_";

    public boolean hasRead(String uid) {
        // Unread (false) until markRead is called for this uid.
        return Prefs2.getBoolean(KEY_READ + uid, false);
    }

    public void markRead(String uid) {
        Prefs2.putBoolean(KEY_READ + uid, true);
    }
}
