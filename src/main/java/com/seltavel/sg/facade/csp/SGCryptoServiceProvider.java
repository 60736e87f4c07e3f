/*
 * Wraps a native crypto library behind Java methods for symmetric ciphers, hashes, HMACs and RSA.
 * Each operation comes as a one-shot call or as an init, update, final sequence whose state lives
 * in one of three per-instance SGCtx objects passed to the native side. Both constructors end in
 * csp_init, so a constructed instance either has native initialization done or the constructor
 * threw. Methods return int status codes, and output bytes go into the caller's
 * ByteArrayOutputStream.
 */
package com.seltavel.sg.facade.csp;

import java.io.ByteArrayOutputStream;

public class SGCryptoServiceProvider {

	static{
		// The native library loads once, when the class is first used; a load failure caught here
		// ends the whole process.
		try{
			// JNI Library Load		 
			System.loadLibrary("SGCryptoServiceProvider");
	    }
		catch (UnsatisfiedLinkError | Exception e) {
			System.err.println("error while loading library [SGCryptoServiceProvider]");
	    	System.err.println("\t:"+e.toString());
	    	System.exit(1);
	    }
	}
	/*****************************************************************************************************************/
	/***  Native Method Member                                                                                     ***/
	/*****************************************************************************************************************/
	private native int 	  CSP_Init();
	private native void 	  CSP_Final();
	private native int 	  CSP_Set_CMVP_Path(String cmvpPath);
	
	private native int 		CIPHER_Encrypt_Init(SGCtx ctx, CipherParam cparam);
	private native int 		CIPHER_Encrypt_Update(SGCtx ctx, ByteArrayOutputStream output, byte[] input);
	private native int 	    CIPHER_Encrypt_Final(SGCtx ctx, ByteArrayOutputStream output);

	private native int 	  CIPHER_Encrypt(ByteArrayOutputStream output, byte[] input, CipherParam cparam);
	private native int 		CIPHER_Decrypt_Init(SGCtx ctx, CipherParam cparam);
	private native int 		CIPHER_Decrypt_Update(SGCtx ctx, ByteArrayOutputStream output, byte[] input);
	private native int 		CIPHER_Decrypt_Final(SGCtx ctx, int cipherid, int[] aPaddingLength);
	private native int 	  CIPHER_Decrypt(ByteArrayOutputStream output, byte[] input, CipherParam cparam);
	
	private native int 		HASH_Init(SGCtx ctx, HashParam aHParam);
	private native int 		HASH_Update(SGCtx ctx, byte[] input);
	private native int 		HASH_Final(SGCtx ctx, ByteArrayOutputStream output);
	private native int      HASH(ByteArrayOutputStream output, byte[] input, HashParam aHParam);
	
	private native int 		HMAC_Init(SGCtx ctx, HashParam aHParam);
	private native int 		HMAC_Update(SGCtx ctx, byte[] input);
	private native int 		HMAC_Final(SGCtx ctx, ByteArrayOutputStream output);
	private native int      HMAC(ByteArrayOutputStream output, byte[] input, HashParam aHParam);
	
	/**
	 * These RSA, key-generation and version calls are public natives with no Java wrapper and take
	 * no SGCtx, so each call stands alone.
	 */
	public native int 			RSA_genKeyPair(ByteArrayOutputStream pubKeyOutput, ByteArrayOutputStream privKeyOutput, PkeyParam pkeyParam);
	public native int 			RSA_encrypt(ByteArrayOutputStream output, byte[] input, PkeyParam pkeyParam);
	public native int 			RSA_decrypt(ByteArrayOutputStream output, byte[] input, PkeyParam pkeyParam);
	public native int 			RSA_sign(ByteArrayOutputStream output, byte[] input, PkeyParam pkeyParam);
	public native int 			RSA_verify(byte[] input, byte[] signature, PkeyParam pkeyParam);
	public native int			SKEY_generateKey(ByteArrayOutputStream output, CipherParam cparam);
	
	public native String        GET_jni_version();
	/*****************************************************************************************************************/
	
	private SGCtx mCipherCtx = null;
	private SGCtx mHashCtx   = null;
	private SGCtx mHMacCtx   = null;

	/**
	 * Static, so native initialization happens once per JVM for all instances, until csp_final.
	 */
	private static boolean mIsInit = false;
	
	/**
	 * The CMVP path is handed to the native layer before csp_init; if that returns nonzero the
	 * constructor throws with the native code and no initialization is attempted.
	 */
	public SGCryptoServiceProvider(String aCMVPPath) throws SGCryptoException{
		mCipherCtx = new SGCtx();
		mHashCtx   = new SGCtx();
		mHMacCtx   = new SGCtx();
		
		int ret = CSP_Set_CMVP_Path(aCMVPPath);
		if(ret != 0)
			throw new SGCryptoException(ret, "fail - set cmvp path to env");
		
		csp_init();
	}
	
	public SGCryptoServiceProvider() throws SGCryptoException{
		mCipherCtx = new SGCtx();
		mHashCtx   = new SGCtx();
		mHMacCtx   = new SGCtx();
		
		csp_init();
	}
	
	/**
	 * Returns 0 on success; any nonzero CSP_Init result becomes an SGCryptoException carrying that
	 * result as its code, and mIsInit stays false so the next call retries.
	 */
	public int csp_init() throws SGCryptoException{
		int aResult = 0;
		
		// Later calls, from any instance, return 0 without calling CSP_Init again until csp_final.
		if (mIsInit) return 0;
		aResult = CSP_Init();
		if (aResult == 0) {
		  mIsInit = true;
		} else {
			if (aResult == SGCryptoConst.SG_CSP_JNI_ERROR_LIB_NOT_FOUND || aResult == SGCryptoConst.SG_CSP_JNI_ERROR_FUNC_NOT_FOUND)
				throw new SGCryptoException(aResult, "CSP Initialize fail ("+aResult+")");
			else if (aResult == SGCryptoConst.SG_CSP_JNI_ERROR_CRYPTO_INIT)
				throw new SGCryptoException(aResult, "Crypto Initialize fail ("+aResult+")");
			else
				throw new SGCryptoException(aResult, "CSP Initialize fail");
		}
		
		return aResult;
	}
	
	/**
	 * Calls CSP_Final only after a successful init and clears mIsInit, so the next csp_init runs
	 * CSP_Init again.
	 */
	public void csp_final(){
		if(mIsInit) 
			CSP_Final();
		mIsInit = false;
	}
	
	/**
	 * The encrypt streaming methods print the context, and for update the output and input objects
	 * too, to standard output around the native call.
	 */
	public int encrypt_init(CipherParam cparam){
		System.out.println(mCipherCtx.toString());
		int ret = CIPHER_Encrypt_Init(mCipherCtx, cparam);
		System.out.println(mCipherCtx.toString());
		return ret;
	}
	
	/**
	 * Works on mCipherCtx as encrypt_init left it, so the expected order is init, update, then
	 * final.
	 */
	public int encrypt_update(ByteArrayOutputStream output, byte[] input){
		System.out.println(mCipherCtx.toString());
		System.out.println(output.toString());
		System.out.println(input.toString());
		return CIPHER_Encrypt_Update(mCipherCtx, output, input);
	}
	
	public int encrypt_final(ByteArrayOutputStream output){
		System.out.println(mCipherCtx.toString());
		return CIPHER_Encrypt_Final(mCipherCtx, output);
	}
	
	/**
	 * One-shot form: takes the CipherParam directly and leaves mCipherCtx untouched, so it does
	 * not interfere with a streaming run in progress.
	 */
	public int encrypt(ByteArrayOutputStream output, byte[] input, CipherParam cparam){
		return CIPHER_Encrypt(output, input, cparam);
	}

	/**
	 * Starts decryption in mCipherCtx, the same context encrypt_init uses, so starting one while
	 * the other is mid-run reuses that context.
	 */
	public int decrypt_init(CipherParam cparam){
		return CIPHER_Decrypt_Init(mCipherCtx, cparam);
	}
	
	public int decrypt_update(ByteArrayOutputStream output, byte[] input){
		return CIPHER_Decrypt_Update(mCipherCtx, output, input);
	}
	
	/**
	 * Unlike encrypt_final it takes no output stream; it passes cipherid and the caller's int
	 * array to the native call along with mCipherCtx.
	 */
	public int decrypt_final(int cipherid, int[] aPaddingLength){
		return CIPHER_Decrypt_Final(mCipherCtx, cipherid, aPaddingLength);
	}
	
	public int decrypt(ByteArrayOutputStream output, byte[] input, CipherParam cparam){
		return CIPHER_Decrypt(output, input, cparam);
	}
	
	/**
	 * Hash streaming runs in mHashCtx: hash_init with the algorithm, hash_update for each piece of
	 * input, then hash_final with the output stream.
	 */
	public int hash_init(HashParam aHParam){
		return HASH_Init(mHashCtx, aHParam);
	}
	
	public int hash_update(byte[] input){
		return HASH_Update(mHashCtx, input);
	}
	
	public int hash_final(ByteArrayOutputStream output){
		return HASH_Final(mHashCtx, output);
	}
	
	/**
	 * One-shot hash with no context, independent of any hash_init sequence.
	 */
	public int hash(ByteArrayOutputStream output, byte[] input, HashParam aHParam){
		return HASH(output, input, aHParam);
	}
	
	/**
	 * Same init, update, final pattern as hashing, but in mHMacCtx, so an HMAC run and a hash run
	 * can be interleaved on one instance without sharing a context object.
	 */
	public int hmac_init(HashParam aHParam){
		return HMAC_Init(mHMacCtx, aHParam);
	}
	
	public int hmac_update(byte[] input){
		return HMAC_Update(mHMacCtx, input);
	}
	
	public int hmac_final(ByteArrayOutputStream output){
		return HMAC_Final(mHMacCtx, output);
	}
	
	public int hmac(ByteArrayOutputStream output, byte[] input, HashParam aHParam){
		return HMAC(output, input, aHParam);
	}
	
}
