/*
 * Holds the four VIP personal strings and parses them from the fetch response. It also supplies
 * the checks the dialog uses (equality, emptiness and field validation), plus conversion between
 * the birthday string and date-picker parts.
 */
package cn.m4399.operate.extension.person;

import android.text.TextUtils;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.network.JsonModel;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class VipInfoModel implements JsonModel, Cloneable {
  /**
   * Fields start as empty strings, and fromJson keeps them non-null by turning missing keys into
   * empty strings.
   */
  String realName = "";
  String birthday = "";
  String qq = "";
  String phone = "";

  static boolean isSameInfo(VipInfoModel left, VipInfoModel right) {
    // Two missing instances count as the same
    if (left == null && right == null) {
      return true;
    }
    if (left == null || right == null) {
      return false;
    }

    // Compare one by one
    return TextUtils.equals(left.realName, right.realName) &&
            TextUtils.equals(left.birthday, right.birthday) &&
            TextUtils.equals(left.qq, right.qq) &&
            TextUtils.equals(left.phone, right.phone);
  }

  /**
   * Checks birthday, then qq, then phone, and returns the first failing message id; realName is
   * not checked. An empty phone has length 0 and so fails, while any 11-character phone passes.
   */
  int validate() {
    if (TextUtils.isEmpty(birthday)) {
      return ResourceHelper.getStringId("m4399_ope_vip_info_birthday_length_wrong");
    }
    if (TextUtils.isEmpty(qq)) {
      return ResourceHelper.getStringId("m4399_ope_vip_info_qq_length_wrong");
    }
    if (phone != null && phone.length() != 11) {
      return ResourceHelper.getStringId("m4399_ope_vip_info_phone_length_wrong");
    }
    return 0;
  }

  void setBirthday(int year, int month, int day) {
    // The month comes zero-based from the date picker, so (1990, 4, 7) becomes 1990-05-07.
    birthday = String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day);
  }

  @Override
  public void fromJson(JSONObject json) {
    realName = json.optString("personal_realname", "");
    birthday = json.optString("personal_birthday", "");
    qq = json.optString("personal_qq", "");
    phone = json.optString("personal_phone", "");
  }

  @Override
  public boolean isValid(int httpCode, JSONObject json) {
    // Only the HTTP status decides validity; the body is not inspected.
    return httpCode == 200;
  }

  VipInfoModel copy() {
    VipInfoModel model = null;
    try {
      // A shallow clone is enough because all fields are immutable Strings.
      model = (VipInfoModel) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return model;
  }

  boolean isEmpty() {
    return TextUtils.isEmpty(realName) && TextUtils.isEmpty(birthday) &&
            TextUtils.isEmpty(qq) && TextUtils.isEmpty(phone);
  }

  int[] birthdayParts() {
    if (TextUtils.isEmpty(birthday)) {
      Calendar now = Calendar.getInstance();
      return new int[]{
              now.get(Calendar.YEAR),
              now.get(Calendar.MONTH),
              now.get(Calendar.DAY_OF_MONTH)
      };
    }
    // Reverses setBirthday: 1990-05-07 gives {1990, 4, 7}, the zero-based month the picker
    // expects. An empty birthday yields today's date instead.
    String parts[] = birthday.split("-");
    return new int[]{
            Integer.parseInt(parts[0]),
            Integer.parseInt(parts[1]) - 1,
            Integer.parseInt(parts[2])
    };
  }

  @Override
  public String toString() {
    return "VipInfoModel{" +
            "realName='" + realName + '\'' +
            ", birthday='" + birthday + '\'' +
            ", qqAccount='" + qq + '\'' +
            ", phoneNo='" + phone + '\'' +
            '}';
  }
}
