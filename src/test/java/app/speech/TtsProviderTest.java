/*
 * Checks that TtsProvider.openResponseStream gives back the original bytes when a Volley response
 * carries a deflated body and a Content-Encoding of deflate.
 */
package app.speech;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

public class TtsProviderTest {
    @Test
    public void aDeflatedBodyIsInflated() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Closing the stream at the end of the try block writes the final deflate data, so body
        // holds a complete compressed stream before it is read.
        try (DeflaterOutputStream out = new DeflaterOutputStream(body)) {
            out.write("audio bytes".getBytes(StandardCharsets.UTF_8));
        }
        NetworkResponse response = new NetworkResponse(200, body.toByteArray(), Map.of("Content-Encoding", "deflate"), false);
        byte[] read = TtsProvider.openResponseStream(response).readAllBytes();
        assertEquals("audio bytes", new String(read, StandardCharsets.UTF_8));
    }
}
