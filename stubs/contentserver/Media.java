// Stand-in for the app's content server (not the real server): media it generates itself
// (solid-colour PNG covers, a seven-segment PNG captcha, WAV tones, .lrc lyric text).
package contentserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Media {
    static final double SECONDS = 2.0;
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Media() {}

    /** A plain square PNG whose colour follows the key (same key, same colour). */
    static byte[] cover(String key) {
        return CACHE.computeIfAbsent("cover:" + key, k -> {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
            g.fillRect(0, 0, 120, 120);
            g.dispose();
            return png(img);
        });
    }

    /** The digits of code drawn as seven-segment figures (no fonts needed). */
    static byte[] captcha(String code) {
        int[] seg = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        BufferedImage img = new BufferedImage(20 + 30 * code.length(), 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), 50);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int m = seg[Math.floorMod(Character.digit(code.charAt(i), 10), 10)], x = 12 + 30 * i, y = 7, w = 18, h = 18, t = 3;
            if ((m & 1) != 0) g.fillRect(x, y, w, t);
            if ((m & 2) != 0) g.fillRect(x + w - t, y, t, h);
            if ((m & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
            if ((m & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
            if ((m & 16) != 0) g.fillRect(x, y + h, t, h);
            if ((m & 32) != 0) g.fillRect(x, y, t, h);
            if ((m & 64) != 0) g.fillRect(x, y + h - 1, w, t);
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A soft tone of SECONDS length; lossless = 44.1 kHz stereo, standard = 16 kHz mono (16-bit PCM). */
    static byte[] wav(String id, boolean lossless) {
        return CACHE.computeIfAbsent("wav:" + id + lossless, k -> {
            int rate = lossless ? 44100 : 16000, ch = lossless ? 2 : 1, frames = (int) (rate * SECONDS);
            double freq = 330 + 55 * Math.floorMod(id.hashCode(), 8);
            ByteBuffer b = ByteBuffer.allocate(44 + frames * ch * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + frames * ch * 2)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                    .putShort((short) ch).putInt(rate).putInt(rate * ch * 2).putShort((short) (ch * 2))
                    .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(frames * ch * 2);
            for (int i = 0; i < frames; i++) {
                double env = Math.min(1, Math.min(i, frames - i) / (rate * 0.05));
                short s = (short) (3000 * env * Math.sin(2 * Math.PI * freq * i / rate));
                for (int c = 0; c < ch; c++) b.putShort(s);
            }
            return b.array();
        });
    }

    /** Timed lyric lines spread over the audio length. */
    static byte[] lrc(String title, String author, List<String> lines) {
        StringBuilder sb = new StringBuilder("[ti:" + title + "]\n[ar:" + author + "]\n");
        for (int i = 0; i < lines.size(); i++) {
            int cs = (int) (SECONDS * 100 * i / lines.size());
            sb.append(String.format("[00:%02d.%02d]%s%n", cs / 100, cs % 100, lines.get(i)));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
