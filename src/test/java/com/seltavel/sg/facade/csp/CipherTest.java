package com.seltavel.sg.facade.csp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CipherTest {

	private final SGCryptoServiceProvider csp;

	public CipherTest() throws SGCryptoException {
		csp = new SGCryptoServiceProvider();
	}

	private static CipherParam param(int cipherID, int modeID, int paddingID, byte[] key, byte[] iv) {
		CipherParam param = new CipherParam();
		param.setCipherID(cipherID);
		param.setModeID(modeID);
		param.setPaddingID(paddingID);
		param.setSKey(key);
		param.setIVec(iv);
		return param;
	}

	@Test
	public void aesCbcInStepsMatchesJavaxAndDecryptsBack() throws Exception {
		byte[] key = new byte[16], iv = new byte[16], text = "forty bytes of text, fed in two pieces!!".getBytes();
		Arrays.fill(key, (byte) 7);
		Arrays.fill(iv, (byte) 9);
		CipherParam param = param(CipherParam.CIPHER_ID_AES128, CipherParam.CIPHER_MODE_CBC, CipherParam.CIPHER_PADDING_PKCS, key, iv);
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		assertEquals(0, csp.encrypt_init(param));
		assertEquals(0, csp.encrypt_update(encrypted, Arrays.copyOfRange(text, 0, 21)));
		assertEquals(0, csp.encrypt_update(encrypted, Arrays.copyOfRange(text, 21, text.length)));
		assertEquals(0, csp.encrypt_final(encrypted));
		Cipher javax = Cipher.getInstance("AES/CBC/PKCS5Padding");
		javax.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		assertArrayEquals(javax.doFinal(text), encrypted.toByteArray());

		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		int[] paddingLength = new int[1];
		assertEquals(0, csp.decrypt_init(param));
		assertEquals(0, csp.decrypt_update(decrypted, encrypted.toByteArray()));
		assertEquals(0, csp.decrypt_final(CipherParam.CIPHER_ID_AES128, paddingLength));
		byte[] plain = decrypted.toByteArray();
		assertArrayEquals(text, Arrays.copyOf(plain, plain.length - paddingLength[0]));
	}

	@Test
	public void ariaEcbInOneCallMeetsRfc5794() {
		HexFormat hex = HexFormat.of();
		CipherParam param = param(CipherParam.CIPHER_ID_ARIA128, CipherParam.CIPHER_MODE_ECB, CipherParam.CIPHER_PADDING_NO,
				hex.parseHex("000102030405060708090a0b0c0d0e0f"), null);
		byte[] text = hex.parseHex("00112233445566778899aabbccddeeff");
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream(), decrypted = new ByteArrayOutputStream();
		assertEquals(0, csp.encrypt(encrypted, text, param));
		assertEquals("d718fbd6ab644c739da95f3be6451778", hex.formatHex(encrypted.toByteArray()));
		assertEquals(0, csp.decrypt(decrypted, encrypted.toByteArray(), param));
		assertArrayEquals(text, decrypted.toByteArray());
	}

	@Test
	public void badPaddingMissingCipherAndWrongKeyAreRefused() {
		byte[] key = new byte[16], block = new byte[16];
		block[15] = 5;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(0, csp.encrypt(out, block, param(CipherParam.CIPHER_ID_AES128, CipherParam.CIPHER_MODE_ECB, CipherParam.CIPHER_PADDING_NO, key, null)));
		assertEquals(SGCryptoConst.SG_CSP_JNI_ERROR_INVALID_PADDING, csp.decrypt(new ByteArrayOutputStream(), out.toByteArray(),
				param(CipherParam.CIPHER_ID_AES128, CipherParam.CIPHER_MODE_ECB, CipherParam.CIPHER_PADDING_PKCS, key, null)));
		assertEquals(SGCryptoConst.SG_CSP_JNI_NOT_IMPL, csp.encrypt(out, block,
				param(CipherParam.CIPHER_ID_SEED256, CipherParam.CIPHER_MODE_ECB, CipherParam.CIPHER_PADDING_NO, new byte[32], null)));
		assertEquals(SGCryptoConst.SG_CSP_JNI_ERROR_INVALID_INPUT, csp.encrypt(out, block,
				param(CipherParam.CIPHER_ID_AES256, CipherParam.CIPHER_MODE_ECB, CipherParam.CIPHER_PADDING_NO, key, null)));
	}

	@Test
	public void generatedKeysHaveTheCipherLengthAndDiffer() {
		CipherParam param = new CipherParam();
		param.setCipherID(CipherParam.CIPHER_ID_ARIA256);
		ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
		assertEquals(0, csp.SKEY_generateKey(first, param));
		assertEquals(0, csp.SKEY_generateKey(second, param));
		assertEquals(32, first.size());
		assertFalse(Arrays.equals(first.toByteArray(), second.toByteArray()));
	}
}
