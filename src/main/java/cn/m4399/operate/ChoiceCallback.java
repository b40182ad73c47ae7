package cn.m4399.operate;

import java.util.List;

/**
 * Shows the accounts a phone number stands for; the chosen one is dispatched (DialogInfo2.dispatch)
 * to log in.
 */
public interface ChoiceCallback {
    void showChoices(String title, List<DialogInfo2> accounts);
}
