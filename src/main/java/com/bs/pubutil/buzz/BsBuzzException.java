/*
 * Checked business exception carrying an optional code string, which stays null unless set by the
 * code-and-message constructor or setCode.
 */
package com.bs.pubutil.buzz;

public class BsBuzzException extends Exception {
	public static final long serialVersionUID = 77788990021L;

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public BsBuzzException() {
		super();
	}

	public BsBuzzException(String message) {
		super(message);
	}

	public BsBuzzException(String code, String message) {
		super(message);
		this.code = code;
	}

	public BsBuzzException(String message, Throwable cause) {
		super(message, cause);
	}

	public BsBuzzException(Throwable cause) {
		super(cause);
	}

}
