package cn.m4399.operate.pay;

import cn.m4399.operate.ResourceHelper;

/**
 * The state of order.
 */
public enum PayState {
	/**
	 * Paying was successful.
	 */
	SUCCESS(1),
	/**
	 * Paying failed.
	 */
	FAILED(2),
	/**
	 * Paying is processing.
	 */
	PROCESSING(3);

	/**
	 * The codes 1, 2 and 3 are what HistoryOrder stores and fromCode maps back.
	 */
	private int code;

	/**
	 * Get the state code.
	 *
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the state with the specific code.
	 *
	 * @param code
	 *            the code
	 * @return the state with the code, or null if no such state exists.
	 */
	public static PayState fromCode(int code) {
		switch (code) {
		case 1:
			return SUCCESS;
		case 2:
			return FAILED;
		case 3:
			return PROCESSING;
		default:
			// Unknown codes give null, so callers must check.
			return null;
		}
	}

	private PayState(int code) {
		this.code = code;
		String strId;
		switch (code) {
		case 1:
			strId = "m4399_rec_refresh_pay_state_success";
			break;
		case 2:
			strId = "m4399_rec_refresh_pay_state_failed";
			break;
		case 3:
			strId = "m4399_rec_refresh_pay_state_processing";
			break;
		default:
			return;
		}

		// The text is resolved once, when the enum class loads, so resources must be ready before
		// PayState is first used.
		text = ResourceHelper.getString(ResourceHelper.getStringId(strId));
	}

	private String text;

	/**
	 * The text of the state.
	 *
	 * @return the text of the state
	 */
	public String toString() {
		// Returns the localized text, not the constant name.
		return text;
	}
}
