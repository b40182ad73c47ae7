/*
 * Keeps a comma-separated list of recently used accounts in the "history_accounts" preferences
 * file; addAccount puts the newest account first, and getAccounts returns the stored string, or ""
 * when nothing has been saved.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Prefs2;

class AccountHistory {
  private static final int MAX = 4;
  private static final String FILE_NAME = "history_accounts";
  //Holds well-formatted accounts: <account>,...
  private static final String KEY_ACCOUNTS = "accounts";

  static String getAccounts() {
    return Prefs2.of(FILE_NAME).get(KEY_ACCOUNTS, "");
  }

  static void addAccount(final String account) {
    Prefs2 preferences = Prefs2.of(FILE_NAME);
    String accounts = preferences.get(KEY_ACCOUNTS, "");
    if (accounts.isEmpty()) {
      // First account.
      preferences.putValue(KEY_ACCOUNTS, (Object) account);
      preferences.save();
    } else {
      // Already have accounts.
      String[] oldAccounts = accounts.split(",");
      StringBuilder acctBuilder = new StringBuilder(account);
      // Put the account first and keep at most MAX of the other accounts.
      for (int i = 0, n = 0, size = oldAccounts.length; i < size && n < MAX; i++) {
        if (!account.equals(oldAccounts[i])) {
          acctBuilder.append(",");
          acctBuilder.append(oldAccounts[i]);
          ++n;
        }
      }
      preferences.putValue(KEY_ACCOUNTS, (Object) acctBuilder.toString());
      preferences.save();
    }
  }
}
