package cn.m4399.operate.pay;

import cn.m4399.operate.ResourceHelper;

import org.json.JSONObject;

/**
 * Recharge model.
 */
public class PayType {
	public String title = "";
	public String subtitle = "";
	/**
	 * The unit is resolved through ResourceHelper each time a PayType is built, so resources must
	 * be ready by then.
	 */
	public String unit = ResourceHelper.getString(ResourceHelper
			.getStringId("m4399_rec_unit_yuan"));
	public String displayName = "";
	public String shortName = "";
	public String fullName = "";
	public String sdkName;

	public int rank;
	public int payType;
	public double tipAmount;
	public String handMoney;
	public String allowMoney; // allowed amounts of the channel
	public String intro; // the introduction of channel.
	public String helpUrl; // the help url of the channel.
	public int finishTime; // the cost finish time of channel.
	public String unknownErr; // unknown error tile of channel.
	public int stat; // the current status of channel, 0 = normal, 1 = disabled
	public String shutdownText; // why it's disabled
	public String startTime; // start time
	public String endTime; // end time

	public PayType() {
		super();
	}

	/**
	 * Parse {@link cn.m4399.operate.pay.PayType Instance} from JSON
	 *
	 * @param js
	 * 		the contents
	 */
	public PayType(JSONObject js) {
		this();
		sdkName = js.optString("sdk_name");
		rank = js.optInt("sdk_rank");
		// A missing sdk_pay_type gives 0, and a missing sdk_finish_time gives 15.
		payType = js.optInt("sdk_pay_type", 0);
		tipAmount = js.optDouble("tip", 0);
		handMoney = js.optString("sdk_hand_money");
		allowMoney = js.optString("sdk_allow_money");
		// Literal "\n" sequences in the JSON text become real line breaks.
		intro = js.optString("intro").replace("\\n", "\n");
		helpUrl = js.optString("helpurl");
		finishTime = js.optInt("sdk_finish_time", 15);
		unknownErr = js.optString("sdk_unknow_err");
		stat = js.optInt("stat");
		// With no shutdown text, one is built from the title resource and the channel name.
		if (js.isNull("shutdown")) {
			shutdownText = ResourceHelper.getFormattedString(ResourceHelper
					.getStringId("m4399_rec_mt_title"), js.optString("name"));
		} else {
			shutdownText = js.optString("shutdown");
		}

		// A start or end time that is absent or null stays null, and
		// PayChannel.isUnderMaintenance treats null as unset.
		if (!js.isNull("starttime")) {
			startTime = js.optString("starttime");
		}
		if (!js.isNull("endtime")) {
			endTime = js.optString("endtime");
		}

		// All three names are the sdk name plus a suffix; a missing sdk_name gives "" before the
		// suffix.
		displayName = sdkName + ResourceHelper.getString(ResourceHelper
				.getStringId("m4399_rec_ins_suffix"));
		shortName = displayName;
		fullName = displayName;
	}

	@Override
	public String toString() {
		return "PayType: [" + title + ", " + subtitle + ", "
				+ unit + ", " + displayName + ", " + shortName
				+ ", " + fullName + ", " + sdkName + ", "
				+ rank + ", " + payType + ", " + tipAmount
				+ ", " + handMoney + ", " + allowMoney + ", "
				+ intro + ", " + helpUrl + ", " + finishTime
				+ ", " + unknownErr + ", " + stat + ", "
				+ shutdownText + ", " + startTime + ", "
				+ endTime + ", ]";
	}
}
