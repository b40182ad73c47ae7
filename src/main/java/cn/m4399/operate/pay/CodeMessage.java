package cn.m4399.operate.pay;

/**
 * Message with code.
 */
public final class CodeMessage {
	/**
	 * Code
	 */
	public int code;

	/**
	 * Message
	 */
	public String message;

	/**
	 * Instantiates a new Message with code.
	 *
	 * @param code
	 * 		code
	 * @param message
	 * 		message
	 */
	public CodeMessage(int code, String message) {
		// Both fields are public and mutable.
		this.code = code;
		this.message = message;
	}
}
