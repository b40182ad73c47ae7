/*
 * Serializable user record whose shown name switches between the account name and the guest name
 * by the SDK debug option.
 */
package cn.m4399.operate;

import java.io.Serializable;

public final class UserInfo implements Serializable {
    private final String guestName;
    private final String userId;
    private final String nickname;

    private String accountName;

    private final String avatarUrl;

    /**
     * accountName stays null here, so in debug mode getDisplayName returns null and toString
     * prints it as null.
     */
    public UserInfo() {
        this.guestName = "";
        this.userId = "";
        this.nickname = "";
        this.avatarUrl = "";
    }

    public UserInfo(String name, String accountName, String userId, String nickname, String avatarUrl,
                    boolean hasPhone, int age, int gender, boolean realName, int popularity, boolean hasPartner) {
        this.guestName = name;
        this.accountName = accountName;
        this.userId = userId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    /**
     * @return the account name when the SDK config is in debug mode, otherwise the guest name.
     */
    public String getDisplayName() {
        if (SdkCore.getOptions().debugMode) {
            return accountName;
        }
        return guestName;
    }

    @Override
    public String toString() {
        // Uses the same debug-dependent name, so the printed name changes with the debug option.
        return "User: [" + getDisplayName() + "," + userId + ", " + nickname + ", " + avatarUrl + "]";
    }
}
