/*
 * Charset names kept in value and used as encoding names, for example UTF8.
 */
package com.bs.pubutil.type;

public enum CharType {
	
	GBK("GBK"),
	
	UTF8("UTF-8");
	
	public String value = "";
	
	private CharType(String value) {
		this.value = value;
	}

}
