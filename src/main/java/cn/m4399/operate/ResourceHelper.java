/*
 * Resolves resources through the app context from SdkCore. Name lookups use getIdentifier in the
 * app's package and return 0 when the name is unknown.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ResourceHelper {

  public static int dpToPx(float dp) {
    // applyDimension scales by density, and the cast truncates: 1.3 dp at density 2.0 gives 2.6,
    // which becomes 2.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ResourceHelper.getResources().getDisplayMetrics());
  }

  public static int getColor(int id) {
    return ResourceHelper.getResources().getColor(id);
  }

  public static int getAnimId(String id) {
    return getResourceId(id, "anim");
  }

  private static int getResourceId(String id, String resType) {
    return getResources().getIdentifier(id, resType, getContext().getPackageName());
  }

  private static Context getContext() {
    return SdkCore.getAppContext();
  }

  public static String getFormattedString(int id, Object... obj) {
    return getContext().getString(id, obj);
  }

  public static int getArrayId(String id) {
    return getResourceId(id, "array");
  }

  public static Resources getResources() {
    return getContext().getResources();
  }

  public static Drawable getDrawable(int id) {
    return ResourceHelper.getResources().getDrawable(id);
  }

  public static int getScreenHeight() {
    // Reads the app resources' display metrics and returns pixels.
    DisplayMetrics dm = ResourceHelper.getResources().getDisplayMetrics();
    return dm.heightPixels;
  }

  public static int getColorId(String id) {
    return getResourceId(id, "color");
  }

  public static String getString(int stringId) {
    return getContext().getString(stringId);
  }

  public static int getScreenWidth() {
    DisplayMetrics dm = ResourceHelper.getResources().getDisplayMetrics();
    return dm.widthPixels;
  }

  public static int getDimenId(String id) {
    return getResourceId(id, "dimen");
  }

  public static int getDrawableId(String id) {
    return getResourceId(id, "drawable");
  }

  /**
   * An unknown name yields id 0, and getString(0) throws Resources.NotFoundException.
   */
  public static String getStringByName(String id) {
    return getContext().getString(getResourceId(id, "string"));
  }

  public static int getViewId(String id) {
    return getResourceId(id, "id");
  }

  public static int getLayoutId(String id) {
    return getResourceId(id, "layout");
  }

  public static int getRawId(String id) {
    return getResourceId(id, "raw");
  }

  public static int getStringId(String id) {
    return getResourceId(id, "string");
  }

  public static int getStyleId(String id) {
    return getResourceId(id, "style");
  }
}
