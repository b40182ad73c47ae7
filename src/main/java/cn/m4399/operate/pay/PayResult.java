package cn.m4399.operate.pay;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import cn.m4399.operate.ResourceHelper;

/**
 * Recharge result contains code, message, type, tips.
 * 
 */
public class PayResult implements Parcelable {
	/**
	 * A message transient with {@link cn.m4399.operate.ResourceHelper}, UI
	 * thread can drawn it directly.
	 */
	private String message = "";
	/**
	 * A message transient with {@link cn.m4399.operate.ResourceHelper}, as a
	 * subtitle to offer more details.
	 */
	private String subtitle = "";
	/**
	 * A message transient with {@link cn.m4399.operate.ResourceHelper},
	 * indicates the result of order from server.
	 */
	private String tips = "";
	/**
	 * The result code of the recharge.
	 */
	private int code = -1;

	/**
	 * The type of the result.
	 */
	private int type = 68;

	/**
	 * Canceled by user
	 */
	public static final PayResult CANCELED_BY_USER = new PayResult(
			68,
			6001,
			ResourceHelper.getString(ResourceHelper
					.getStringId("m4399_rec_result_user_canclled")),
			null,
			ResourceHelper.getString(ResourceHelper
					.getStringId("m4399_rec_result_recharge_cancel")));

	/**
	 * Repeat mark exception
	 */
	public static final PayResult REPEAT_MARK = new PayResult(
			68,
			4002,
			ResourceHelper.getString(ResourceHelper
					.getStringId("m4399_rec_result_mark_repeat")),
			null,
			ResourceHelper.getString(
					ResourceHelper.getStringId("m4399_rec_sms_hint_prefix"))
					+ ResourceHelper
							.getString(ResourceHelper
									.getStringId("m4399_rec_result_mark_repeat_warmtips")));

	/**
	 * Map of message keys.
	 */
	public static final SparseIntArray MESSAGE_KEYS = new SparseIntArray();
	static {
		// Server result codes mapped to string resource ids; lookupMessage reads this table.
		MESSAGE_KEYS.put(3002,
				ResourceHelper
						.getStringId("m4399_rec_result_no_network"));
		MESSAGE_KEYS.put(3003,
				ResourceHelper
						.getStringId("m4399_rec_result_faile_fetch_online_date"));
		MESSAGE_KEYS.put(9000,
				ResourceHelper
						.getStringId("m4399_rec_result_success"));
		MESSAGE_KEYS.put(9001,
				ResourceHelper
						.getStringId("m4399_rec_result_on_process"));
		MESSAGE_KEYS.put(9002,
				ResourceHelper
						.getStringId("m4399_rec_result_order_submitted_tips"));
		MESSAGE_KEYS.put(4009,
				ResourceHelper
						.getStringId("m4399_rec_result_order_error"));
		MESSAGE_KEYS.put(4000,
				ResourceHelper
						.getStringId("m4399_rec_result_system_abnormal"));
		MESSAGE_KEYS.put(4001,
				ResourceHelper
						.getStringId("m4399_rec_result_error_data"));
		MESSAGE_KEYS.put(4002,
				ResourceHelper
						.getStringId("m4399_rec_result_mark_repeat"));
		MESSAGE_KEYS.put(6001,
				ResourceHelper
						.getStringId("m4399_rec_result_user_canclled"));
		MESSAGE_KEYS.put(6002,
				ResourceHelper
						.getStringId("m4399_rec_result_failed_pay"));
		MESSAGE_KEYS
				.put(7001,
						ResourceHelper
								.getStringId("m4399_rec_result_failed_pay_online"));
		MESSAGE_KEYS.put(7002,
				ResourceHelper
						.getStringId("m4399_rec_result_failed_exchange_youbi"));
		MESSAGE_KEYS.put(7003,
				ResourceHelper
						.getStringId("m4399_rec_result_miss_result"));
		MESSAGE_KEYS.put(7020,
				ResourceHelper
						.getStringId("m4399_rec_result_failed_unknown"));
	}

	/**
	 * Get a message by code.
	 *
	 * @param code the code that server responded.
	 * @return the text of code
	 */
	public static String lookupMessage(int code) {
		try {
			// An unmapped code makes SparseIntArray return 0. The fallback applies only if
			// ResourceHelper throws on that id.
			return ResourceHelper.getString(MESSAGE_KEYS.get(code));
		} catch (Exception e) {
			return ResourceHelper.getString(ResourceHelper
					.getStringId("m4399_rec_result_failed_unknown"));
		}
	}

	/**
	 * Instantiates a new result.
	 */
	public PayResult() {
	}

	/**
	 * Instantiates a new result.
	 *
	 * @param type
	 *            the type
	 * @param code
	 *            the code
	 * @param message
	 *            the message
	 * @param subtitle
	 *            the subtitle
	 * @param tips
	 *            the tips
	 */
	public PayResult(int type, int code, String message,
					 String subtitle, String tips) {
		// Fields are stored as given, so a null subtitle, as in the constants above, overrides the
		// "" default.
		this.type = type;
		this.code = code;
		this.message = message;
		this.subtitle = subtitle;
		this.tips = tips;
	}

	/**
	 * Instantiates a new result.
	 *
	 * @param in
	 *            Parcel
	 */
	public PayResult(Parcel in) {
		// Fields are read in the same order writeToParcel writes them; changing one side means
		// changing the other.
		type = in.readInt();
		code = in.readInt();
		message = in.readString();
		subtitle = in.readString();
		tips = in.readString();
	}

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Sets the tips.
	 *
	 * @param tips
	 *            the tips
	 */
	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * Gets the subtitle.
	 *
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get tips of the result, indicates the state of recharge.
	 *
	 * @return the tips
	 */
	public String getTips() {
		return tips;
	}

	/**
	 * Returns true if the result is been dealing.
	 *
	 * @return
	 *      is processing?
	 */
	public boolean isProcessing() {
		// 9001 and 9002 both count as pending, not finished.
		return code == 9001
				|| code == 9002;
	}

	/**
	 * Returns true if the result is successful.
	 *
	 * @return
	 *      is successful?
	 */
	public boolean isSuccess() {
		return code == 9000;
	}

	@Override
	public String toString() {
		return "Result: [" + code + ", " + message
				+ ", " + type + ", " + subtitle + ", " + tips + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor.
		dest.writeInt(type);
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeString(subtitle);
		dest.writeString(tips);
	}

	/**
	 * The creator to create PayResult from parcel
	 */
	public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
		public PayResult createFromParcel(Parcel in) {
			return new PayResult(in);
		}

		public PayResult[] newArray(int size) {
			return new PayResult[size];
		}
	};
}
