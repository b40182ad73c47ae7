package cn.m4399.operate.pay;

import android.util.Base64;

import cn.m4399.operate.Checksums;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.coupon.f.PayCouponList;
import cn.m4399.operate.coupon.CouponList.CouponItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The order that stands the order of user, transient with the server.
 * <table>
 * <caption>Detail of order</caption>
 * <tbody>
 * <tr>
 * <td>uid</td>
 * <td>The user id other than username.</td>
 * </tr>
 * <tr>
 * <td>uname</td>
 * <td>Username.</td>
 * </tr>
 * <tr>
 * <td>gname</td>
 * <td>Game name.</td>
 * </tr>
 * <tr>
 * <td>gunion</td>
 * <td>Game union code, as the keys of payType configuration.</td>
 * </tr>
 * <tr>
 * <td>server</td>
 * <td>The server world number in game.</td>
 * </tr>
 * <tr>
 * <td>ctype</td>
 * <td>Pay type.</td>
 * </tr>
 * <tr>
 * <td>mark</td>
 * <td>The money while user inputted.</td>
 * </tr>
 * <tr>
 * <td>money</td>
 * <td>The money while user paid.</td>
 * </tr>
 * <tr>
 * <td>subject</td>
 * <td>Product subject.</td>
 * </tr>
 * <tr>
 * <td>ptime</td>
 * <td>The time when user paid.</td>
 * </tr>
 * <tr>
 * <td>state</td>
 * <td>The state of order, etc: {@link cn.m4399.operate.pay.PayState
 * PayState}</td>
 * </tr>
 * <tr>
 * <td>extra</td>
 * <td>The extra info for sdk, or product name.</td>
 * </tr>
 * </tbody>
 * </table>
 *
 * The {@link PayOrder} could be singular.
 */
public class PayOrder {
	private String uid;
	private String uname;
	private String gname;
	private String gunion;
	private String server;
	private String mark;
	private String money;
	private String ctype;
	private String subject;
	private String ptime;
	private String porder;
	private String state;
	/**
	 * The extra info for sdk, or product name
	 */
	private String extra;

	private PayCouponList coupon;

	private PayIco selectedIco;

	/**
	 * Copied by clone.
	 */
	private boolean valid = true;

	/**
	 * Make up a new {@link HistoryOrder} instance with this PayOrder
	 *
	 * @param productName
	 * 		the product name, stored as the ctype field
	 * @param orderNumber
	 * 		the order number of the pay record
	 * @return the {@link HistoryOrder} made up with PayOrder
	 */
	public HistoryOrder createHistoryOrder(String productName, String orderNumber) {
		String gameName = RechargeSettings.getInstance().getGameName();
		String gameUnion = RechargeSettings.getInstance().getGameUnion();

		// Arguments are passed by position into the HistoryOrder constructor, so mark and money
		// land in fields shifted from their names here. Keep this order in step with that
		// constructor.
		return new HistoryOrder(gname, uname, gameName, gameUnion, "", productName,
				server, mark, money, orderNumber, PayState.PROCESSING.getCode());
	}

	/**
	 * Make a clone of this order.
	 *
	 * @return the cloned {@link PayOrder} instance
	 */
	@Override
	public PayOrder clone() {
		// ctype is not part of the constructor and so is not copied.
		PayOrder cloned = new PayOrder(getUid(), getUname(), getGname(),
				getGunion(), getServer(), getMark(), getMoney(), getSubject(),
				getPtime(), getPorder(), getState(), getExtra());

		cloned.valid = this.valid;
		// The coupon list is cloned, but the selected icon is shared by reference.
		cloned.coupon = this.coupon.clone();
		cloned.setSelectedIco(this.selectedIco);

		return cloned;
	}

	//private constructor
	private PayOrder() {
		uid = "";
		uname = "";
		gname = "";
		gunion = "";
		server = "";
		mark = "";
		money = "";
		ptime = "";
		porder = "";
		state = "";
		extra = "";
		coupon = new PayCouponList();
		selectedIco = null;
	}

	/**
	 * Create the order with arguments.
	 *
	 * @param uid
	 * 		the user id, see: {@link PayOrder}
	 * @param uname
	 * 		the username see: {@link PayOrder}
	 * @param gname
	 * 		the game name see: {@link PayOrder}
	 * @param gunion
	 * 		the game union name see: {@link PayOrder}
	 * @param server
	 * 		the server index of user see: {@link PayOrder}
	 * @param mark
	 * 		the recharge amount of user see: {@link PayOrder}
	 * @param money
	 * 		the money while user paid see: {@link PayOrder}
	 * @param subject
	 * 		the subject of the order. see: {@link PayOrder}
	 * @param ptime
	 * 		the creation time of the order see: {@link PayOrder}
	 */
	private PayOrder(String uid, String uname, String gname,
					 String gunion, String server, String mark, String money,
					 String subject, String ptime, String porder, String state,
					 String extra) {
		setUid(uid);
		setUname(uname);
		setGname(gname);
		setGunion(gunion);
		setServer(server);
		setMark(mark);
		setMoney(money);
		setSubject(subject);
		setPtime(ptime);
		setPorder(porder);
		setState(state);
		setExtra(extra);
	}

	/**
	 * Get a {@link PayOrder} instance by singular pattern, or do nothing if instantiated already.
	 *
	 * @return the {@link PayOrder} instance.
	 */
	public static PayOrder getInstance() {
		// Lazy creation without locking; callers must stay on one thread.
		if (null == instance) {// 第一次判断
			instance = new PayOrder();
		}
		return instance;
	}

	private static PayOrder instance;

	/**
	 * Make a sign with some values of {@link PayOrder} instance.
	 *
	 * @param keyOfGame
	 * 		the key for signing
	 * @return the signatured chars
	 */
	public String buildSign(String keyOfGame) {
		// 拼接用户名需url转义
		String un = uname;
		// The username is URL-encoded before signing; if encoding fails, the raw name is used.
		try {
			un = URLEncoder.encode(uname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.logErrorFormatted("URLEncode use name failed: %s", e.getMessage());
		}

		// The order of fields in the sign string is fixed. The server side must build the same
		// string, so do not reorder.
		String signKey = new StringBuffer()
				.append(RechargeSettings.getInstance().getGameUnion())
				.append(keyOfGame)
				.append(getPayMoney())
				.append(server)
				.append(gname)
				.append(un)
				.append(uid).toString();

		// Returns 16 characters taken from the hash; this needs the hash to be at least 24
		// characters long.
		return Checksums.digest(Base64.encodeToString(signKey.getBytes(),
				Base64.URL_SAFE | Base64.NO_WRAP))
				.substring(8, 24);
	}

	public void setSelectedIco(PayIco selectedIco) {
		this.selectedIco = selectedIco;
	}

	/**
	 * The time that user paid. value is the timestamp with millisecond, such as
	 * "1363847673000".
	 *
	 * @param ptime
	 * 		the time of pay see: {@link PayOrder}
	 */
	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	/**
	 * Set the order state.
	 *
	 * @param state
	 * 		the state see: {@link PayOrder}, etc:
	 * 		{@link cn.m4399.operate.pay.PayState#SUCCESS}
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Set the counter number of this order
	 *
	 * @param porder
	 * 		the counter number
	 */
	public void setPorder(String porder) {
		this.porder = porder;
	}

	public PayIco getSelectedIco() {
		return this.selectedIco;
	}

	/**
	 * The server world index that contents the game role of user.
	 *
	 * @param server
	 * 		the server index see: {@link PayOrder}
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * The coupon item of this order.
	 *
	 * @return the CouponItem that in coupon list selected
	 */
	public CouponItem getCouponItem() {
		return this.coupon.findSelectedCoupon();
	}

	/**
	 * The money inputted by user while he is choosing the amount of recharging.
	 *
	 * @param mark
	 * 		the money as String see: {@link PayOrder}
	 */
	public void setMark(String mark) {
		this.mark = mark;
	}

	/**
	 * Get the coupon list of this order.
	 *
	 * @return the coupon list
	 */
	public PayCouponList getCoupon() {
		return coupon;
	}

	/**
	 * Set the extra string, such as the product name.
	 *
	 * @param extra
	 * 		the extra string
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * final real pay money
	 *
	 * @return the mark minus the selected coupon, or the mark if no coupon applies
	 */
	public String getPayMoney() {
		// When a coupon is selected, selectedIco must not be null or this throws.
		if (null == getCouponItem() || selectedIco.isInWhitelist()) {
			return mark;
		}

		// For mark "100" and a 20 coupon the result is "80". A coupon of 100 or more, or an
		// unparsable mark, falls back to the full mark.
		int realPayMoney = (TextUtil.parseInt(mark, -1) - getCouponItem().amount);
		return (realPayMoney > 0) ? String.valueOf(realPayMoney) : mark;
	}

	/**
	 * Set the game marked name for multi games.
	 *
	 * @param gunion
	 * 		the marked name of the game see: {@link PayOrder}
	 */
	public void setGunion(String gunion) {
		this.gunion = gunion;
	}

	public int getMoneyValue() {
		// An unparsable or empty mark gives -1.
		return TextUtil.parseInt(this.mark, -1);
	}

	/**
	 * The amount of user paid.
	 *
	 * @param money
	 * 		the amount see: {@link PayOrder}
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * Get the server world index of the user.
	 *
	 * @return the server index
	 */
	public String getServer() {
		return server;
	}

	/**
	 * The subject of the order.
	 *
	 * @param subject
	 * 		the subject see: {@link PayOrder}
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Get the recharging amount of user.
	 *
	 * @return the recharge amount
	 */
	public String getMark() {
		return mark;
	}

	/**
	 * Set the id of the user.
	 *
	 * @param uid
	 * 		the id see: {@link PayOrder}
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Get the pay type.
	 *
	 * @return the ctype
	 */
	public String getCtype() {
		return ctype;
	}

	/**
	 * Set the string of the game name.
	 *
	 * @param gname
	 * 		the game name see: {@link PayOrder}
	 */
	public void setGname(String gname) {
		this.gname = gname;
	}

	/**
	 * Get the extra string for product.
	 *
	 * @return the extra string of product
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * The username of the user.
	 *
	 * @param uname
	 * 		the username see: {@link PayOrder}
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * Get the game union id in which the order payed by user.
	 *
	 * @return game union code
	 */
	public String getGunion() {
		return gunion;
	}

	/**
	 * Get the money of the order that user paid.
	 *
	 * @return the paid money
	 */
	public String getMoney() {
		return money;
	}

	/**
	 * Get the subject of the order.
	 *
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Get the id of user.
	 *
	 * @return the user id
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Get the game name that paying.
	 *
	 * @return the game name
	 */
	public String getGname() {
		return gname;
	}

	/**
	 * Get the username of user.
	 *
	 * @return the username
	 */
	public String getUname() {
		return uname;
	}

	@Override
	public String toString() {
		return "Order: [" + uid + ", " + uname + ", " + gname + ", "
				+ gunion + ", " + server + ", " + mark + ", "
				+ money + ", " + ptime + ", " + porder + ", "
				+ state + ", " + extra + "]";
	}

	public String getPtime() {
		return ptime;
	}

	public String getState() {
		return state;
	}

	public String getPorder() {
		return porder;
	}
}
