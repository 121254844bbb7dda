/*
 * Performs a GET for one online voice and sends the reply to the provider that built it. The
 * variant picks a header set and tells the parse methods which provider class to cast the engine
 * to. So variant 0 must come with a BaiduEngine and any other variant with a CloudEngine, or the
 * cast throws. On a good reply, the provider's saveAudio writes the audio and this request sets
 * succeeded, delivering the status code as the result string. Otherwise the provider's
 * errorMessage becomes the error.
 */
package app.speech;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public final class TtsRequest extends StringRequest {

    // 0 is Baidu, 1 is Google, any other value is Naver
    public final int variant;
    public final TtsProvider engine;

    public TtsRequest(TtsProvider engine, String url, SpeechCallback listener, SpeechCallback errorListener, int variant) {
        // Method 0 is Request.Method.GET in Volley.
        super(0, url, listener, errorListener);
        this.variant = variant;
        this.engine = engine;
    }

    @Override
    public final HashMap getHeaders() {
        // A new map is built on each call. Every variant sends browser-style Accept and User-Agent
        // headers. Variant 0 adds Keep-Alive 300, variant 1 adds Accept-Language, and the default
        // adds a Referer and leaves br out of Accept-Encoding.
        switch (variant) {
            case 0:
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "*/*");
                hashMap.put("Accept-Encoding", "gzip,deflate,br");
                hashMap.put("Keep-Alive", "300");
                hashMap.put("Connection", "Keep-Alive");
                hashMap.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.75 Safari/537.36");
                return hashMap;
            case 1:
                HashMap hashMap2 = new HashMap();
                hashMap2.put("Accept", "*/*");
                hashMap2.put("Accept-Encoding", "gzip,deflate,br");
                hashMap2.put("Accept-Language", "en-US,en;q=0.5");
                hashMap2.put("Connection", "Keep-Alive");
                hashMap2.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.75 Safari/537.36");
                return hashMap2;
            default:
                HashMap hashMap3 = new HashMap();
                hashMap3.put("Accept", "*/*");
                hashMap3.put("Accept-Encoding", "gzip,deflate");
                hashMap3.put("Connection", "keep-alive");
                hashMap3.put("Referer", "http://papago.naver.com/");
                hashMap3.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.75 Safari/537.36");
                return hashMap3;
        }
    }

    // A failed request still hands its response, if any, to the engine so the error message is set
    @Override
    public final VolleyError parseNetworkError(VolleyError error) {
        switch (variant) {
            case 0: {
                // With a response body, saveAudio sets errorMessage from the status, so a 404
                // reply records "Error 404". Without a body, the VolleyError itself goes to
                // setErrorMessage.
                NetworkResponse networkResponse = error.networkResponse;
                BaiduEngine baiduEngine = (BaiduEngine) this.engine;
                if (networkResponse != null) {
                    baiduEngine.saveAudio(networkResponse);
                } else {
                    baiduEngine.setErrorMessage(error);
                }
                // The error is returned unchanged, so SpeechCallback.onErrorResponse still
                // receives it and then reads the engine's message.
                return error;
            }
            case 1: {
                NetworkResponse networkResponse = error.networkResponse;
                CloudEngine cloudEngine = (CloudEngine) this.engine;
                if (networkResponse != null) {
                    cloudEngine.saveAudio(networkResponse);
                } else {
                    cloudEngine.setErrorMessage(error);
                }
                return error;
            }
            // This matches variant 1; the switch on engineType inside saveAudio decides how the
            // body is read.
            default: {
                NetworkResponse networkResponse = error.networkResponse;
                CloudEngine cloudEngine = (CloudEngine) this.engine;
                if (networkResponse != null) {
                    cloudEngine.saveAudio(networkResponse);
                } else {
                    cloudEngine.setErrorMessage(error);
                }
                return error;
            }
        }
    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        switch (variant) {
            case 0: {
                // The delivered string is only the status code, such as "200"; the audio itself is
                // in the cache file.
                String str = networkResponse.statusCode + "";

                BaiduEngine baiduEngine = (BaiduEngine) this.engine;
                if (baiduEngine.saveAudio(networkResponse)) {
                    // succeeded is set here, before delivery, and SpeechCallback.onResponse checks
                    // it.
                    baiduEngine.succeeded = true;
                    // parseCacheHeaders lets Volley apply the reply's cache headers to this entry.
                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
                // A failed save is reported as a VolleyError that carries errorMessage, which
                // sends delivery to the error listener.
                return Response.error(new VolleyError(baiduEngine.errorMessage));
            }
            case 1: {
                String str = networkResponse.statusCode + "";

                CloudEngine cloudEngine = (CloudEngine) this.engine;
                if (cloudEngine.saveAudio(networkResponse)) {
                    cloudEngine.succeeded = true;
                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
                return Response.error(new VolleyError(cloudEngine.errorMessage));
            }
            // Variant 2 and any other value take the CloudEngine path.
            default: {
                String str2 = networkResponse.statusCode + "";

                CloudEngine cloudEngine2 = (CloudEngine) this.engine;
                if (cloudEngine2.saveAudio(networkResponse)) {
                    cloudEngine2.succeeded = true;
                    return Response.success(str2, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
                return Response.error(new VolleyError(cloudEngine2.errorMessage));
            }
        }
    }
}
