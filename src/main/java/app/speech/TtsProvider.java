/*
 * Base of the speech engines: each subclass builds the request for a text and voice and supplies
 * its voice list. cacheFile, errorMessage and succeeded are shared with the fragment and the
 * request callbacks. Helpers here decode compressed bodies, load voice lists from gzipped raw JSON
 * resources and turn Volley errors into user-facing messages. The size limits default to 4000
 * characters or 16000 bytes.
 */
package app.speech;

import app.core.AppSettings;

import android.content.Context;

import com.nortetra.talkit.R;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.brotli.dec.BrotliInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TtsProvider {
  public final Context context;
	/**
	 * Target file for the next audio, set by the fragment before each request.
	 */
	public File cacheFile;
  public String errorMessage = "";
  public boolean succeeded;

  public TtsProvider(Context context) {
    this.context = context;
  }

  public abstract Request<String> request(String text, String voiceName, SpeechCallback successListener, SpeechCallback errorListener);

  public abstract ArrayList<OnlineVoice> getVoices();

  /**
   * Wraps the body in a decoder picked by Content-Encoding; a missing header, or a value such as
   * "gzip, br" that matches no case, yields the raw bytes, and a missing body yields null.
   */
  public static InputStream openResponseStream(NetworkResponse response) throws IOException {
    if (response.data == null) {
      return null;
    }
    InputStream inputStream = new ByteArrayInputStream(response.data);
    Map headers = response.headers;
    String encoding = headers != null ? (String) headers.get("Content-Encoding") : null;
    if (encoding != null) {
      switch (encoding) {
        case "gzip":
          return new GZIPInputStream(inputStream);
        case "deflate":
          return new InflaterInputStream(inputStream);
        case "br":
          return new BrotliInputStream(inputStream);
      }
    }
    return inputStream;
  }

  public int getMaxBytes() {
    // 4 × 4000 = 16000, because UTF-8 uses at most four bytes per code point.
    return 4 * getMaxChars();
  }

  public int getMaxChars() {
    return 4000;
  }

  /**
   * Reads a gzipped JSON array of {category, voices:[{label, locale, name}]}. Each category adds a
   * header, then its voices pointing back to it: two categories of two voices give header 0,
   * voices 1–2, header 3, voices 4–5. Any failure returns the list built so far, possibly empty.
   */
  public final ArrayList<OnlineVoice> loadVoices(int resId) {
    ArrayList<OnlineVoice> voices = new ArrayList<>();
    try {
      GZIPInputStream gin = new GZIPInputStream(context.getResources().openRawResource(resId));
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gin));
      StringBuilder stringBuilder = new StringBuilder();

      String line;
      while ((line = bufferedReader.readLine()) != null) {
        stringBuilder.append(line);
      }
      // Closing the reader also closes the gzip and resource streams.
      bufferedReader.close();
      JSONArray jsonArray = new JSONArray(stringBuilder.toString());
      Locale englishLocale = new Locale("en");

      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject speaker = jsonArray.getJSONObject(i);
        String label = speaker.getString("category");
        voices.add(new OnlineVoice(label, null, null, -1));
        int groupIndex = voices.size() - 1;
        JSONArray array = speaker.getJSONArray("voices");

        for (int j = 0; j < array.length(); ++j) {
          JSONObject object = array.getJSONObject(j);
          String name = object.getString("label");
          String languageCode = object.getString("locale");
          // A label given as the text "null" is replaced by the locale's English display name.
          if (name.equals("null")) {
            name = AppSettings.toLocale(languageCode).getDisplayName(englishLocale);
          }
          voices.add(new OnlineVoice(name, object.getString("name"), languageCode, groupIndex));
        }
      }
    } catch (Exception ignored) {
    }

    return voices;
  }

	/**
	 * True by default only for instances of that one subclass; the fragment then checks UTF-8
	 * bytes instead of characters.
	 */
	public boolean isByteBased() {
    return this instanceof BaiduEngine;
  }


  public final void setErrorMessage(VolleyError error) {
    // Host-lookup and connection failures become one network message; any other message is kept as
    // it is.
    if (error.getMessage() != null) {
      errorMessage = error.getMessage();
      if (errorMessage.startsWith("java.net.UnknownHostException") || errorMessage.startsWith("java.net.ConnectException")) {
        errorMessage = context.getString(R.string.network_server_error);
      }
    } else {
      // With no message, the text is chosen by the error subclass; a type not listed here leaves
      // errorMessage null.
      errorMessage = error.getMessage();
      if (error instanceof NetworkError) {
        errorMessage = context.getString(R.string.request_error);
      } else if (error instanceof TimeoutError) {
        errorMessage = context.getString(R.string.connection_timeout_error);
      } else if (error instanceof ServerError) {
        errorMessage = context.getString(R.string.server_error);
      } else if (error instanceof ParseError) {
        errorMessage = context.getString(R.string.parse_error);
      }
    }
  }
}
