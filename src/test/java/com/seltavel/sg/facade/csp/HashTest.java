package com.seltavel.sg.facade.csp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HashTest {

	private static final byte[] FIRST = "the first piece, ".getBytes(), SECOND = "the second".getBytes(), KEY = "a key".getBytes();

	private final SGCryptoServiceProvider csp;

	public HashTest() throws SGCryptoException {
		csp = new SGCryptoServiceProvider();
	}

	private static HashParam param(int hashID, byte[] key) {
		HashParam param = new HashParam();
		param.setHashID(hashID);
		param.setKey(key);
		return param;
	}

	private static byte[] mac(String algorithm, byte[]... pieces) throws Exception {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(KEY, algorithm));
		for (byte[] piece : pieces)
			mac.update(piece);
		return mac.doFinal();
	}

	@Test
	public void hashMatchesMessageDigest() throws Exception {
		ByteArrayOutputStream steps = new ByteArrayOutputStream(), once = new ByteArrayOutputStream();
		assertEquals(0, csp.hash_init(param(HashParam.SGCSP_HASH_ID_SHA256, null)));
		assertEquals(0, csp.hash_update(FIRST));
		assertEquals(0, csp.hash_update(SECOND));
		assertEquals(0, csp.hash_final(steps));
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		sha256.update(FIRST);
		assertArrayEquals(sha256.digest(SECOND), steps.toByteArray());
		assertEquals(0, csp.hash(once, FIRST, param(HashParam.SGCSP_HASH_ID_SHA512, null)));
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(FIRST), once.toByteArray());
	}

	@Test
	public void hmacMatchesJavaxMac() throws Exception {
		ByteArrayOutputStream steps = new ByteArrayOutputStream(), once = new ByteArrayOutputStream();
		assertEquals(0, csp.hmac_init(param(HashParam.SGCSP_HASH_ID_SHA256, KEY)));
		assertEquals(0, csp.hmac_update(FIRST));
		assertEquals(0, csp.hmac_update(SECOND));
		assertEquals(0, csp.hmac_final(steps));
		assertArrayEquals(mac("HmacSHA256", FIRST, SECOND), steps.toByteArray());
		assertEquals(0, csp.hmac(once, FIRST, param(HashParam.SGCSP_HASH_ID_MD5, KEY)));
		assertArrayEquals(mac("HmacMD5", FIRST), once.toByteArray());
	}

	@Test
	public void missingDigestKeyOrRunIsRefused() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(SGCryptoConst.SG_CSP_JNI_NOT_IMPL, csp.hash(out, FIRST, param(HashParam.SGCSP_HASH_ID_MD2, null)));
		assertEquals(SGCryptoConst.SG_CSP_JNI_ERROR_INVALID_INPUT, csp.hmac(out, FIRST, param(HashParam.SGCSP_HASH_ID_SHA256, null)));
		assertEquals(SGCryptoConst.SG_CSP_JNI_ERROR_INVALID_INPUT, csp.hash_update(FIRST));
	}
}
