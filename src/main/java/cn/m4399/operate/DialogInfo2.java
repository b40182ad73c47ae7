/*
 * Holds a dialog's title, message and action, and hands itself to ClientInfo's shared instance
 * when dispatch is called.
 */
package cn.m4399.operate;

/**
 * Dialog show information: title, message and action.
 */
public class DialogInfo2 {

    private final String title;
    private final String message;
    private final String action;

    public DialogInfo2(String template, String title, String message, String forced, String action) {
        this.title = title;
        this.message = message;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each call posts this same instance again.
     */
    public void dispatch() {
        ClientInfo.getInstance().post(this);
    }

    public String getTitle() {
        return title;
    }
}
