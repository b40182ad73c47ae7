package cn.m4399.ad.advert.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lib.ad.sdk.ResourceStrings;
import app.core.ContextUtils;
import app.core.OperationResult;

/**
 * The class implement the logic to open an existing app or open a mini game.
 */

class AppLauncher {
    /**
     * Open the specified app
     *
     * @param context     Android context
     * @param packageName The package name of this app
     * @return The result of this operation
     */
    OperationResult<Void> launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity, and that case is
        // reported as app-not-found.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                // The launch intent already names its component, so clearing the package does not
                // change which activity is started.
                intent.setPackage(null);
                // NEW_TASK lets a non-activity context start it. RESET_TASK_IF_NEEDED brings an
                // existing task of the app forward the way a launcher would.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return new OperationResult<>(3, false
                        , ResourceStrings.m4399ad_error_start_app);
            }
            return OperationResult.SUCCESS;
        }
        // Both failures use code 3 and differ only in their message.
        return new OperationResult<>(3
                , false, ResourceStrings.m4399ad_error_app_not_found);
    }

    /**
     * Launch a mini game.
     *
     * @param context Android context
     * @param gameId  The ID of this mini game.
     * @return The result of this operation
     */
    OperationResult<Void> openMiniGame(Context context, String gameId) {
        try {
            // The game id is inserted into the query as given, without encoding.
            Uri uri = Uri.parse(String.format("m4399://commonScheme?route=minigame&gameid=%s", gameId));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checked first so an unhandled scheme returns code 21 instead of throwing.
            if (ContextUtils.isIntentResolvable(intent)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                return OperationResult.SUCCESS;
            } else {
                return new OperationResult<>(21
                        , false
                        , ResourceStrings.m4399ad_error_intent_not_supported);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new OperationResult<>(3, false
                    , ResourceStrings.m4399ad_error_start_mini_game);
        }
    }
}
