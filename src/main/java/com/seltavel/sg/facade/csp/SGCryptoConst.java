/*
 * Lists the status codes of the native crypto layer, where 0 means success and any other listed
 * value is an error.
 */
package com.seltavel.sg.facade.csp;

public interface SGCryptoConst {
	/* SGCSP-Errno */
		  
	public static final int SG_CSP_OK	                              	= 0;    // 성공
	public static final int SG_CSP_JNI_ERROR				              = 1;
	public static final int SG_CSP_JNI_NOT_IMPL				            = 2;
	public static final int SG_CSP_JNI_ERROR_INVALID_INPUT        	= 3;
	public static final int SG_CSP_JNI_ERROR_INVALID_OBJCLASS	    	= 4;
	public static final int SG_CSP_JNI_ERROR_INVALID_FIELDID	    	= 5;
	public static final int SG_CSP_JNI_ERROR_INVALID_METHODID     	= 6;
	public static final int SG_CSP_JNI_ERROR_MALLOC_FAILED        	= 7;
	public static final int SG_CSP_JNI_ERROR_INVALID_BIN          	= 8;
	public static final int SG_CSP_JNI_ERROR_INVALID_PADDING      	= 9;
	/**
	 * csp_init maps 11 and 12 to a "CSP Initialize fail" exception and 13 to "Crypto Initialize
	 * fail"; other nonzero results get a message without the code in it.
	 */
	public static final int SG_CSP_JNI_ERROR_LIB_NOT_FOUND          = 11;
	public static final int SG_CSP_JNI_ERROR_FUNC_NOT_FOUND         = 12;
	public static final int SG_CSP_JNI_ERROR_CRYPTO_INIT            = 13;
}
