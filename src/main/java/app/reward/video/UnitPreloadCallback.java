package app.reward.video;

final class UnitPreloadCallback extends UnitCallback {
    UnitPreloadCallback(UnitPreloadRunnable runnable) {
        super("preload", runnable.placement);
    }
}
