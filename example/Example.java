/*
 * Runs the provider once over the command-line argument. It prints the native version, the SHA-256
 * digest and an AES-128-CBC encryption under a freshly generated key, then decrypts that
 * ciphertext and reports whether an RSA-2048 PSS signature verifies. One ByteArrayOutputStream is
 * reset before each step, because the provider's calls append to it.
 */
import com.seltavel.sg.facade.csp.*;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

/** Hashes, encrypts, decrypts and signs the text given as its argument. */
public class Example {
	public static void main(String[] args) throws Exception {
		// With no argument this throws ArrayIndexOutOfBoundsException, and getBytes uses the
		// platform's default charset.
		byte[] text = args[0].getBytes();
		var hex = HexFormat.of();
		var csp = new SGCryptoServiceProvider();
		System.out.println(csp.GET_jni_version());

		var sha256 = new HashParam();
		sha256.setHashID(HashParam.SGCSP_HASH_ID_SHA256);
		var out = new ByteArrayOutputStream();
		csp.hash(out, text, sha256);
		System.out.println("SHA-256: " + hex.formatHex(out.toByteArray()));

		var aes = new CipherParam();
		aes.setCipherID(CipherParam.CIPHER_ID_AES128);
		aes.setModeID(CipherParam.CIPHER_MODE_CBC);
		aes.setPaddingID(CipherParam.CIPHER_PADDING_PKCS);
		// The IV is 16 bytes, one AES block.
		aes.setIVec(new byte[16]);
		out.reset();
		csp.SKEY_generateKey(out, aes);
		// The key has to be stored in the parameters before encrypt_init, which reads it from
		// them; decrypt_init later reuses the same parameters.
		aes.setSKey(out.toByteArray());
		out.reset();
		csp.encrypt_init(aes);
		csp.encrypt_update(out, text);
		csp.encrypt_final(out);
		byte[] encrypted = out.toByteArray();
		System.out.println("AES-128-CBC: " + hex.formatHex(encrypted));
		int[] padding = new int[1];
		out.reset();
		csp.decrypt_init(aes);
		csp.decrypt_update(out, encrypted);
		csp.decrypt_final(CipherParam.CIPHER_ID_AES128, padding);
		// decrypt_final writes nothing and only reports the pad length, so the padding that
		// decrypt_update wrote is cut off here. For example, a 3-byte argument gives one 16-byte
		// block with 13 pad bytes, which leaves 3.
		System.out.println("decrypted: " + new String(out.toByteArray(), 0, out.size() - padding[0]));

		var rsa = new PkeyParam();
		rsa.setRsaKeyBit(PkeyParam.RSA_KEY_BIT_2048);
		rsa.setSignID(PkeyParam.SIGNID_RSA_PSS_SHA256);
		var pub = new ByteArrayOutputStream();
		out.reset();
		csp.RSA_genKeyPair(pub, out, rsa);
		rsa.setPubkey(pub.toByteArray());
		rsa.setPrivkey(out.toByteArray());
		out.reset();
		csp.RSA_sign(out, text, rsa);
		System.out.println("RSA-2048 signature verifies: " + (csp.RSA_verify(text, out.toByteArray(), rsa) == 0));
	}
}
