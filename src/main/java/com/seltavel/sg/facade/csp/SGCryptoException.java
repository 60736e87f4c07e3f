/*
 * Pairs an integer error code with the exception message; message-only construction sets the code
 * to 0, and code-only construction sets an empty message.
 */
package com.seltavel.sg.facade.csp;

public class SGCryptoException extends Exception {
	
	private int mCode;
	private String mMessage;
	
	public SGCryptoException(int aCode) {
		this(aCode, "");
	}
	
	public SGCryptoException(String aMessage) {
		this(0, aMessage);
	}
	
	public SGCryptoException(int aCode, String aMessage) {
		super(aMessage);
		mCode = aCode;
		mMessage = aMessage;
	}
	
	public int getErrorcode() {
		return mCode;
	}
	
	public String getErrormessage() {
		return mMessage;
	}
	
	/**
	 * E.g. message "fail" with code 3 gives "fail(3)".
	 */
	public String getError() {
		return mMessage+"("+mCode+")";
	}
}
