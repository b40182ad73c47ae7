package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.pay.ExchangeRate;

/**
 * The game's settings for recharges: its name and union, orientation, server and whether recharge
 * is enabled. Built once the game config is loaded.
 */
public class RechargeSettings {
    /**
     * Replaced by Builder.build, so a reference kept from an earlier getInstance can go stale.
     */
    private static RechargeSettings instance = new RechargeSettings();
    private String gameName;
    private String gameUnion;
    private int orientation;
    private boolean enabled;
    private String serverId;
    private boolean supportExcess;
    /**
     * Rate 1 with no unit until load reads the pay config.
     */
    private ExchangeRate exchangeRate = new ExchangeRate(1, "");
    private OrderNotifier.OrderInfo order;

    public static RechargeSettings getInstance() {
        return instance;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameUnion() {
        return gameUnion;
    }

    /**
     * @return false until the game config has built the settings, e.g. in a revived process.
     */
    public boolean hasSettings() {
        // Only the Builder sets gameUnion, so the default instance reports no settings.
        return gameUnion != null;
    }

    /**
     * Whether an amount over the game's order may be paid.
     */
    public boolean isSupportExcess() {
        return supportExcess;
    }

    public ExchangeRate getExchangeRate() {
        return exchangeRate;
    }

    /**
     * Keeps the order the host submitted (OrderNotifier).
     */
    public void setSettings(OrderNotifier.OrderInfo order) {
        this.order = order;
    }

    /**
     * Reads the recharge part of the game's pay config.
     */
    public void load(JSONObject payConfig) {
        // Only the value 1 allows excess amounts.
        supportExcess = payConfig.optInt("support_excess") == 1;
        // The values live on this instance only; a later build() swaps in a new instance with rate
        // 1 and no excess, so load must follow build.
        exchangeRate = new ExchangeRate(payConfig.optInt("exchange_rate", 1), payConfig.optString("exchange_unit"));
    }

    public static class Builder {
        /**
         * A new instance with default values; nothing is copied over from the current settings.
         */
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
