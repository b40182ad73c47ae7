/*
 * On run, tells the close handler's closeCallback to dismiss with false. The null check means
 * nothing happens when no callback is set.
 */
package app.reward.video;

final class CloseCallbackRunnable implements Runnable {
    final /* synthetic */ RewardVideoController.CloseHandler closeHandler;

    CloseCallbackRunnable(RewardVideoController.CloseHandler closeHandler2) {
        this.closeHandler = closeHandler2;
    }

    @Override
    public final void run() {
        if (this.closeHandler.closeCallback != null) {
            this.closeHandler.closeCallback.dismiss(false);
        }
    }
}
