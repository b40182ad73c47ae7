/*
 * Holds recharge tips and button settings read from a server JSON object. parseFrom fills the
 * fields and the getters return them, so values stay null or zero until parseFrom gets a non-null
 * object.
 */
package cn.m4399.operate.pay;

import org.json.JSONObject;

/**
 * Tips and button options of recharging.
 */
public class PayTips{
	private String tips;
	private String detailUrl;
	private int buttonNum;
	private int forumsId;
	private String button1Content;
	private String button2Content;
	public String getButton1Content() {
		return button1Content;
	}
	public String getButton2Content() {
		return button2Content;
	}
	public int getButtonNum() {
		return buttonNum;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public int getForumsId() {
		return forumsId;
	}
	public String getTips() {
		return tips;
	}
	/**
	 * Parse the tips from JSON, does nothing if null.
	 *
	 * @param json
	 * 		the contents
	 */
	public void parseFrom(JSONObject json){
		
		// A null object changes nothing, so earlier parsed values or the defaults remain.
		if (null == json) {
			return;
		}
		
		json.optString("one_limit_money");
		json.optString("month_limit_money");
		// For a missing key, optString gives an empty string and optInt gives 0, so a partial
		// object still sets every field.
		tips = json.optString("tips");
		json.optInt("is_show_detail");
		detailUrl = json.optString("detail_url");
		buttonNum = json.optInt("button_num");
		forumsId = json.optInt("forums_id");
		button1Content = json.optString("button1_content");
		button2Content = json.optString("button2_content");
	}
}
