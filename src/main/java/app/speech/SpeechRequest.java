package app.speech;

import h.q;

import i.c_2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mode 0 (first constructor) posts a JSON body. mode 1 (the byte-flag constructor) posts form
 * parameters.
 */
public final class SpeechRequest extends i.e {

  public final TtsProvider engine;
  public final String text, voice;
  public final int mode;

  @Override
  public final String h() {
    switch (mode) {
      case 0:
        return "application/json";
      default:
        return "application/x-www-form-urlencoded";
    }
  }

  /**
   * Only mode 0 builds its own body: text and voice as JSON.
   */
  @Override
  public byte[] g() {
    switch (mode) {
      case 0:
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("text", this.text);
          jsonObject.put("voice", this.voice);
          return jsonObject.toString().getBytes(Z0.a_2.a.name());
        } catch (JSONException | UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
      default:
        return super.g();
    }
  }

  @Override
  public Map k() {
    switch (mode) {
      // Text is sent as "le" and the voice as "audio".
      case 1:
        Map<String, String> params = new HashMap<>();
        params.put("le", text);
        params.put("audio", voice);
        return params;
      default:
        return super.k();
    }
  }

  @Override
  public final HashMap j() {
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

  /**
   * A body that came with an error is still handed to saveAudio. Without one, only the error
   * message is kept.
   */
  @Override
  public final q q(q volleyError) {
    switch (mode) {
      case 0:
        h.h_2 response = volleyError.e;
        if (response != null) {
          ((CloudEngine) engine).saveAudio(response);
        } else {
          ((CloudEngine) engine).setErrorMessage(volleyError);
        }
        break;
      default:
        h.h_2 response2 = volleyError.e;
        if (response2 != null) {
          ((CloudEngine) engine).saveAudio(response2);
        } else {
          ((CloudEngine) engine).setErrorMessage(volleyError);
        }
        break;
    }
    return volleyError;
  }


  /**
   * Succeeds only when saveAudio accepts the response. Otherwise it fails with the engine's
   * errorMessage. This is the only place succeeded is set.
   */
  @Override
  public final h.n_2 r(h.h_2 response) {
    switch (mode) {
      case 0:
        h.n_2 result;
        String str = String.valueOf(response.a);
        CloudEngine engine1 = (CloudEngine) this.engine;
        if (engine1.saveAudio(response)) {
          engine1.succeeded = true;
          result = new h.n_2(str, c_2.a(response));
        } else {
          result = new h.n_2(new q(engine1.errorMessage));
        }
        return result;
      default:
        h.n_2 result2;
        String str2 = String.valueOf(response.a);
        CloudEngine engine2 = (CloudEngine) this.engine;
        if (engine2.saveAudio(response)) {
          engine2.succeeded = true;
          result2 = new h.n_2(str2, c_2.a(response));
        } else {
          result2 = new h.n_2(new q(engine2.errorMessage));
        }
        return result2;
    }
  }

  public SpeechRequest(CloudEngine engine, SpeechCallback listener, SpeechCallback errorListener, String str, String str2) {
    super(1, "https://tiktok-tts.weilnet.workers.dev/api/generation", listener, errorListener);
    this.mode = 0;
    this.engine = engine;
    this.text = str;
    this.voice = str2;
  }

  /**
   * The byte parameter only selects this overload, and its value is unused.
   */
  public SpeechRequest(CloudEngine engine, SpeechCallback listener, SpeechCallback errorListener, String str, String str2, byte b) {
    super(1, "https://dict.youdao.com/dictvoice?", listener, errorListener);
    this.mode = 1;
    this.engine = engine;
    this.text = str;
    this.voice = str2;
  }
}
