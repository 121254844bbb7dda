/*
 * Fetches speech audio for a text from Baidu's web TTS endpoint and stores it in the provider's
 * cache file. request() builds a GET TtsRequest of variant 0. When the reply arrives, TtsRequest
 * calls saveAudio, which either writes the audio and clears errorMessage or leaves an error text;
 * TtsRequest then marks succeeded only on a true result. Text length is limited in bytes, and
 * voices come from a raw resource.
 */
package app.speech;

import android.content.Context;

import app.core2.StreamUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.nortetra.talkit.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class BaiduEngine extends TtsProvider {

    public BaiduEngine(Context context) {
        super(context);
    }

    @Override // app.speech.TtsProvider
    public Request<String> request(String text, String langCode, SpeechCallback listener, SpeechCallback errorListener) {
        String format;
        // This is cleared before each request so that an earlier text's result cannot be reported
        // as success; only TtsRequest sets it back to true.
        this.succeeded = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("https://fanyi.baidu.com/gettts?lan=");
            sb.append(langCode);
            sb.append("&text=");
            // URLEncoder turns spaces into '+' and reserved or non-ASCII bytes into %XX, so "hi
            // there" is sent as hi+there.
            sb.append(URLEncoder.encode(text, StandardCharsets.UTF_8.name()));
            sb.append("&spd=3&source=web");
            format = sb.toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            throw new RuntimeException(e);
        }
        return new TtsRequest(this, format, listener, errorListener, 0);
    }

    @Override // app.speech.TtsProvider
    public ArrayList<OnlineVoice> getVoices() {
        return loadVoices(R.raw.voices_baidu);
    }

    @Override // app.speech.TtsProvider
    public int getMaxBytes() {
        // The maximum text size for one request to this endpoint.
        return 300;
    }

    // Writes an audio response to the cache file; otherwise records an error message
    public boolean saveAudio(NetworkResponse networkResponse) {
        // Without headers the method returns false and leaves errorMessage as it was.
        if (networkResponse.headers == null) {
            return false;
        }
        boolean z = false;
        String str = networkResponse.headers.containsKey("Content-Type") ? (String) networkResponse.headers.get("Content-Type") : null;
        if (str == null) {
            str = "";
        }
        int i = networkResponse.statusCode;
        try {
            // The reply needs both a status below 400 and an audio/ content type. A 200 reply with
            // text/html falls through and records "Error 200".
            if (i < 400 && str.startsWith("audio/")) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(this.cacheFile);
                     InputStream openResponseStream = TtsProvider.openResponseStream(networkResponse)) {
                    StreamUtils.copy(openResponseStream, fileOutputStream);
                }
                // The flag is set only after the copy finishes, so an exception during the copy
                // returns false with that exception's message.
                z = true;
                this.errorMessage = "";
            }
            if (!z) {
                StringBuilder sb = new StringBuilder();
                sb.append("Error ");
                sb.append(i);
                this.errorMessage = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        }
        return z;
    }
}
