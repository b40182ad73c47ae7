/*
 * Callbacks for a view-based ad's load, failure, click and dismissal.
 */
package app.ad.listener;

import android.view.View;

public interface ViewAdListener {
    public void onLoaded();

    public void onFailed(String errorMsg);

    public void onViewClick(View view);

    public void onDismiss();
}
