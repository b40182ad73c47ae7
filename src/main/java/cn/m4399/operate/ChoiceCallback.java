package cn.m4399.operate;

import java.util.List;

/**
 * Asked to let the user pick one of the accounts bound to the phone number; the picked one is
 * dispatched (DialogInfo2.dispatch).
 */
public interface ChoiceCallback {
    /**
     * title heads the list; accounts are the choices.
     */
    void showChoices(String title, List<DialogInfo2> accounts);
}
