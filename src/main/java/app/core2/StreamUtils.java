package app.core2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class StreamUtils {

    /** Copies everything left in in to out; neither stream is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Counts the sentence breaks in a UTF-8 text: a period, !, ?, their full-width forms or a
     * newline followed by white space. 0 means the text is a single chunk; -1 that it can't be read.
     */
    public static int classify(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            int breaks = 0;
            for (int i = 0; i + 1 < text.length(); i++) {
                if (".!?\n\u3002\uff01\uff1f".indexOf(text.charAt(i)) >= 0 && Character.isWhitespace(text.charAt(i + 1))) {
                    breaks++;
                }
            }
            return breaks;
        } catch (IOException e) {
            return -1;
        }
    }
}
