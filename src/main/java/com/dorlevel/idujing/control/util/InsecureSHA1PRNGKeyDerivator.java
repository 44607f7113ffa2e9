package com.dorlevel.idujing.control.util;

import java.security.MessageDigest;

/**
 * 按旧的SHA1PRNG（"Crypto"提供者，setSeed后直接取字节）的方式由种子得到密钥：
 * 输出依次为 SHA-1(种子 + 8字节大端计数器)，计数器从0开始。
 * Android P 起没有这个提供者，AesUtils 用它得到同样的密钥字节。
 */
public class InsecureSHA1PRNGKeyDerivator {

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        byte[] key = new byte[keySizeInBytes];
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            long counter = 0;
            int offset = 0;
            while (offset < keySizeInBytes) {
                digest.update(seed);
                for (int i = 7; i >= 0; i--) {
                    digest.update((byte) (counter >>> (i * 8)));
                }
                byte[] block = digest.digest();
                int n = Math.min(block.length, keySizeInBytes - offset);
                System.arraycopy(block, 0, key, offset, n);
                offset += n;
                counter++;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return key;
    }
}
