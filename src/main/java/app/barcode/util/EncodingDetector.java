/*
 * Guesses a text file's charset from at most its first 64 KiB. The bytes are read into one buffer
 * and checked for a UTF-16 byte order mark, then strictly decoded as UTF-8. The returned name
 * tells the caller which charset to read the file with.
 */
package app.barcode.util;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * 文件编码检测：UTF-16 的 BOM 优先；其余按 UTF-8 严格解码，能解通即 UTF-8，否则按 GBK（中文 Windows 默认编码）。
 */
public final class EncodingDetector {

    private static final int SAMPLE_SIZE = 64 * 1024;

    private EncodingDetector() {
    }

    public static String detectEncoding(Uri uri, Context context) throws IOException {
        byte[] buf = new byte[SAMPLE_SIZE];
        int len = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            int n;
            // A single read may return fewer bytes than asked for, so the loop keeps filling until
            // the buffer is full or the stream ends.
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
                len += n;
            }
        }
        if (len >= 2 && ((buf[0] == (byte) 0xFE && buf[1] == (byte) 0xFF)
                || (buf[0] == (byte) 0xFF && buf[1] == (byte) 0xFE))) {
            return "UTF-16";
        }
        // The output buffer holds len + 1 chars, which is enough because UTF-8 never yields more
        // chars than bytes. An empty file decodes cleanly and reports UTF-8.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // endOfInput is false only for a cut sample, so a character split at its end is not malformed.
        boolean utf8 = !decoder.decode(ByteBuffer.wrap(buf, 0, len), CharBuffer.allocate(len + 1),
                len < SAMPLE_SIZE).isError();
        return utf8 ? "UTF-8" : "GBK";
    }
}
