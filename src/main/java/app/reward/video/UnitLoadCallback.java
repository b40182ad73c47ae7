package app.reward.video;

final class UnitLoadCallback extends UnitCallback {
    UnitLoadCallback(UnitLoadRunnable runnable) {
        super("load", runnable.placement);
    }
}
