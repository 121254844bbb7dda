/*
 * Serves several online text-to-speech services through one provider, picking the service from the
 * engineType given at construction. Each method switches on that type. request() builds a
 * URL-based TtsRequest for types 0 and 1 and a SpeechRequest for all others, while the voice and
 * limit methods give per-type voice lists and text sizes. saveAudio turns a reply into the cache
 * file plus an errorMessage, and TtsRequest marks succeeded when it returns true. request() resets
 * succeeded first, so the flag only reflects the latest call.
 */
package app.speech;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.core2.StreamUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.nortetra.talkit.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class CloudEngine extends TtsProvider {
    public static boolean initialized;
    public static String lastMessage = "";
    // 0 is Google, 1 is Naver, 2 and any other value use SpeechRequest
    public final int engineType;

    public CloudEngine(Context context, int engineType) {
        super(context);
        this.engineType = engineType;
    }

    @Override // app.speech.TtsProvider
    public final int getMaxChars() {
        // Character limits by type: 0 gives 200, 1 gives 1000, 2 gives 800, and any other type
        // gives 200.
        int i = this.engineType;
        if (i != 0) {
            if (i == 1) {
                return 1000;
            }
            if (i != 2) {
                return 200;
            }
            return 800;
        }
        return 200;
    }

    @Override // app.speech.TtsProvider
    public boolean isByteBased() {
        // Only type 2 counts text by bytes; the other types keep the base class rule.
        if (this.engineType == 2) {
            return true;
        }
        return super.isByteBased();
    }

    @Override // app.speech.TtsProvider
    public int getMaxBytes() {
        int i = this.engineType;
        // The condition reduces to engineType == 2, which gets 300; every other type uses the base
        // value.
        if (i != 0 && i != 1 && i == 2) {
            return 300;
        }
        return super.getMaxBytes();
    }

    @Override // app.speech.TtsProvider
    public final Request<String> request(String text, String langCode, SpeechCallback listener, SpeechCallback errorListener) {
        switch (this.engineType) {
            case 0:
                // Each branch clears succeeded before building its request, so a stale success is
                // not reported.
                succeeded = false;
                try {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("https://translate.google.com/translate_tts?tl=");
                    sb2.append(langCode);
                    // The q parameter carries the UTF-8 percent-encoded text, so "good day" is
                    // sent as good+day; tl carries langCode without encoding.
                    sb2.append("&ie=UTF-8&total=1&idx=0&client=tw-ob&prev=input&q=");
                    sb2.append(URLEncoder.encode(text, StandardCharsets.UTF_8.name()));
                    return new TtsRequest(this, sb2.toString(), listener, errorListener, 1);
                } catch (UnsupportedEncodingException e2) {
                    throw new RuntimeException(e2);
                }
            case 1:
                succeeded = false;
                try {
                    StringBuilder sb = new StringBuilder();
                    // A langCode that contains an underscore selects the dictionary endpoint with
                    // the speaker first. Any other code uses the nvoice endpoint, which also asks
                    // for mp3 at speed 0. Both pass variant 2, which TtsRequest treats as the
                    // Naver header set.
                    if (langCode.contains("_")) {
                        sb.append("https://dict.naver.com/tts?service=dictionary&speaker=");
                        sb.append(langCode);
                        sb.append("&text=");
                        sb.append(URLEncoder.encode(text, StandardCharsets.UTF_8.name()));
                    } else {
                        sb.append("https://dict.naver.com/api/nvoice?service=dictionary&speech_fmt=mp3&text=");
                        sb.append(URLEncoder.encode(text, StandardCharsets.UTF_8.name()));
                        sb.append("&speaker=");
                        sb.append(langCode);
                        sb.append("&speed=0");
                    }
                    return new TtsRequest(this, sb.toString(), listener, errorListener, 2);
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            case 2:
                succeeded = false;
                // Type 2 passes text before langCode. The default branch passes langCode before
                // text plus a byte argument, which selects a different SpeechRequest constructor.
                return new SpeechRequest(this, listener, errorListener, text, langCode);
            default:
                succeeded = false;
                return new SpeechRequest(this, listener, errorListener, langCode, text, (byte) 0);
        }
    }

    @Override // app.speech.TtsProvider
    public final ArrayList<OnlineVoice> getVoices() {
        // Types 0, 1 and 2 each load their own list, and any other type loads voices_youdao.
        int i = this.engineType;
        if (i != 0) {
            if (i != 1) {
                return i != 2 ? loadVoices(R.raw.voices_youdao) : loadVoices(R.raw.voices_tiktok);
            }
            return loadVoices(R.raw.voices_naver);
        }
        return loadVoices(R.raw.voices_google);
    }

    // Writes the received audio to the cache file; otherwise records an error message
    public final boolean saveAudio(NetworkResponse networkResponse) {
        // Types 1 and 2 have their own reply checks; case 0 shares the default branch with every
        // other type.
        switch (this.engineType) {
            case 0:
            default: {
                // Without headers the method returns false and leaves errorMessage unchanged.
                if (networkResponse.headers == null) {
                    return false;
                }
                boolean z = false;
                String str2 = networkResponse.headers.containsKey("Content-Type") ? (String) networkResponse.headers.get("Content-Type") : null;
                // A missing Content-Type becomes an empty string. That fails the audio/ check and
                // records "Error <status>".
                if (str2 == null) {
                    str2 = "";
                }
                int i = networkResponse.statusCode;
                try {
                    if (i < 400 && str2.startsWith("audio/")) {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(this.cacheFile);
                             InputStream openResponseStream = TtsProvider.openResponseStream(networkResponse)) {
                            StreamUtils.copy(openResponseStream, fileOutputStream);
                        }
                        // This is set only after the stream copy completes, so a failed copy
                        // returns false with the exception's message.
                        z = true;
                        this.errorMessage = "";
                    }
                    if (!z) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Error ");
                        sb.append(i);
                        this.errorMessage = sb.toString();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    this.errorMessage = e2.getMessage();
                }
                return z;
            }

            case 1: {
                Map headers = networkResponse.headers;
                if (headers == null) {
                    return false;
                }
                boolean z2 = false;
                String str3 = headers.containsKey("Content-Type") ? (String) headers.get("Content-Type") : null;
                if (str3 == null) {
                    str3 = "";
                }
                // If Content-Length is absent, parseInt(null) throws NumberFormatException. The
                // catch below turns that into false with the exception's message.
                try {
                    // An empty body means the voice could not be streamed
                    if (Integer.parseInt((String) headers.get("Content-Length")) <= 0) {
                        this.errorMessage = this.context.getString(R.string.msg_voice_not_streamed);
                        return false;
                    }
                    int i2 = networkResponse.statusCode;
                    // Unlike the default branch, this check also needs the Content-Type key
                    // itself. For example, status 200 with Content-Length 5120 and audio/mpeg
                    // passes.
                    if (i2 < 400 && headers.containsKey("Content-Type") && str3.startsWith("audio/")) {
                        try (FileOutputStream fileOutputStream2 = new FileOutputStream(this.cacheFile);
                             InputStream openResponseStream2 = TtsProvider.openResponseStream(networkResponse)) {
                            StreamUtils.copy(openResponseStream2, fileOutputStream2);
                        }
                        z2 = true;
                        this.errorMessage = "";
                    }
                    if (!z2) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Error ");
                        sb2.append(i2);
                        this.errorMessage = sb2.toString();
                    }
                } catch (Exception e7) {
                    e7.printStackTrace();
                    this.errorMessage = e7.getMessage();
                }
                return z2;
            }
            case 2:
                // The reply is JSON holding the audio as Base64 in "data"
                try {
                    // Type 2 ignores the status code and judges the reply only by its JSON body.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(TtsProvider.openResponseStream(networkResponse)));

                    StringBuilder sb3 = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // readLine drops line breaks, so the joined text is the JSON without them,
                        // which the parser accepts.
                        sb3.append(readLine);
                    }
                    bufferedReader.close();
                    JSONObject jSONObject = new JSONObject(sb3.toString());
                    // A missing "success" key or a body that is not JSON throws, and the outer
                    // catch records that message.
                    if (jSONObject.getBoolean("success")) {
                        // Flag 0 is Base64.DEFAULT, and the decoded bytes replace the whole cache
                        // file.
                        byte[] decode = Base64.decode(jSONObject.getString("data"), 0);
                        try (FileOutputStream fileOutputStream3 = new FileOutputStream(this.cacheFile)) {
                            fileOutputStream3.write(decode);
                            return true;
                        } catch (Exception e3) {
                            this.errorMessage = e3.getMessage();
                            Log.e("Tiktok", e3.getMessage());
                            return false;
                        }
                    }
                    // When "success" is false, the service's "error" text becomes the message. If
                    // that key is also absent, getString throws and the outer catch stores the
                    // exception message instead.
                    this.errorMessage = jSONObject.getString("error");
                    return false;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    this.errorMessage = e4.getMessage();
                    return false;
                }
        }

    }
}
