/*
 * Registers an action listener and tasks on the SDK's shared CountdownTimer, then starts it once
 * per process. The heartbeat task posts APP_HEARTBEAT to the action URL in the server config, and
 * the listener posts the name of each timer action the same way. When captcha is enabled and a
 * captcha config exists, another task periodically posts the logged-in user's state to the
 * abnormal-check endpoint. On code 105 it shows a kickoff dialog using fields from the response.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Reports heartbeats and actions to the server, and periodically checks the logged-in
 * user for an abnormal state.
 */
class HeartbeatManager {
    /**
     * Static, so a second HeartbeatManager instance adds nothing; it is never reset, so start
     * takes effect only once per process.
     */
    private static boolean started;

    private CountdownTimer.Task createHeartbeatTask(int interval) {
        return new CountdownTimer.Task(interval) {
            @Override
            public void onTick(boolean beAlone, long removed, long remaining, long interval) {
                // Only ticks with beAlone set count toward the heartbeat; other ticks leave the
                // accumulated time unchanged.
                if (beAlone) {
                    localInterval += interval;
                    if (localInterval >= intervalThreshold) {
                        // Subtracting instead of zeroing keeps the overshoot. With a threshold of
                        // 60 and ticks adding 25, the sums are 25, 50 and 75; the report fires at
                        // 75 and 15 carries over.
                        localInterval -= intervalThreshold;
                        reportAction("APP_HEARTBEAT");
                    }
                }
            }
        };
    }

    private CountdownTimer.ActionListener createActionListener() {
        return new CountdownTimer.ActionListener() {
            @Override
            public void onAction(CountdownTimer.Action action) {
                // The action constant's name is sent as the action string.
                reportAction(action.name());
            }
        };
    }

    private CountdownTimer.Task createAbnormalCheckTask(int interval) {
        return new CountdownTimer.Task(interval) {
            private void checkAbnormal(String state) {
                final RequestBuilder request = RequestBuilder.post();
                request.setUrl("https://m.4399api.com/openapiv2/oauth-abnormalCheck.html");
                request.addParam("device", getSdk().getDevice());
                request.addParam("state", state);

                request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(Result<JsonResponse> result) {
                        // Only code 105 leads to a dialog; every other code, including failures,
                        // is ignored.
                        if (result.getCode() == 105) {
                            JSONObject json = result.getData().getJson();
                            if (json != null) {
                                KickoffDialog.showKickoff(
                                        json.optString("content"),
                                        json.optString("btn_ok", ResourceHelper.getString(ResourceHelper.getStringId("m4399_action_confirm"))),
                                        // countdown_seconds: show 30s by default.
                                        json.optInt("time", 30));
                            }
                        }
                    }
                });
            }

            @Override
            public void onTick(boolean beAlone, long removed, long remaining, long interval) {
                // Unlike the heartbeat, this counts every tick whatever beAlone is.
                localInterval += interval;
                if (localInterval >= intervalThreshold) {
                    localInterval -= intervalThreshold;
                    UserModel user = getSdk().getUser();
                    // A logged-out user skips the request, but the threshold has already been
                    // subtracted, so the next check waits a full period.
                    if (user.isLoggedIn()) {
                        checkAbnormal(user.state);
                    }
                }
            }
        };
    }

    private static void reportAction(String action) {
        final RequestBuilder request = RequestBuilder.post();
        // The URL is read from the server config each time a report is sent.
        request.setUrl(SdkContext.getInstance().getServerConfig().getCommonConfig().actionUrl);
        request.addParam("action", action);
        request.addParam("device", SdkContext.getInstance().getDevice());

        // The response is discarded, so reports are fire-and-forget.
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
            }
        });
    }

    private SdkContext getSdk() {
        return SdkContext.getInstance();
    }

    void start() {
        if (!started) {
            started = true;
            AppConfig.OperateConfig config = getSdk().getOperateConfig();

            CountdownTimer timer = getSdk().getTimer();
            timer.addActionListener(createActionListener());
            timer.addTask(createHeartbeatTask(config.heartbeatInterval));

            // The abnormal check is added only with captcha on and a captcha config present;
            // every_time defaults to 600.
            if (config.captchaEnabled) {
                JSONObject cjson = getSdk().getServerConfig().getCommonConfig().captchaConfig;
                if (cjson != null) {
                    timer.addTask(createAbnormalCheckTask(cjson.optInt("every_time", 600)));
                }
            }

            // Started only after every task and the listener are added.
            timer.start();
        }
    }
}
