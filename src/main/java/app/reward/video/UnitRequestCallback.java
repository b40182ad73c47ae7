package app.reward.video;

final class UnitRequestCallback extends UnitCallback {
    UnitRequestCallback(UnitRequestRunnable runnable) {
        super("request", runnable.placement);
    }
}
