package app.config.request;

/**
 * Receives the outcome of a unit setting request.
 */
public interface SettingRequestCallback {
    /**
     * Success and failure differ only by which method is called; both pass one string.
     */
    void onSuccess(String str);

    void onFailure(String str);
}
