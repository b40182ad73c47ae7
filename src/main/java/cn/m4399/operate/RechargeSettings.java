package cn.m4399.operate;

/**
 * The game's settings for recharges: its name and union, orientation, server and whether recharge
 * is enabled. Built once the game config is loaded.
 */
public class RechargeSettings {
    private static RechargeSettings instance = new RechargeSettings();
    private String gameName;
    private String gameUnion;
    private int orientation;
    private boolean enabled;
    private String serverId;

    public static RechargeSettings getInstance() {
        return instance;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameUnion() {
        return gameUnion;
    }

    public static class Builder {
        private final RechargeSettings settings = new RechargeSettings();

        public Builder setGameName(String gameName) {
            settings.gameName = gameName;
            return this;
        }

        public Builder setGameUnion(String gameUnion) {
            settings.gameUnion = gameUnion;
            return this;
        }

        public Builder setOrientation(int orientation) {
            settings.orientation = orientation;
            return this;
        }

        public Builder setEnableFlag(boolean enabled) {
            settings.enabled = enabled;
            return this;
        }

        public Builder setServerId(String serverId) {
            settings.serverId = serverId;
            return this;
        }

        /**
         * Makes the built settings the current ones.
         */
        public RechargeSettings build() {
            instance = settings;
            return settings;
        }
    }
}
