/*
 * Sends a pay request described by a ResponseHandler and routes the JSON reply by its "stat"
 * field. A success hands the parsed data to the ResultCallback, "request_unusual" opens a captcha
 * dialog, "mark_repeat" reports 4002, the "idcard_*" states show a real-name info dialog, and
 * anything else reports 3009. In the captcha loop, showCaptchaDialog loads an image through the
 * shared RequestSession, submit posts the input through that same session, and on "success" the
 * dialog closes and requestImpl sends the pay request again. Flags and the order type are kept in
 * fields, so every resend reuses the settings of the last request or requestWithFlags call.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.aga.anti.BBSFragment;
import cn.m4399.operate.aga.anti.InfoDialog;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.coupon.CouponNetwork;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.PayTips;
import cn.m4399.operate.pay.net.http.HttpRequester;
import cn.m4399.operate.pay.net.http.ImageResponseHandler;
import cn.m4399.operate.pay.net.http.JsonResponseHandler;
import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.pay.net.http.RequestSession;
import cn.m4399.operate.dialog.RealNameDialogs;
import cn.m4399.operate.dialog.RealNameVerifier;
import cn.m4399.operate.recharge.ui.widget.CaptchaDialog;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.HtmlFragment;
import cn.m4399.operate.ui.ProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * <p>
 * 发送支付请求，并处理验证码与实名制提示
 * </p>
 */
public class IdCardVerifier<Type> {
  /**
   * Supplies the request URL (getTag), the parameters and the parser, and receives the status and
   * code before resultCallback does.
   */
  private final ResponseHandler<Type> requestParams;
  private final ResultCallback<Type> resultCallback;

  /**
   * Passed to the progress dialog built in onStart.
   */
  private int orderType;
  /**
   * Bit set tested with FLAG_SILENT (no progress dialog) and FLAG_RETRY (do not reopen the
   * captcha). Only requestWithFlags sets it; request keeps the earlier value, which starts at 0.
   */
  private int flags;
  /**
   * Shared by refreshCaptcha and checkIdCode, so the captcha image and its check go through one
   * session.
   */
  private final RequestSession requester;
  /**
   * Created lazily and then reused, so later calls replace the listeners on the same dialog.
   */
  private CaptchaDialog captchaDialog;
  /**
   * Replaced on each "idcard_*" reply; the one on screen is dismissed first.
   */
  private InfoDialog antiDialog;

  private ProgressDialog loadingDialog;
  /**
   * The caller's dialog from requestWithFlags. It is dismissed when the captcha dialog is
   * cancelled.
   */
  private Dialog dialog;

  public static int FLAG_SILENT = 0x02;
  public static int FLAG_RETRY = 0x04;

  /**
   * Static, so it is shared by every instance and is the code reported on success; it stays 0
   * unless set elsewhere.
   */
  public static int successCode;
  private final Activity activity;

  public interface ResultCallback<Type> {
    /**
     * Whether the request is successful and the request result.
     *
     * @param status true if server responses as 'success', false otherwise.
     * @param code request result code.
     * @param msg the server message.
     * @param data instance of {@link Type}.
     */
    void onResult(boolean status, int code, String msg, Type data);
  }

  // requestParams就是网络请求的回调
  // resultCallback支付回调
  public IdCardVerifier(Activity topActivity, ResponseHandler<Type> requestParams, ResultCallback<Type> resultCallback) {
    this.activity = topActivity;
    this.requestParams = requestParams;
    this.resultCallback = resultCallback;
    this.requester = new RequestSession(); // http的请求
  }

  /**
   * The game id and device string are read once, before the real-name dialog shows. A successful
   * confirm on a live activity unlocks the coupon, closes the info dialog and finishes the
   * activity. A successful ID check unlocks and closes the dialog but leaves the activity open.
   */
  private void confirmAndRetry(final InfoDialog antiDialog) {
    final String forumId = SdkManager.getInstance().getListener().getGameId();
    final String antiUrl = SdkContext.getInstance().getDevice();
// 展示实名制弹框， 一个确认回调， 一个实名制验证成功的回调
    RealNameDialogs.showRealNameWithCallback(activity, new Callback<Void>() {
      @Override
      public void onResult(Result<Void> result) {
        if (result.isSuccess() && ActivityUtils.isAlive(activity)) {
          showCoupon(forumId, antiUrl);
          // release resources.
          antiDialog.dismiss();
          activity.finish();
        }
      }
    }, null, new Callback<RealNameVerifier.IdInfo>() {
      @Override
      public void onResult(Result<RealNameVerifier.IdInfo> result) {
        if (result.isSuccess()) {
          antiDialog.dismiss();
          showCoupon(forumId, antiUrl);
        }
      }
    });
  }

  /**
   * check the captcha code is valid at server.
   *
   * @param captchaCode the captcha code entered by the user.
   */
  private void checkIdCode(String captchaCode) {
    // The captcha goes into the same params object that getParams returns. A network failure or a
    // null body shows a toast, "success" resends the pay request, and any other stat resets the
    // captcha dialog.
    HttpRequester httpRequester = new HttpRequester();
    PayRequest payRequest = requestParams.getParams();
    payRequest.put("captcha", captchaCode);
    Logger.logDebugObject("checkIdCode params: " + payRequest);
    httpRequester.setSession(requester);
    httpRequester.post("https://pay.my.example/sdk_pay_notify.php?ac=checkcap", payRequest, new JsonResponseHandler() {
      @Override
      public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        showToast(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_id_fail_no_network")));
        Logger.logDebugObject("checkIdCode, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
      }

      @Override
      public void onJsonFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onJsonFailure(statusCode, headers, throwable, errorResponse);
        showToast(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_id_fail_no_network")));
        Logger.logDebugObject("checkIdCode, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
      }

      @Override
      public void onJsonSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onJsonSuccess(statusCode, headers, response);
        Logger.logDebugObject("checkIdCode, onSuccess: [ statusCode=" + statusCode + ", errorResponse=" + response + "]");
        if (response != null) {
          if (response.optString("stat").equals("success")) {
            onIdCheckPassed();
          } else {
            resetCaptcha();
          }
        } else {
          showToast(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_id_fail_no_network")));
        }
      }
    });
  }

  private void openPayUrl(String url, int pageType) {
    if (activity == null) {
      Logger.logError("WARNING: " + " error for context is null");
      return;
    }
    if (TextUtils.isEmpty(url)) {
      Logger.logError("WARNING: " + " error for url isEmpty");
      return;
    }

    // An order id is parsed only when an external app answers the router intent. For "...-12345"
    // it is 12345; for "abc-x" parsing fails, the trace is printed and 0 is sent.
    boolean isHasCenter = ActivityUtils.isIntentAvailable("com.m4399.gamecenter.action.ROUTER" ,"com.m4399.gamecenter");
    if (isHasCenter) {
      int orderId = 0;
      if (url.contains("-")) {
        String orderIdStr = url.substring(url.lastIndexOf("-") + 1);
        try {
          orderId = Integer.parseInt(orderIdStr);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      GameBoxLauncher router = new GameBoxLauncher();
      router.setupPost(orderId, pageType, "extra_pay_anti");

      router.launch(activity);
    } else {
      // 在论坛页面中打开链接
      HtmlFragment.Builder builder = HtmlFragment.newBuilder();
      builder.setFragmentClass(BBSFragment.class);

      //设置要显示的URL
      builder.setEntryUrl(url);

      //设置 HtmlFragment 的 topbar 显示
      builder.setNavigation(1);
      builder.showIn(activity, OperateActivity.class);
    }
  }

  private void showCoupon(String forumId, String antiUrl) {
    PayOrder order = PayOrder.getInstance();
    // Does nothing when there is no current order or the order has no coupon item.
    if (order == null || order.getCouponItem() == null) return;
    CouponNetwork.unlockCouponForState(order, 2, forumId, antiUrl);
  }

  // 处理服务端返回的请求结果
  private void onRequestSuccess(JSONObject response) {
    // A missing "stat" gives "", which matches no branch and ends in 3009.
    String state = response.optString("stat");
    if ("success".equals(state)) {
      // 请求成功的回调
      resultCallback.onResult(true, successCode, null, requestParams.parse(response));
    } else {
      // Joins msg and error_msg with no separator, and a null or missing key adds nothing: msg "A"
      // with a null error_msg gives "A".
      StringBuilder errorMessage = new StringBuilder();
      errorMessage.append(response.isNull("msg") ? "" : response.optString("msg", ""));
      errorMessage.append(response.isNull("error_msg") ? "" : response.optString("error_msg", ""));
// 服务端返回的请求是错误的
      Logger.logLongMessage("onRequestSuccess, but order error: " + errorMessage.toString());

      // A loop that runs once, so break jumps to the 3009 report below while return skips it.
      do { // Flow control manager.
        // If the server returns 'error', report the error and exit loop and set state as error.
        if ("error".equals(state)) {
          break;
        }
        // 1. If the server returns 'request_unusual', and this request don't contain the
        // captcha, open the captcha dialog to solve it, and exit the loop.
        if ("request_unusual".equals(state)) {
          // Without FLAG_RETRY this returns without notifying, and the caller hears nothing until
          // a resend after the captcha finishes. With FLAG_RETRY it falls through to 3009.
          if (!hasFlagRetry(flags)) {
            showCaptchaDialog();
            return;
          } else {
            break;
          }
        }

        // 2. If the server returns 'mark_repeat', just return the error and exit the loop then
        // notify the result.
        if ("mark_repeat".equals(state)) {
          notifyResult(false, 4002 /* 充值：订单号重复 */, errorMessage.toString());
          return;
        }


// response.optJSONObject("data")是实名制弹框的参数
        // 身份信息不足时显示实名制提示弹框
        if ("idcard_none".equals(state) || "idcard_less_8".equals(state) || "idcard_less_16".equals(state) || "idcard_less_18".equals(state)) {
          JSONObject object = response.optJSONObject("data");
          final PayTips payTips = new PayTips();
          payTips.parseFrom(object);

          if (antiDialog != null && antiDialog.isShowing()) {
            antiDialog.dismiss();
          }

          BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
          builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_aga_pay_dialog"));
          builder.setNegativeButton(Html.fromHtml(payTips.getButton1Content()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              showCoupon(SdkManager.getInstance().getListener().getGameId(), SdkContext.getInstance().getDevice());
              // Reads the antiDialog field when clicked, so it dismisses whichever dialog is
              // assigned at that moment.
              antiDialog.dismiss();
            }
          });
          // The positive button text is empty unless the tips report two buttons.
          builder.setPositiveButton(payTips.getButtonNum() == 2? payTips.getButton2Content() : "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              confirmAndRetry(antiDialog);
            }
          });

          antiDialog = new InfoDialog(activity, builder);
          antiDialog.setTitleText(errorMessage.toString());
          antiDialog.setSubtitleText(payTips.getTips());
          // The detail text stays empty when there is no detail URL, but the click listener is
          // still attached.
          String text = "";
          if (!TextUtils.isEmpty(payTips.getDetailUrl())) {
            text = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_provider_remain_time_check_detail"));
          }
          antiDialog.setDetailText(text);
          antiDialog.setDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // open the detail page.
              openPayUrl(payTips.getDetailUrl(), payTips.getForumsId());
            }
          });

          antiDialog.show();
          return;
        }
      } while (false);

      // Reached for "error", for "request_unusual" with FLAG_RETRY, and for any state not handled
      // above.
      notifyResult(false, 3009, errorMessage.toString());
    }
  }

  private void notifyResult(boolean result, int code, String data) {
    // The handler is told first; the callback then gets the message and null data.
    requestParams.onResult(result, code);
    resultCallback.onResult(result, code, data, null);
  }

  private void refreshCaptcha() {
    HttpRequester requester = new HttpRequester();
    requester.setSession(this.requester);
    // Only PNG and JPEG replies are accepted. decodeByteArray returns null for data it cannot
    // decode, and state 4 is set even then.
    final String[] requestFilter = new String[]{"image/png", "image/jpeg"};
    requester.get("https://pay.my.example/sdk_pay_notify.php?ac=captcha", new ImageResponseHandler(requestFilter) {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        Bitmap captchaImage = binaryData != null ? BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length) : null;
        // If no captcha dialog exists by the time the image arrives, the image is dropped.
        if (captchaDialog != null) {
          captchaDialog.setCaptchaImage(captchaImage);
          captchaDialog.setState(4);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        showToast(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_id_refresh_no_network")));
      }
    });
  }

  private void showToast(String message) {
    ToastUtil.show(SdkCore.getAppContext(), message, 2000);
  }

  private boolean hasFlagRetry(int flags) {
    // Tests one bit: flags 0x06 passes both this test and the silent test, and 0x02 passes only
    // the silent one.
    return (flags & FLAG_RETRY) == FLAG_RETRY;
  }

  private void resetCaptcha() {
    // Only checkIdCode calls this, and it runs from the dialog's submit listener, so captchaDialog
    // is already set.
    captchaDialog.setState(0);
  }

  private boolean hasFlagSilent(int flags) {
    return (flags & FLAG_SILENT) == FLAG_SILENT;
  }

  // 验证码校验通过后重新发送请求
  private void onIdCheckPassed() {
    captchaDialog.dismiss();
    // The resend keeps the same flags, so another "request_unusual" opens the captcha dialog
    // again.
    requestImpl();
  }

  /**
   * open captcha dialog.
   */
  private void showCaptchaDialog() {

    // activity is final and set in the constructor, so this is null only if the caller passed
    // null.
    if (activity == null) {
      return;
    }

    if (captchaDialog == null) {
      captchaDialog = new CaptchaDialog(activity);
    }

    captchaDialog.setRefreshListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        captchaDialog.clearInput();
        refreshCaptcha();
      }
    });

    captchaDialog.setSubmitListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // check the captcha code from server.
        checkIdCode(captchaDialog.getInput());
      }
    });

    // Cancelling closes the caller's dialog but reports no result.
    captchaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (IdCardVerifier.this.dialog != null) {
          IdCardVerifier.this.dialog.dismiss();
        }
      }
    });

    captchaDialog.show();

    // The image is fetched after the dialog shows, so the dialog is already visible while it
    // loads.
    refreshCaptcha(); // refresh the captcha image.
  }

  protected void requestImpl() {
    // This requester gets no session. The tag is the URL, and a text failure, a JSON failure or a
    // null body each report 3002.
    HttpRequester httpRequester = new HttpRequester();
    Logger.logDebugFormatted("requestImpl params: { %s; %s }", requestParams.getTag(), requestParams.getParams().toString());
    httpRequester.post(requestParams.getTag(), requestParams.getParams(), new JsonResponseHandler() {
      @Override
      public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        Logger.logDebugObject("requestImp, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
        notifyResult(false, 3002 /* 充值：网络请求 */, ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_no_network")));
      }

      @Override
      public void onJsonFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onJsonFailure(statusCode, headers, throwable, errorResponse);
        Logger.logDebugObject("requestImp, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
        notifyResult(false, 3002 /* 充值：网络请求 */, ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_no_network")));
      }

      @Override
      public void onJsonSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onJsonSuccess(statusCode, headers, response);
        Logger.logDebugObject("requestImp, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
        if (response != null) {
          onRequestSuccess(response);
        } else {
          notifyResult(false, 3002 /* 充值：网络请求 */, "");
        }
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // loadingDialog is not cleared here; the next onStart replaces it.
        if (!hasFlagSilent(flags) && loadingDialog != null) {
          loadingDialog.dismiss();
        }
      }

      @Override
      public void onStart() {
        super.onStart();
        if (!hasFlagSilent(flags) && activity != null) {
          loadingDialog = new ProgressDialog(activity, orderType);
          loadingDialog.show();
        }
      }
    });
  }

  /**
   * Keeps the flags and dialog from any earlier requestWithFlags call.
   */
  public void request(int orderType) {
    this.orderType = orderType;
    requestImpl();
  }

  public void requestWithFlags(int flags, int orderType, Dialog dialog) {
    this.orderType = orderType;
    this.flags = flags;
    this.dialog = dialog;
    requestImpl();
  }
}
