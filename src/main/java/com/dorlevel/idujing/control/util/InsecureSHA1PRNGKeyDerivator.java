package com.dorlevel.idujing.control.util;

/**
 * Android 9 (API 28) dropped the "Crypto" provider, whose SHA1PRNG turned a seed into a key in a
 * fixed way. This class gives the same bytes that SecureRandom.getInstance("SHA1PRNG", "Crypto"),
 * seeded once with setSeed(seed) and then read with nextBytes, gave, so keys made before and after
 * API 28 match.
 *
 * The algorithm: the seed is run through SHA-1 frame by frame (64 bytes each), keeping the
 * intermediate hash. Each 20-byte output block then hashes the frame holding the seed bytes left
 * over, a 64-bit big-endian counter (0, 1, 2 ...) placed from word (left + 7) / 4 on, the 0x80
 * end marker and the bit length (seed length + 8) * 8, continuing from the hash of the previous
 * block. A frame too full for counter and length spills them into an extra frame.
 */
public class InsecureSHA1PRNGKeyDerivator {

    private static final int[] START = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
    private static final int MAX_BYTES = 48;

    private InsecureSHA1PRNGKeyDerivator() {
    }

    /**
     * size may be any count. Output comes 20 bytes per counter step, and the last block is cut
     * short. The same seed and size always give the same bytes.
     */
    public static byte[] deriveInsecureKey(byte[] seed, int size) {
        int[] hash = START.clone();
        int[] words = new int[80];
        int length = seed.length;
        // The seed length rounded down to 64: a 70-byte seed hashes one full frame and leaves 6
        // bytes.
        int full = length - length % 64;
        for (int off = 0; off < full; off += 64) {
            for (int i = 0; i < 16; i++) {
                words[i] = readWord(seed, off + 4 * i, 4);
            }
            compress(hash, words);
        }
        // The bytes left over fill the frame word by word; a last partial word is cleared first.
        int left = length - full;
        for (int i = 0; i < left; i += 4) {
            words[i / 4] = readWord(seed, full + i, Math.min(4, left - i));
        }

        int lastWord = left == 0 ? 0 : (left + 7) >> 2;
        for (int i = lastWord + 3; i < 18; i++) {
            words[i] = 0;
        }
        int[] extra = new int[16];
        // Bit length of the seed plus the 8-byte counter: a 20-byte seed gives 20 * 8 + 64 = 224.
        long bits = ((long) length << 3) + 64;
        if (left < MAX_BYTES) {
            words[14] = (int) (bits >>> 32);
            words[15] = (int) bits;
        } else {
            extra[14] = (int) (bits >>> 32);
            extra[15] = (int) bits;
        }

        byte[] out = new byte[size];
        int done = 0;
        // Number of seed bytes already in the word where the counter starts; 0 means the counter
        // starts on a word boundary.
        int shift = left & 3;
        for (long counter = 0; done < size; counter++) {
            if (shift == 0) {
                words[lastWord] = (int) (counter >>> 32);
                words[lastWord + 1] = (int) counter;
                words[lastWord + 2] = 0x80000000;
            } else {
                // The counter's top bytes go into the free low bytes of that word, the rest into the
                // next two words, followed by the end marker.
                int bitsLeft = 8 * (4 - shift);
                words[lastWord] |= (int) (counter >>> (64 - bitsLeft)) & (int) ((1L << bitsLeft) - 1);
                words[lastWord + 1] = (int) (counter >>> (32 - bitsLeft));
                words[lastWord + 2] = (int) (counter << bitsLeft) | (0x80 << (bitsLeft - 8));
            }
            if (left > MAX_BYTES) {
                extra[0] = words[16];
                extra[1] = words[17];
            }
            compress(hash, words);
            if (left > MAX_BYTES) {
                int[] frame = new int[16];
                System.arraycopy(words, 0, frame, 0, 16);
                System.arraycopy(extra, 0, words, 0, 16);
                compress(hash, words);
                System.arraycopy(frame, 0, words, 0, 16);
            }
            for (int i = 0; i < 20 && done < size; i++) {
                // Each hash word is written big-endian: output byte i is byte i % 4 of word i / 4.
                out[done++] = (byte) (hash[i / 4] >>> (24 - 8 * (i % 4)));
            }
        }
        return out;
    }

    private static int readWord(byte[] b, int off, int count) {
        // Bytes fill from the top, so a short word has zero low bytes: 0x12, 0x34 give 0x12340000.
        int w = 0;
        for (int i = 0; i < count; i++) {
            w |= (b[off + i] & 0xFF) << (24 - 8 * i);
        }
        return w;
    }

    /**
     * One SHA-1 block step over words[0..15] (words[16..79] receive the message schedule), added
     * into hash.
     */
    private static void compress(int[] hash, int[] words) {
        // The message schedule overwrites words[16..79] on every call.
        for (int t = 16; t < 80; t++) {
            words[t] = Integer.rotateLeft(words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16], 1);
        }
        int a = hash[0], b = hash[1], c = hash[2], d = hash[3], e = hash[4];
        for (int t = 0; t < 80; t++) {
            int f;
            int k;
            if (t < 20) {
                f = (b & c) | (~b & d);
                k = 0x5A827999;
            } else if (t < 40) {
                f = b ^ c ^ d;
                k = 0x6ED9EBA1;
            } else if (t < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8F1BBCDC;
            } else {
                f = b ^ c ^ d;
                k = 0xCA62C1D6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + words[t] + k;
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        // int overflow wraps, which is the mod 2^32 addition SHA-1 needs.
        hash[0] += a;
        hash[1] += b;
        hash[2] += c;
        hash[3] += d;
        hash[4] += e;
    }
}
