/*
 * Builds a POST request that asks a cloud speech service for audio, in one of two modes chosen by
 * the constructor: mode 0 sends a JSON body with text and voice, mode 1 sends form parameters. A
 * response, or an error that still has a body, is handed to the engine's saveAudio. Its boolean
 * result becomes either a success or an error carrying the engine's errorMessage. Every response
 * path casts engine to CloudEngine, so only that type may be passed in.
 */
package app.speech;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeechRequest extends StringRequest {

  public final TtsProvider engine;
  public final String text, voice;
  /**
   * 0 selects the JSON body, 1 the form body; any other value would take the default branches,
   * which behave as form mode.
   */
  public final int mode;

  @Override
  public final String getBodyContentType() {
    // Must agree with the body built in getBody for the same mode.
    switch (mode) {
      case 0:
        return "application/json";
      default:
        return "application/x-www-form-urlencoded";
    }
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    switch (mode) {
      case 0:
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("text", this.text);
          jsonObject.put("voice", this.voice);
          // UTF-8 keeps non-ASCII text intact; the checked exceptions are rethrown unchecked
          // because getBody may only declare AuthFailureError.
          return jsonObject.toString().getBytes(StandardCharsets.UTF_8.name());
        } catch (JSONException | UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
      default:
        // Volley's default body URL-encodes the map returned by getParams.
        return super.getBody();
    }
  }

  @Override
  public Map getParams() throws AuthFailureError {
    switch (mode) {
      // The voice is sent as "le" and the text as "audio".
      case 1:
        Map<String, String> params = new HashMap<>();
        params.put("le", voice);
        params.put("audio", text);
        return params;
      default:
        // Mode 0 ignores params, because getBody already built the JSON body.
        return super.getParams();
    }
  }

  @Override
  public final HashMap getHeaders() {
    // Form mode adds a browser User-Agent, keep-alive and the UTF-8 charset that matches the
    // encoded form body.
    switch (mode) {
      case 0: {
        HashMap headers = new HashMap();
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "gzip,deflate,br");
        headers.put("Accept-Language", "en-US,en;q=0.5");
        headers.put("Content-Type", "application/json");
        return headers;
      }
      default: {
        HashMap headers = new HashMap();
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "gzip,deflate,br");
        headers.put("Accept-Language", "en-US,en;q=0.5");
        headers.put("Connection", "Keep-Alive");
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.75 Safari/537.36");
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return headers;
      }
    }
  }

  @Override
  public final VolleyError parseNetworkError(VolleyError volleyError) {
    // Both branches act the same: a failed response with a body still reaches saveAudio, while a
    // bodiless error is mapped by setErrorMessage to a readable message.
    switch (mode) {
      case 0:
        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
          ((CloudEngine) engine).saveAudio(response);
        } else {
          ((CloudEngine) engine).setErrorMessage(volleyError);
        }
        break;
      default:
        NetworkResponse response2 = volleyError.networkResponse;
        if (response2 != null) {
          ((CloudEngine) engine).saveAudio(response2);
        } else {
          ((CloudEngine) engine).setErrorMessage(volleyError);
        }
        break;
    }
    // Returned unchanged so Volley passes it to the error listener.
    return volleyError;
  }


  @Override
  public final Response<String> parseNetworkResponse(NetworkResponse response) {
    switch (mode) {
      case 0:
        Response<String> result;
        String str = String.valueOf(response.statusCode);
        CloudEngine engine1 = (CloudEngine) this.engine;
        // succeeded is set only when saveAudio reports true; the status code text is just the
        // result value handed to the listener.
        if (engine1.saveAudio(response)) {
          engine1.succeeded = true;
          result = Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
        } else {
          // Carries whatever message the engine holds after saveAudio failed.
          result = Response.error(new VolleyError(engine1.errorMessage));
        }
        return result;
      default:
        Response<String> result2;
        String str2 = String.valueOf(response.statusCode);
        CloudEngine engine2 = (CloudEngine) this.engine;
        if (engine2.saveAudio(response)) {
          engine2.succeeded = true;
          result2 = Response.success(str2, HttpHeaderParser.parseCacheHeaders(response));
        } else {
          result2 = Response.error(new VolleyError(engine2.errorMessage));
        }
        return result2;
    }
  }

  public SpeechRequest(CloudEngine engine, SpeechCallback listener, SpeechCallback errorListener, String text, String voice) {
    // Method 1 is Volley's POST.
    super(1, "https://tiktok-tts.weilnet.workers.dev/api/generation", listener, errorListener);
    this.mode = 0;
    this.engine = engine;
    this.text = text;
    this.voice = voice;
  }

  /**
   * The trailing byte only selects this overload and its value is unused; note that voice comes
   * before text here, the reverse of the other constructor.
   */
  public SpeechRequest(CloudEngine engine, SpeechCallback listener, SpeechCallback errorListener, String voice, String text, byte b) {
    super(1, "https://dict.youdao.com/dictvoice?", listener, errorListener);
    this.mode = 1;
    this.engine = engine;
    this.voice = voice;
    this.text = text;
  }
}
