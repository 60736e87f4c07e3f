/*
 * Carries the settings for one symmetric cipher call: algorithm, mode and padding ids chosen from
 * the constants below, an optional IV and secret key, a key id and a key length. setCipherID also
 * fills in the key length for the algorithm, so an earlier setKeyLength call is overwritten and a
 * later one overrides it. Byte arrays are kept by reference, and null or empty ones are ignored.
 */
package com.seltavel.sg.facade.csp;

public class CipherParam {
		
	/* cipher id segment */
	public static final int CIPHER_ID_AES128  = 0;
	public static final int CIPHER_ID_AES192  = 1;
	public static final int CIPHER_ID_AES256  = 2;
	public static final int CIPHER_ID_SEED128 = 3;
	public static final int CIPHER_ID_SEED256 = 4;
	public static final int CIPHER_ID_ARIA128 = 5;
	public static final int CIPHER_ID_ARIA192 = 6;
	public static final int CIPHER_ID_ARIA256 = 7;
	public static final int CIPHER_ID_DES  	  = 8;
	public static final int CIPHER_ID_TDES    = 9;

	/* cipher mode segment */
	public static final int CIPHER_MODE_ECB = 1;
	public static final int CIPHER_MODE_CBC = 2;
	public static final int CIPHER_MODE_CFB = 3;
	public static final int CIPHER_MODE_OFB = 4;
	public static final int CIPHER_MODE_CTR = 5;
	
	/* cipher padding segment */
	public static final int CIPHER_PADDING_NO		= 1;
	public static final int CIPHER_PADDING_ZERO		= 2;
	public static final int CIPHER_PADDING_HASH		= 3;
	public static final int CIPHER_PADDING_PKCS		= 4;
	
	/* key id segment */
	public static final int KEY_ID_AES 	  = 16777216;
	public static final int KEY_ID_SEED   = 16777219;
	public static final int KEY_ID_ARIA   = 16777221;
	public static final int KEY_ID_DES    = 16777224;
	public static final int KEY_ID_TDES   = 16777225;
	
	private byte[] ivec    = null;
	private byte[] skey    = null;
	
	private int cipherID   = 0;
	private int modeID     = 0;
	private int paddingID  = 0;
	private int keyID      = 0;
	/**
	 * Byte count of the key, 0 until setCipherID or setKeyLength sets it.
	 */
	private int keyLength  = 0;

	public byte[] getIVec() {
		return ivec;
	}

	/**
	 * A null or zero-length array leaves the earlier IV in place, so an IV can't be cleared once
	 * set; setSKey works the same way.
	 */
	public void setIVec(byte[] byValue) {
		if(byValue != null) {
			if (byValue.length > 0) {
				this.ivec = byValue;
			}
		}
	}

	public byte[] getSKey() {
		return skey;
	}

	public void setSKey(byte[] byValue) {
		if(byValue != null) {
			if (byValue.length > 0) {
				this.skey = byValue;
			}
		}
	}

	public int getCipherID() {
		return cipherID;
	}

	public void setCipherID(int nValue) {
		this.cipherID = nValue;
		// Picks the key length from the id, e.g. CIPHER_ID_SEED256 (4) gives 32 and CIPHER_ID_DES
		// (8) gives 8; an id outside 0 to 9 leaves keyLength unchanged.
		switch (this.cipherID) {
	      case CIPHER_ID_AES128:
	      case CIPHER_ID_SEED128:
	      case CIPHER_ID_ARIA128:
	        keyLength = 16;
	        break;
	      case CIPHER_ID_AES192:
	      case CIPHER_ID_ARIA192:
	      case CIPHER_ID_TDES:
	        keyLength = 24;
	        break;
	      case CIPHER_ID_AES256:
	      case CIPHER_ID_SEED256:
	      case CIPHER_ID_ARIA256:
	        keyLength = 32;
	        break;
	      case CIPHER_ID_DES:
	    	keyLength = 8;
	    	break;
		}
	}

	public int getModeID() {
		return modeID;
	}

	public void setModeID(int nValue) {
		this.modeID = nValue;
	}

	public int getPaddingID() {
		return paddingID;
	}

	public void setPaddingID(int nValue) {
		this.paddingID = nValue;
	}

	public int getKeyID() {
		return keyID;
	}

	public void setKeyID(int nValue) {
		this.keyID = nValue;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(int nValue) {
		this.keyLength = nValue;
	}

}
