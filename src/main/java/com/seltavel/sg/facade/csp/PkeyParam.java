/*
 * Bundles the inputs for public-key calls: an algorithm id, encryption, hash and signature scheme
 * ids, an RSA key size, and public key, private key and parameter bytes. The provider's RSA
 * methods take one of these whole, and the setters store values without checking them against the
 * constants.
 */
package com.seltavel.sg.facade.csp;

public class PkeyParam {
	
	/* public-key id */
	public static final int PKEY_ID_RSA       = 1;
	public static final int PKEY_ID_DH    	  = 3;
	public static final int PKEY_ID_DSA       = 4;
	public static final int PKEY_ID_KCDSA	  = 5;
	public static final int PKEY_ID_ECDSA	  = 12;
	public static final int PKEY_ID_ECKCDSA   = 13;
	
	/* rsa encrypt id */
	public static final int RSA_ENCID_V15	 = 1;
	public static final int RSA_ENCID_OAEP   = 3;
	
	/* hashid  */
	public static final int HASH_ID_MD2 	 = 1;
	public static final int HASH_ID_MD5 	 = 2;
	public static final int HASH_ID_SHA1     = 4;
	public static final int HASH_ID_HAS160 	 = 5;
	public static final int HASH_ID_SHA256   = 7;
	public static final int HASH_ID_SHA384   = 8;
	public static final int HASH_ID_SHA512   = 9;
	public static final int HASH_ID_SHA224   = 10;

	/* rsa sign id */
	public static final int SIGNID_RSA_V15_MD2   	= 1;
	public static final int SIGNID_RSA_V15_MD5   	= 2;
	public static final int SIGNID_RSA_V15_SHA1    	= 3;
	public static final int SIGNID_RSA_V15_OTHER    = 9;
	public static final int SIGNID_RSA_PSS    		= 11;
	public static final int SIGNID_RSA_PSS_SHA224	= 31;
	public static final int SIGNID_RSA_PSS_SHA256	= 32;
	public static final int SIGNID_RSA_PSS_SHA384	= 33;
	public static final int SIGNID_RSA_PSS_SHA512	= 34;
	
	/* rsa bit */
	public static final int RSA_KEY_BIT_1024 = 128;
	public static final int RSA_KEY_BIT_2048 = 256;
	public static final int RSA_KEY_BIT_3072 = 384;
	public static final int RSA_KEY_BIT_4096 = 512;
	
	private byte[] pubKey   = null;
	private byte[] privKey  = null;
	private byte[] params   = null;
	
	private int pkeyID   = 0;
	private int encID    = 0;
	private int hashID   = 0;
	private int signID   = 0;
	/**
	 * 0 until setRsaKeyBit is called; any int is accepted.
	 */
	private int rsaKeyBit = 0;

	public byte[] getPubKey() {
		return this.pubKey;
	}

	/**
	 * Null or empty input is ignored and the previous key stays; the same holds for setPrivkey and
	 * setParam, and all three keep the caller's array itself.
	 */
	public void setPubkey(byte[] byValue) {
		if(byValue != null) {
			if (byValue.length > 0) {
				this.pubKey = byValue;
			}
		}
	}

	public byte[] getPrivKey() {
		return this.privKey;
	}

	public void setPrivkey(byte[] byValue) {
		if(byValue != null) {
			if (byValue.length > 0) {
				this.privKey = byValue;
			}
		}
	}

	public byte[] getParam() {
		return this.params;
	}

	public void setParam(byte[] byValue) {
		if(byValue != null) {
			if (byValue.length > 0) {
				this.params = byValue;
			}
		}
	}
	
	public int getPkeyID() {
		return pkeyID;
	}

	public void setPkeyID(int nValue) {
		this.pkeyID = nValue;
	}
	
	public int getEncID() {
		return encID;
	}

	public void setEncID(int nValue) {
		this.encID = nValue;
	}
	
	public int getHashID() {
		return hashID;
	}

	public void setHashID(int nValue) {
		this.hashID = nValue;
	}
	
	public int getSignID() {
		return signID;
	}

	public void setSignID(int nValue) {
		this.signID = nValue;
	}
	
	public int getRsaKeyBit() {
		return rsaKeyBit;
	}

	public void setRsaKeyBit(int nValue) {
		this.rsaKeyBit = nValue;
	}
}
