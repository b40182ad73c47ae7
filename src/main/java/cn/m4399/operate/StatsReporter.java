package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Sets up the pay reporter with game and server information.
 */
public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();
    private boolean loaded;
    private RechargeConfig reporter;

    /**
     * The callback object is created and dropped, so loaded stays false unless set elsewhere.
     */
    public StatsReporter() {
        // Listener is created but never registered
        new Callback<JSONObject>() {
            @Override
            public void onResult(Result<JSONObject> result) {
                loaded = result.isSuccess();
            }
        };
    }

    public static StatsReporter getInstance() {
        return instance;
    }

    /**
     * Creates the pay reporter and hands it the given configuration.
     *
     * @param record The pay configuration, may be null.
     */
    public void report(JSONObject record) {
        // Builds a new RechargeConfig on every call, replacing the previous one.
        SdkContext.getInstance();
        reporter = new RechargeConfig(SdkCore.getAppContext());

        SdkContext runner = SdkContext.getInstance();
        String serverId = runner.getUser().server;
        OpeConfig options = SdkManager.getInstance().getListener();

        RechargeSettings.Builder builder = new RechargeSettings.Builder();
        // This game name is overwritten two lines below by the operate config value.
        builder.setGameName(options.getGameKey());

        builder.setGameName(runner.getOperateConfig().gameName);
        builder.setGameUnion(runner.getOperateConfig().gameUnion);

        builder.setOrientation(options.getOrientation());
        // Passes the current value of loaded, which is false unless the callback above has run.
        builder.setEnableFlag(loaded);
        builder.setServerId(serverId);
        builder.build();

        // A null record leaves the new reporter without a config.
        if (null != record) {
            this.reporter.updateConfig(record);
        }
    }
}
