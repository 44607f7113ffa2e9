// Stand-in for the reading device (国学馆 reader), not the real device: the frame layout it speaks,
// "S" "N" LH LL ID params... CK with L = len(params)+2 and CK = (LH+LL+ID+sum(params)) & 0xFF, the
// same bytes the app's BtCmd.getCmdBytes builds. Plain JDK.
package wifireader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Frames {

    private Frames() {
    }

    /** One whole frame for id and params. */
    static byte[] frame(int id, byte[] params) {
        int dataLen = params.length + 2;
        byte[] b = new byte[dataLen + 4];
        b[0] = 'S';
        b[1] = 'N';
        b[2] = (byte) ((dataLen >> 8) & 0xFF);
        b[3] = (byte) (dataLen & 0xFF);
        b[4] = (byte) id;
        System.arraycopy(params, 0, b, 5, params.length);
        int sum = 0;
        for (int i = 2; i < b.length - 1; i++) {
            sum += b[i];
        }
        b[b.length - 1] = (byte) (sum & 0xFF);
        return b;
    }

    /**
     * UTF-8 bytes of s, cut at a character boundary to at most 127 bytes: the app reads every
     * one-byte length as a signed byte.
     */
    static byte[] utf8(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        if (b.length <= 127) {
            return b;
        }
        int end = 127;
        while (end > 0 && (b[end] & 0xC0) == 0x80) {
            end--;
        }
        byte[] cut = new byte[end];
        System.arraycopy(b, 0, cut, 0, end);
        return cut;
    }

    /** Params builder: one-byte-length strings, two-byte numbers, single bytes. */
    static final class Params {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Params str(String s) {
            byte[] b = utf8(s);
            out.write(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        Params raw(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            return this;
        }

        Params u16(int v) {
            out.write((v >> 8) & 0xFF);
            out.write(v & 0xFF);
            return this;
        }

        Params u8(int v) {
            out.write(v & 0xFF);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** Reads the phone's params: one-byte-length strings, two-byte numbers, bytes, raw rest. */
    static final class Reader {
        private final byte[] p;
        private int pos;

        Reader(byte[] p) {
            this.p = p;
        }

        String str() {
            int len = u8();
            String s = new String(p, pos, len, StandardCharsets.UTF_8);
            pos += len;
            return s;
        }

        String rest() {
            String s = new String(p, pos, p.length - pos, StandardCharsets.UTF_8);
            pos = p.length;
            return s;
        }

        int u16() {
            int v = ((p[pos] & 0xFF) << 8) | (p[pos + 1] & 0xFF);
            pos += 2;
            return v;
        }

        int u8() {
            return p[pos++] & 0xFF;
        }

        int s8() {
            return p[pos++];
        }
    }

    /** Hex of a byte array, "13 32". */
    static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
