/*
 * Holds a hash algorithm id from the listed constants and an optional key, both passed together to
 * the provider's hash and HMAC calls.
 */
package com.seltavel.sg.facade.csp;

public class HashParam {

	/* hashid */
	public static final int SGCSP_HASH_ID_MD2 		= 1;
	public static final int SGCSP_HASH_ID_MD5 		= 2;
	public static final int SGCSP_HASH_ID_SHA1    	= 3;
	public static final int SGCSP_HASH_ID_SHA224  	= 4;
	public static final int SGCSP_HASH_ID_SHA256    = 5;
	public static final int SGCSP_HASH_ID_SHA384    = 6;
	public static final int SGCSP_HASH_ID_SHA512    = 7;
	public static final int SGCSP_HASH_ID_HAS160    = 8;
	
	private byte[] mKey = null;
	private int    mHMacID = 0;
	
	public byte[] getKey() {
		return mKey;
	}

	/**
	 * Null or empty input is ignored, keeping any earlier key; the caller's array is stored, not
	 * copied.
	 */
	public void setKey(byte[] byValue) {
		if(byValue != null) {
			if (byValue.length > 0) {
				this.mKey = byValue;
			}
		}
	}

	public int getHashID() {
		return mHMacID;
	}

	public void setHashID(int aValue) {
		this.mHMacID = aValue;
	}
}
