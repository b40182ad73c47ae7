package cn.m4399.operate.pay;

import cn.m4399.operate.TextUtil;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.pay.util.TimeUtils;

public class PayChannel {
	
	public PayChannel() {
		enabled = true;
	}
	
	/**
	 * Initialize a channel with the code and it's type.
	 * 
	 * @param code
	 * 		the code of the channel
	 * @param type
	 * 		the type of the channel
	 */
	public PayChannel(String code, PayType type) {
		this.code = code;
		// A non-numeric code gives id -1.
		this.id = TextUtil.parseInt(code, -1);
		this.enabled = true;    // initialize as enabled
		this.payType = type;
	}
	
	/**
	 * Sets whether this channel is enabled.
	 * 
	 * @param enabled
	 * 		is enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Is this channel under maintenance: its callers (PayTask.isPayBlocked, PayIco.isAllDisabled)
	 * take true as blocked.
	 * 
	 * @return true if switched off by the server (stat 1) or inside its maintenance time
	 */
	public boolean isUnderMaintenance() {
		// server switcher: stat 1 is a channel the server turned off, so it is blocked too.
		if (1 == this.payType.stat) {
			return true;
		}
		if (0 == this.payType.stat) {
			// time section
			boolean hasStart = !StringUtils.isEmpty(this.payType.startTime);
			boolean hasEnd = !StringUtils.isEmpty(this.payType.endTime);
			// With no times set, or an end time with no start time, there is no maintenance, and
			// false is returned.
			if (hasStart && hasEnd) {
				return TimeUtils.isInRange(this.payType.startTime, this.payType.endTime);
			} else if (hasStart && !hasEnd) {
				return TimeUtils.isExpired(this.payType.startTime);
			}
		}
		
		return false;
	}
	
	/**
	 * Is the number within the range of the amount limit of the channel.
	 * 
	 * @param number
	 * 		numeric
	 * @return true if within the range of the amount limit.
	 */
	public boolean isAmountAllowed(String number) {
		// Use range pattern
		if (null != this.payType.allowMoney) {
	        // Same ceiling rule as PayIco.isWithinLimit: the largest number among all list and
	        // range parts is the limit.
	        String[] limits = this.payType.allowMoney.split(",|-");
	        int limit = -1;
	        for (int i = limits.length; i > 0; i--) {
	            int limitVal = TextUtil.parseInt(limits[i - 1], 0);
	            if (limit <= limitVal) {
	            	limit = limitVal;
	            }
	        }
	        // A non-numeric number parses as 0 and passes whenever any limit is 0 or more.
	        return TextUtil.parseInt(number, 0) <= limit;
		}
		
		return false;
	}
	
	/**
	 * Is the number in the amounts of the channel.
	 * 
	 * @param number
	 * 		numeric
	 * @return true if it's in the array.
	 */
	public boolean isAmountInList(String number) {
		return StringUtils.matchesRangeOrList(number, payType.allowMoney);
	}
	
	public int id;
	public String code;
	public PayType payType;
	public boolean enabled;

	@Override
	public String toString() {
		return "PayType: [" + id + ", " + code + ", " + enabled + ", " + payType + "]";
	}

}
