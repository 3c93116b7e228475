/*
 * Signature type constants, each carrying a string in value for callers.
 */
package com.bs.security.sign.type;

public enum SignType {
	
	MD5("GBK"),
	
	RSA("RSA"),
	
	TRARSA("TRARSA");
	
	public String value = "";
	
	private SignType(String value) {
		this.value = value;
	}

}
