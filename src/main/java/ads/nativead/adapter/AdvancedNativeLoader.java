/*
 * Loads one advanced native ad through a handler of type j and relays its events to a
 * BannerAdListener. load first records the listener and position. It stops with an error if the
 * class com.mbridge.msdk.out.MBNativeAdvancedHandler cannot be found; otherwise it folds the size
 * config into the width and height fields, builds the handler and calls b() on it. This object is
 * registered as the handler's callback of type q, so the callback methods below run afterwards.
 * The one that hands over the view first detaches adView from any parent, and click and show
 * events also go to StatReporter.
 */
package ads.nativead.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.mbridge.msdk.out.i;
import com.mbridge.msdk.out.j;
import com.mbridge.msdk.out.o;
import com.mbridge.msdk.out.q;

import org.json.JSONObject;

import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.BannerAdListener;
import ad.message.ErrorMessages;
import mob.union.ad.size.AdSizeConfig;
import union.sdk.common.util.ClassUtil;

/**
 * 高级Native广告
 */
public class AdvancedNativeLoader implements q, NativeAdLoader {

  /**
   * Default request width and height. They live in fields, so a later load with a null size config
   * reuses whatever an earlier load set.
   */
  private int width = 640;
  private int height = 320;
  private BannerAdListener listener;
  private ViewGroup adView;
  private j handler;
  private AdPosition adPosition;

  /**
   * Any exception thrown while building the handler or parsing the style JSON is printed and
   * swallowed, so load carries on with whatever handler value was reached.
   */
  private void createHandler(Activity activity, AdPosition adPosition) {
    try {
      handler = new j(activity, adPosition.placementId, adPosition.positionId);
      handler.a(width, height);
      handler.a(i.positive);
      handler.b(1);
      handler.a(3);
      // Style JSON: the title gets left padding 15, a yellow background, font size 15 and red
      // text, and mediaContent gets left padding 60. A parse error throws JSONException into the
      // catch below.
      String str = "{\"list\": [{\n" + "\"target\": \"title\",\n" + "\"values\": {\n" + "\"paddingLeft\": 15," + "\"backgroundColor\": \"yellow\",\n" + "                    \"fontSize\": 15,\n" + "                    \"color\": \"red\"\n" + "                  }\n" + "              },{\n" + "                  \"target\": \"mediaContent\",\n" + "\n" + "                  \"values\": {\n" + "                      \"paddingLeft\": 60\n" + "                  }\n" + "              }]\n" + "            }";
      JSONObject jsonObject = new JSONObject(str);

      handler.a(jsonObject);
      //获取广告view
      adView = handler.a();
      // 设置广告状态监听器
      handler.a(this);
    }  catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void applySize(Activity activity, AdSizeConfig adSizeConfig) {
    if (adSizeConfig == null) {
      return;
    }
    // Each sentinel is replaced by a fixed default: a config of -1 x 200 yields 640 x 200, and 300
    // x -2 yields 300 x 320.
    width = adSizeConfig.getWidth() == -1 ? 640 : adSizeConfig.getWidth();
    height = adSizeConfig.getHeight() == -2 ? 320 : adSizeConfig.getHeight();
  }

  @Override
  public void load(Activity activity, AdPosition adPosition, AdSizeConfig expressParams, BannerAdListener listener) {
    this.listener = listener;
    this.adPosition = adPosition;
    // Checking for the class by name lets an app without it get an onError message and return
    // before any handler is built.
    if (ClassUtil.isClassMissing("com.mbridge.msdk.out.MBNativeAdvancedHandler")) {
      if (listener != null) {
        listener.onError(ErrorMessages.loadFailedMessage("Native", ErrorMessages.classNotFoundMessage("com.mbridge.msdk.out.MBNativeAdvancedHandler")));
      }
      return;
    }
    applySize(activity, expressParams);
    createHandler(activity, adPosition);
    // On a first load whose handler constructor threw, the field is still null, so no request is
    // made and no callback follows.
    if (handler != null) {
      handler.b();
    }
  }

  /***************************************** 高级Native回调 ***********************************************/
  @Override
  public void a(o o) {
  }
  //广告加载失败
  @Override
  public void a(o o, String s) {
    // The handler's message string is wrapped by ErrorMessages.loadFailedMessage under the
    // "Native" label.
    if (listener != null) {
      listener.onError(ErrorMessages.loadFailedMessage("Native", s));
    }
  }
  //广告点击
  @Override
  public void b(o o) {
    // The click is reported to StatReporter only when a listener is present.
    if (listener != null) {
      listener.onClick();
      StatReporter.reportClick(adPosition, "4");
    }
  }
  //广告加载成功
  @Override
  public void c(o o) {
    // An Android view can have only one parent, so adView is removed from any earlier container
    // before the listener attaches it; adding it while still attached would throw
    // IllegalStateException.
    if (adView != null && adView.getParent() != null) {
      ((ViewGroup)adView.getParent() ).removeView(adView);
    }
    if (listener != null) {
      listener.onViewBound(adView);
      // handler.c() runs after onViewBound and only when a listener exists.
      handler.c();
    }
  }
  //广告展示
  @Override
  public void d(o o) {
    if (listener != null) {
      listener.onShow();
      StatReporter.reportShow(adPosition, "4");
    }
  }
  //广告关闭
  @Override
  public void e(o o) {
    if (listener != null) {
      listener.onClose();
    }
  }
}
