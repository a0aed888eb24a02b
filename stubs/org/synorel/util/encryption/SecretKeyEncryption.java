// Stand-in for the org.synorel.util library (not available): password-based encryption with the JDK.
package org.synorel.util.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The key's encoded form is the password's own bytes, and salt and iteration count are fixed, so
 * a key rebuilt from a stored key decrypts what another instance encrypted.
 */
public class SecretKeyEncryption {
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final PBEParameterSpec PARAMETERS = new PBEParameterSpec(
			new byte[] { 0x53, 0x79, 0x6e, 0x6f, 0x72, 0x65, 0x6c, 0x21 }, 1000);

	/**
	 * @throws Exception also for a null password
	 */
	public static SecretKey generateSecretKeyjFromPassword(String password) throws Exception {
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray()));
	}

	public static byte[] encryptMessageBySecretKey(byte[] message, SecretKey key) throws Exception {
		return run(Cipher.ENCRYPT_MODE, message, key);
	}

	public static byte[] decryptMessageBySecretKey(byte[] message, SecretKey key) throws Exception {
		return run(Cipher.DECRYPT_MODE, message, key);
	}

	private static byte[] run(int mode, byte[] message, SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, PARAMETERS);
		return cipher.doFinal(message);
	}
}
