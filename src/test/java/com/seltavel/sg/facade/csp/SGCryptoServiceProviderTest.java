/*
 * Tests SGCryptoServiceProvider against the JDK. AES-CBC is compared with javax Cipher, hashes
 * with MessageDigest, HMACs with Mac and RSA with KeyFactory and Signature, and ARIA is checked
 * against a fixed vector. The provider and one RSA key pair are static and are created once in
 * start. The tests mutate the shared PkeyParam, and one test replaces the provider, so these
 * changes carry into whichever tests run afterwards. Multi-part calls are fed FIRST then SECOND
 * and compared with one-shot results over TEXT.
 */
package com.seltavel.sg.facade.csp;

import static com.seltavel.sg.facade.csp.CipherParam.*;
import static com.seltavel.sg.facade.csp.HashParam.*;
import static com.seltavel.sg.facade.csp.PkeyParam.*;
import static com.seltavel.sg.facade.csp.SGCryptoConst.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.*;
import javax.crypto.spec.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SGCryptoServiceProviderTest {

	/**
	 * FIRST plus SECOND equals TEXT, 7 + 6 = 13 bytes; FIRST is also the HMAC key.
	 */
	private static final byte[] FIRST = "in two ".getBytes(), SECOND = "pieces".getBytes(), TEXT = "in two pieces".getBytes();
	/**
	 * Holds the generated key pair; encryption and signature IDs set by each test stay for later
	 * tests.
	 */
	private static final PkeyParam rsa = new PkeyParam();
	private static SGCryptoServiceProvider csp;
	/**
	 * The JDK form of the generated public key, used to check interoperability.
	 */
	private static PublicKey publicKey;

	@BeforeClass
	public static void start() throws Exception {
		csp = new SGCryptoServiceProvider();
		ByteArrayOutputStream pub = new ByteArrayOutputStream(), priv = new ByteArrayOutputStream();
		rsa.setRsaKeyBit(RSA_KEY_BIT_2048);
		assertEquals(0, csp.RSA_genKeyPair(pub, priv, rsa));
		rsa.setPubkey(pub.toByteArray());
		rsa.setPrivkey(priv.toByteArray());
		// Parsing only succeeds if RSA_genKeyPair wrote the public key as an X.509
		// SubjectPublicKeyInfo encoding.
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub.toByteArray()));
	}

	/**
	 * Passes key and IV through unchanged, so null stands for "not given".
	 */
	private static CipherParam cipher(int cipherID, int modeID, int paddingID, byte[] key, byte[] iv) {
		CipherParam param = new CipherParam();
		param.setCipherID(cipherID);
		param.setModeID(modeID);
		param.setPaddingID(paddingID);
		param.setSKey(key);
		param.setIVec(iv);
		return param;
	}

	/**
	 * A null key gives a plain digest; the HMAC tests pass FIRST as the key.
	 */
	private static HashParam hash(int hashID, byte[] key) {
		HashParam param = new HashParam();
		param.setHashID(hashID);
		param.setKey(key);
		return param;
	}

	/**
	 * Reference HMAC over the whole TEXT with FIRST as key, matching what the hmac tests feed the
	 * provider.
	 */
	private static byte[] mac(String algorithm) throws Exception {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(FIRST, algorithm));
		return mac.doFinal(TEXT);
	}

	@Test
	public void namesTheLibcryptoVersionAndStartsAgainAfterFinal() throws Exception {
		assertTrue(csp.GET_jni_version().matches(".*OpenSSL 3\\.\\d+\\.\\d+.*"));
		// After csp_final a new provider must work again; the static field is replaced, so later
		// tests use the new instance.
		csp.csp_final();
		csp = new SGCryptoServiceProvider();
		assertEquals(0, csp.hash(new ByteArrayOutputStream(), TEXT, hash(SGCSP_HASH_ID_SHA256, null)));
	}

	@Test
	public void aesCbcInStepsMatchesJavaxAndDecryptsBack() throws Exception {
		// Arrays.copyOf pads the 13-byte TEXT with zeros up to the 16-byte IV.
		byte[] key = new byte[16], iv = Arrays.copyOf(TEXT, 16);
		var param = cipher(CIPHER_ID_AES128, CIPHER_MODE_CBC, CIPHER_PADDING_PKCS, key, iv);
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream(), decrypted = new ByteArrayOutputStream();
		assertEquals(0, csp.encrypt_init(param));
		assertEquals(0, csp.encrypt_update(encrypted, FIRST));
		assertEquals(0, csp.encrypt_update(encrypted, SECOND));
		assertEquals(0, csp.encrypt_final(encrypted));
		var javax = Cipher.getInstance("AES/CBC/PKCS5Padding");
		javax.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// With PKCS padding, 13 bytes become one 16-byte block carrying 3 pad bytes, the same as
		// JDK PKCS5Padding for AES.
		assertArrayEquals(javax.doFinal(TEXT), encrypted.toByteArray());

		int[] paddingLength = new int[1];
		assertEquals(0, csp.decrypt_init(param));
		assertEquals(0, csp.decrypt_update(decrypted, encrypted.toByteArray()));
		assertEquals(0, csp.decrypt_final(CIPHER_ID_AES128, paddingLength));
		// paddingLength[0] is 3, so 16 - 3 keeps the 13 bytes of TEXT.
		assertArrayEquals(TEXT, Arrays.copyOf(decrypted.toByteArray(), 16 - paddingLength[0]));
	}

	@Test
	public void ariaEcbInOneCallMeetsRfc5794() {
		var hex = HexFormat.of();
		// ECB without padding needs no IV, so null is passed.
		var param = cipher(CIPHER_ID_ARIA128, CIPHER_MODE_ECB, CIPHER_PADDING_NO, hex.parseHex("000102030405060708090a0b0c0d0e0f"), null);
		byte[] text = hex.parseHex("00112233445566778899aabbccddeeff");
		var out = new ByteArrayOutputStream();
		assertEquals(0, csp.encrypt(out, text, param));
		assertEquals("d718fbd6ab644c739da95f3be6451778", hex.formatHex(out.toByteArray()));
		// toByteArray takes a copy first, and decrypt appends to out after the 16-byte ciphertext,
		// so the plaintext sits at bytes 16 to 32.
		assertEquals(0, csp.decrypt(out, out.toByteArray(), param));
		assertArrayEquals(text, Arrays.copyOfRange(out.toByteArray(), 16, 32));
	}

	@Test
	public void badPaddingMissingCipherAndWrongKeyAreRefused() {
		byte[] key = new byte[16], block = new byte[16];
		// The last byte is 5, so PKCS padding requires the last five bytes to be 5, but bytes 11
		// to 14 are zero, so decryption must report invalid padding.
		block[15] = 5;
		var out = new ByteArrayOutputStream();
		assertEquals(0, csp.encrypt(out, block, cipher(CIPHER_ID_AES128, CIPHER_MODE_ECB, CIPHER_PADDING_NO, key, null)));
		assertEquals(SG_CSP_JNI_ERROR_INVALID_PADDING, csp.decrypt(out, out.toByteArray(), cipher(CIPHER_ID_AES128, CIPHER_MODE_ECB, CIPHER_PADDING_PKCS, key, null)));
		assertEquals(SG_CSP_JNI_NOT_IMPL, csp.encrypt(out, block, cipher(CIPHER_ID_SEED256, CIPHER_MODE_ECB, CIPHER_PADDING_NO, new byte[32], null)));
		// A 16-byte key is given where AES-256 takes 32 bytes.
		assertEquals(SG_CSP_JNI_ERROR_INVALID_INPUT, csp.encrypt(out, block, cipher(CIPHER_ID_AES256, CIPHER_MODE_ECB, CIPHER_PADDING_NO, key, null)));
	}

	@Test
	public void generatedKeysHaveTheCipherLengthAndDiffer() {
		// Only the cipher ID matters here; mode, padding, key and IV are left unset.
		var param = cipher(CIPHER_ID_ARIA256, 0, 0, null, null);
		ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
		assertEquals(0, csp.SKEY_generateKey(first, param));
		assertEquals(0, csp.SKEY_generateKey(second, param));
		assertEquals(32, first.size());
		// ARIA-256 keys are 32 bytes, and two generated keys differ.
		assertFalse(Arrays.equals(first.toByteArray(), second.toByteArray()));
	}

	@Test
	public void hashMatchesMessageDigest() throws Exception {
		ByteArrayOutputStream steps = new ByteArrayOutputStream(), once = new ByteArrayOutputStream();
		assertEquals(0, csp.hash_init(hash(SGCSP_HASH_ID_SHA256, null)));
		assertEquals(0, csp.hash_update(FIRST));
		assertEquals(0, csp.hash_update(SECOND));
		assertEquals(0, csp.hash_final(steps));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(TEXT), steps.toByteArray());
		// SHA-512 uses the one-shot call, unlike the stepwise SHA-256 above.
		assertEquals(0, csp.hash(once, TEXT, hash(SGCSP_HASH_ID_SHA512, null)));
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(TEXT), once.toByteArray());
	}

	@Test
	public void hmacMatchesJavaxMac() throws Exception {
		ByteArrayOutputStream steps = new ByteArrayOutputStream(), once = new ByteArrayOutputStream();
		assertEquals(0, csp.hmac_init(hash(SGCSP_HASH_ID_SHA256, FIRST)));
		assertEquals(0, csp.hmac_update(FIRST));
		assertEquals(0, csp.hmac_update(SECOND));
		assertEquals(0, csp.hmac_final(steps));
		assertArrayEquals(mac("HmacSHA256"), steps.toByteArray());
		assertEquals(0, csp.hmac(once, TEXT, hash(SGCSP_HASH_ID_MD5, FIRST)));
		assertArrayEquals(mac("HmacMD5"), once.toByteArray());
	}

	@Test
	public void missingDigestKeyOrRunIsRefused() {
		var out = new ByteArrayOutputStream();
		assertEquals(SG_CSP_JNI_NOT_IMPL, csp.hash(out, TEXT, hash(SGCSP_HASH_ID_MD2, null)));
		assertEquals(SG_CSP_JNI_ERROR_INVALID_INPUT, csp.hmac(out, TEXT, hash(SGCSP_HASH_ID_SHA256, null)));
		// Calling hash_update with no open run is refused.
		assertEquals(SG_CSP_JNI_ERROR_INVALID_INPUT, csp.hash_update(TEXT));
	}

	@Test
	public void rsaDecryptsJavaxV15AndRoundTripsOaep() throws Exception {
		var javax = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		javax.init(Cipher.ENCRYPT_MODE, publicKey);
		ByteArrayOutputStream plain = new ByteArrayOutputStream(), encrypted = new ByteArrayOutputStream();
		rsa.setEncID(RSA_ENCID_V15);
		// A JDK PKCS#1 v1.5 encryption under the public key is decrypted with the V15 encryption
		// ID.
		assertEquals(0, csp.RSA_decrypt(plain, javax.doFinal(TEXT), rsa));
		rsa.setEncID(RSA_ENCID_OAEP);
		rsa.setHashID(HASH_ID_SHA256);
		assertEquals(0, csp.RSA_encrypt(encrypted, TEXT, rsa));
		// plain already holds the first decryption, and RSA_decrypt appends, so it ends as TEXT
		// twice.
		assertEquals(0, csp.RSA_decrypt(plain, encrypted.toByteArray(), rsa));
		assertEquals(new String(TEXT) + new String(TEXT), plain.toString());
	}

	@Test
	public void rsaV15SignatureVerifiesInJavaAndHereUntilFlipped() throws Exception {
		var signature = new ByteArrayOutputStream();
		rsa.setSignID(SIGNID_RSA_V15_OTHER);
		// The SHA-256 hash ID makes the v1.5 signature match the JDK's SHA256withRSA.
		rsa.setHashID(HASH_ID_SHA256);
		assertEquals(0, csp.RSA_sign(signature, TEXT, rsa));
		var java = Signature.getInstance("SHA256withRSA");
		java.initVerify(publicKey);
		java.update(TEXT);
		byte[] bytes = signature.toByteArray();
		assertTrue(java.verify(bytes));
		assertEquals(0, csp.RSA_verify(TEXT, bytes, rsa));
		// Flipping one bit in the signature must make RSA_verify return SG_CSP_JNI_ERROR instead
		// of 0.
		bytes[9] ^= 1;
		assertEquals(SG_CSP_JNI_ERROR, csp.RSA_verify(TEXT, bytes, rsa));
	}

	@Test
	public void rsaPssSignatureVerifies() {
		var signature = new ByteArrayOutputStream();
		rsa.setSignID(SIGNID_RSA_PSS_SHA256);
		assertEquals(0, csp.RSA_sign(signature, TEXT, rsa));
		// The PSS signature is checked only with the provider's own verify.
		assertEquals(0, csp.RSA_verify(TEXT, signature.toByteArray(), rsa));
	}
}
