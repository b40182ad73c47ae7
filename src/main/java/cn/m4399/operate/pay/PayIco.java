package cn.m4399.operate.pay;

import cn.m4399.operate.CardTypeIds;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.pay.util.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * One payment icon on the choose-payment screen. It can stand for several channel ids that share
 * the icon, merged through mergeSdk.
 */
public class PayIco {

	/**
	 * The display order of PayIco in choose payment
	 */
	private int index;

	/**
	 * The optimized channel id of sdks with a same ico.
	 */
	private final int sdkId;

	/**
	 * SDK name
	 */
	public String sdkName;

	public int rank;

	public boolean enabled;

	public Set<Integer> sdkIds;

	/**
	 * Discount of payment type.
	 */
	public String discount = "0";

	public String handMoney;
	public String allowMoney;
	public String icoUrl;
	public String icoName;
	public String shutdownText;
	public String startTime;
	public String endTime;

	/**
	 * Introduction of this payment
	 */
	private String introduction;
	/**
	 * special flag for some card type can not use coupons
	 */
	private boolean inWhitelist;

	/**
	 * This constructor leaves sdkIds null, so mergeSdk, isAllDisabled and toString throw on an
	 * instance built this way.
	 */
	public PayIco(int sdkId, String sdkName) {
		this.sdkId = sdkId;
		this.sdkName = sdkName;
	}

	/**
	 * Init the payment with the channel data
	 *
	 * @param sdkId
	 * 		optimized sdkid
	 * @param data
	 * 		the channel data
	 */
	public PayIco(int sdkId, JSONObject data) {
		this.sdkName = data.optString("sdk_name");
		this.rank = data.optInt("sdk_rank");
		this.sdkId = sdkId;
		this.sdkIds = new HashSet<Integer>();
		sdkIds.add(this.sdkId);

		// enabled
		this.enabled = true;

		// icon
		icoUrl = data.optString("ico_url");
		// The icon name is the part of the URL after the last '/', or the whole URL if it has
		// none.
		icoName = icoUrl.substring(icoUrl.lastIndexOf('/') + 1);

		handMoney = data.optString("sdk_hand_money");
		allowMoney = data.optString("sdk_allow_money");
		shutdownText = data.isNull("shutdown") ? ResourceHelper
				.getFormattedString(ResourceHelper
						.getStringId("m4399_rec_mt_title"), data
						.optString("name")) : data.optString("shutdown");
		startTime = data.optString("starttime");
		endTime = data.optString("endtime");
		introduction = data.optString("introduction");

		// Whitelisted card types skip coupon deduction in PayOrder.getPayMoney.
		inWhitelist = CardTypeIds.primaryIds.contains(sdkId)
				|| CardTypeIds.secondaryIds.contains(sdkId);
	}

	public int getSdkId() {
		return sdkId;
	}

	/**
	 * If the money can be used by the payment.
	 *
	 * @param money
	 * 		the money to be test
	 * @return true if it can be used
	 */
	public boolean isAllowedFor(int money) {
		return StringUtils.matchesRangeOrList(String.valueOf(money), this.allowMoney);
	}

	/**
	 * Try to merge a payment with same ico to one.
	 * It make the payment could provide more amount to users to choose than one payment.
	 *
	 * @param sdkId
	 * 		id of the payment
	 * @param allowMoney
	 * 		allowed amount of the payment
	 * @param shutdownText
	 * 		shutdown text of the payment
	 */
	public void mergeSdk(int sdkId, String allowMoney, String shutdownText) {
		// A duplicate id is ignored, so the same amounts and shutdown text are never appended
		// twice.
		if (!sdkIds.contains(sdkId)) {
			// format: "1,20,30,50,100"
			this.allowMoney = this.allowMoney + "," + allowMoney;
			this.shutdownText = this.shutdownText + "\n" + shutdownText;
			// record sdk id.
			sdkIds.add(sdkId);
		}
	}

	/**
	 * Get introduction to this payment
	 *
	 * @return introduction to this payment
	 */
	public String getIntroduction() {
		return introduction;
	}

	/**
	 * Is the payment allowed for this price?
	 *
	 * @param money
	 * 		recharge money
	 * @return true if allowd
	 */
	public boolean isWithinLimit(int money) {
		if (null != this.allowMoney) {
			// Splitting on both ',' and '-' puts every bound in one list; the largest value is the
			// ceiling. For "10,50-200" the limit is 200.
			String[] limits = this.allowMoney.split(",|-");
			int limit = -1;
			for (int i = limits.length; i > 0; i--) {
				// Unparsable parts count as 0, and there is no lower bound, so any amount up to
				// the maximum passes.
				int limitVal = TextUtil.parseInt(limits[i - 1], 0);
				if (limit <= limitVal) {
					limit = limitVal;
				}
			}
			return money <= limit;
		}
		return false;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * {@code true} if all the payments in this ico are disabled.
	 *
	 * @return the bool indicates if all disabled
	 */
	public boolean isAllDisabled() {
		boolean disableAll = true;
		// Ids without a loaded config are ignored, so if none of them has one the icon reports all
		// disabled.
		for (Integer sdkId : sdkIds) {
			PayChannel config = RechargeConfigLoader.getConfig(sdkId);
			// Once one available channel is found, every later id with a config also clears the
			// flag, so the outcome stays not-all-disabled.
			if (config != null && (!disableAll || !config.isUnderMaintenance())) {
				disableAll = false;
			}
		}
		return disableAll;
	}

	public boolean isInWhitelist() {
		return inWhitelist;
	}

	@Override
	public String toString() {
		return "PayIco: [" + sdkName + ", " + rank + ", "
				+ sdkIds.toString() + ", " + enabled + ", "
				+ handMoney + ", " + allowMoney + ", "
				+ icoName + ", " + icoUrl + ", " + startTime
				+ ", " + endTime + ", " + shutdownText + "]";
	}
}
