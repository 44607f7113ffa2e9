/*
 * Encrypts and decrypts voice data with AES in CFB mode without padding, using a key derived from
 * a string seed. encryptVoice and decryptVoice turn the string into bytes, get a key through
 * getRawKey, then hand off to encrypt or decrypt, which share one Cipher instance. The key, its
 * seed, the cipher and its mode are cached in fields. The cipher is rebuilt only when the seed
 * changes or the direction switches, so concurrent calls on one instance would share that state.
 */
package com.dorlevel.idujing.control.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	private byte[] rawKey;//此值存下来，节省计算的时间
	private byte[] rawSeed;//rawKey 由此 key 算出

	private Cipher cipher;
	private int cipherMode;//cipher 初始化时的模式
	/**
	 * 得到 AESkey
	 * 
	 * @param seed
	 * @return
	 */
	@SuppressLint("DeletedProvider")
	private byte[] getRawKey(byte[] seed) throws Exception {
		// Reuses the cached key when the seed bytes equal the last ones. A new seed also clears
		// the cipher, so the next call initialises it with the new key.
		if (rawKey != null && Arrays.equals(rawSeed, seed)){
			return rawKey;
		}
		rawSeed = seed;
		cipher = null;
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// From API 28 the key comes from InsecureSHA1PRNGKeyDerivator as 32 bytes. On older
		// versions a SHA1PRNG seeded with the bytes drives a 128-bit KeyGenerator, giving 16
		// bytes.
		if (Build.VERSION.SDK_INT >= 28) {
			return InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, 32);
		}
		SecureRandom sr = null;
		// Above API 23 the SHA1PRNG is taken from the CryptoProvider below. From API 17 to 23 it
		// comes from the platform provider named "Crypto", and below 17 from the default provider.
		if (Build.VERSION.SDK_INT > 23) {
			sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
		}
		else if (Build.VERSION.SDK_INT >= 17){
      sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    }else {
      sr = SecureRandom.getInstance("SHA1PRNG");
    }
		sr.setSeed(seed);

		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	/**
	 * 加密
	 *
	 * @param raw
	 * @param clear
	 * @return
	 * @throws Exception
	 */
	private byte[] encrypt(byte[] raw, byte[] clear,int len) throws Exception {
		// The cipher is built and initialised only when it is absent or was last used for
		// decryption. Otherwise the existing one is reused, which works because doFinal leaves it
		// reset to its initial state.
		if (cipher == null || cipherMode != Cipher.ENCRYPT_MODE) {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			cipher = Cipher.getInstance(AES_CFB_NO_PADDING);
			// The IV is a fresh array of the cipher's block size, so every init in either
			// direction starts from the same IV.
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParams = new IvParameterSpec(iv);

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
			cipherMode = Cipher.ENCRYPT_MODE;
		}
		byte[] encrypted = null;
		// A positive len processes only the first len bytes in one call. Zero or a negative len
		// processes the whole array in 4096-byte chunks.
		if (len > 0) {
			encrypted = cipher.doFinal(clear, 0, len);
		}else {
			encrypted = fenduan(cipher, clear);
		}
		return encrypted;
	}

	/**
	 * 解密
	 *
	 * @param raw
	 * @param encrypted
	 * @return
	 * @throws Exception
	 */
	private byte[] decrypt(byte[] raw, byte[] encrypted,int len) throws Exception {
		// Mirror of encrypt: the cipher is reinitialised only when it is absent or was last used
		// for encryption.
		if (cipher == null || cipherMode != Cipher.DECRYPT_MODE) {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			cipher = Cipher.getInstance(AES_CFB_NO_PADDING);
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParams = new IvParameterSpec(iv);

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
			cipherMode = Cipher.DECRYPT_MODE;
		}
		byte[] decrypted  = null;
		if (len > 0) {
			decrypted = cipher.doFinal(encrypted, 0, len);
		}else {
			decrypted = fenduan(cipher, encrypted);
		}
		return decrypted;
	}

	/**
	 * 分段加密
	 * @param cipher
	 * @param encrypted
	 * @return
	 * @throws Exception
	 */
	private byte[] fenduan(Cipher cipher, byte[] encrypted) throws Exception {
		// Each chunk goes through its own doFinal, which restarts the cipher from its initial IV,
		// so data must be decrypted with the same 4096-byte chunking used to encrypt it. With CFB
		// and no padding each output chunk is as long as its input. For 10000 bytes the loop runs
		// over 4096, 4096 and 1808 bytes and returns 10000 bytes.
		int inputLen = encrypted.length;
        int maxEncryptBlock = 1024*4; //每段的长度

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > maxEncryptBlock) {
                cache = cipher.doFinal(encrypted, offSet, maxEncryptBlock);
            } else {
                cache = cipher.doFinal(encrypted, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // offSet is recomputed from the chunk count rather than incremented, which gives the
            // same sequence 0, 4096, 8192.
            offSet = i * maxEncryptBlock;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
	}

	private static final String AES_CFB_NO_PADDING = "AES/CFB/NoPadding";

	public byte[] encryptVoice(String key_str,byte[] clearbyte,int len) throws Exception
	{
		// getBytes uses the platform default charset, so both sides must turn the string into the
		// same bytes for decryption to match.
		rawKey = getRawKey(key_str.getBytes());
		byte[] result = encrypt(rawKey, clearbyte,len);
		return result;
	}
	public byte[] decryptVoice(String key_str,byte[] clearbyte,int len) throws Exception
	{
		// Decrypts with the key derived from key_str, following the same len rule as encryptVoice.
		rawKey = getRawKey(key_str.getBytes());
		byte[] result = decrypt(rawKey, clearbyte,len);
		return result;
	}


	//提供 SHA1PRNG 的 SecureRandom 实现
	public static class CryptoProvider extends Provider {
		/**
		 * Creates a Provider and puts parameters
		 */
		public CryptoProvider() {
			// Registers a provider named "Crypto" that maps SecureRandom.SHA1PRNG to the Harmony
			// implementation class. This lets getInstance with this provider resolve that class on
			// API levels above 23.
			super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
			put("SecureRandom.SHA1PRNG",
					"org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		};
	}
}
