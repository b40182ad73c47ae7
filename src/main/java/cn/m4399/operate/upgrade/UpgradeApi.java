/*
 * Asks the upgrade endpoint whether a newer package exists, either blocking (fetchUpgradeInfo) or
 * queued (checkUpgrade). Both post the device and the installed version code. The blocking form
 * also posts the md5 of the installed apk and, on success, ties the model to the local apk and
 * prepares its download folder. Both copy the server's code and message into an UpgradeModel,
 * which is empty when the request failed. The queued form sends statuses other than 200 and 10501
 * through an error dialog whose retry button sends the same request again.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

class UpgradeApi {
    /**
     * Retry dismisses this dialog and runs checkUpgrade again with the same callback. Closing it
     * hands the failed result to the callback.
     */
    private void showCheckErrorDialog(final Result<UpgradeModel> result,
                                      final Callback<UpgradeModel> callback) {
        final Activity activity = SdkContext.getInstance().getActivity();
        final BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_upd_check_error"));
        builder.setNegativeButton(ResourceHelper.getStringId("m4399_action_close"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel, unlike dismiss, fires the OnCancelListener set below, and that listener
                // hands the failed result to the callback.
                dialog.cancel();
            }
        });
        builder.setPositiveButton(ResourceHelper.getStringId("m4399_action_retry"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss rather than cancel, so the cancel listener stays silent and the callback
                // hears only from the retried check, not from this failure as well.
                dialog.dismiss();
                checkUpgrade(callback);
            }
        });
        MessageDialog dialog = new MessageDialog(activity, builder, result.getMessage());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onResult(result);
            }
        });
        dialog.show();
    }

    /**
     * Check upgrade info sync.
     *
     * @param apk      the apk file
     * @param sourceMd5 the md5 of the apk
     * @param cache    the cache dir
     */
    static Result<UpgradeModel> fetchUpgradeInfo(final String apk, final String sourceMd5,
                                                 final String cache) {
        // Unlike checkUpgrade, this request also posts the md5 of the installed apk.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("device", SdkContext.getInstance().getDevice());
        parameters.put("versioncode", String.valueOf(ApkUtils.getVersionCode()));
        parameters.put("md5File", sourceMd5);

        final RequestBuilder builder = RequestBuilder.post();
        builder.setUrl("https://sdk-api.example/openapiv2/check-upgrade.html");
        builder.addParams(parameters);
        // The request runs on the calling thread, so the parsed result is ready on the next line.
        final Result<UpgradeModel> result = builder.execute(UpgradeModel.class);

        final UpgradeModel model;
        // A failed request still gets an empty model, so the returned Result always carries code
        // and message in its data.
        if (!result.isSuccess()) {
            model = new UpgradeModel();
        } else {
            model = result.getData();
            // Only a successful model is tied to the local apk and its md5, and prepareDownloadDir
            // then looks in the cache folder for a usable apk or patch and deletes stale files.
            model.setSourceDir(apk)
                    .setSourceMd5(sourceMd5)
                    .prepareDownloadDir(cache);
        }

        model.setCode(result.getCode())
                .setMessage(result.getMessage());
        return new Result<UpgradeModel>(result, model);
    }

    /**
     * Check upgrade info.
     *
     * @param callback the callback
     */
    void checkUpgrade(final Callback<UpgradeModel> callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("device", SdkContext.getInstance().getDevice());
        parameters.put("versioncode", String.valueOf(ApkUtils.getVersionCode()));

        final RequestBuilder builder = RequestBuilder.post();
        builder.setUrl("https://sdk-api.example/openapiv2/check-upgrade.html");
        builder.addParams(parameters);

        builder.enqueue(UpgradeModel.class, new Callback<UpgradeModel>() {
            @Override
            public void onResult(Result<UpgradeModel> result) {
                final int status = result.getCode();

                // 10501 and 200 reach the callback at once. Any other status shows the error
                // dialog first, and reaches the callback when that dialog is closed.
                if (status == 10501 ||
                        status == HttpURLConnection.HTTP_OK) {
                    // When the result is not a success, getData is not used and an empty model
                    // carries the code and message instead.
                    UpgradeModel model = result.isSuccess() ? result.getData()
                            : new UpgradeModel();
                    model.setCode(result.getCode())
                            .setMessage(result.getMessage());
                    callback.onResult(new Result<UpgradeModel>(result, model));
                    return;
                }

                // Check failed
                showCheckErrorDialog(result, callback);
            }
        });
    }

}
