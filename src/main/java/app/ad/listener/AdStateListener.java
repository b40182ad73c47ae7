/*
 * Reports an ad opening, or its failure with an error message.
 */
package app.ad.listener;

public interface AdStateListener {

    void onOpen();

    void onFail(String errMessage);
}
