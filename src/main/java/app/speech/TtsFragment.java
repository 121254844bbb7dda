/*
 * Dialog screen where the user types text, picks an engine and a voice, and has the text
 * synthesized and played or exported. generate checks the engine's length limit and derives a
 * cache file from engine, voice and text. It then reuses that file if it exists, or else queues
 * the engine's request on the fragment's Volley queue behind a progress dialog that SpeechCallback
 * instances answer. selectEngine builds the TtsProvider, reloads its voices and restores a voice,
 * and updateCount shows the text size against the limit. The queue lives from onAttach to
 * onDetach, the MediaPlayer until onDestroy.
 */
package app.speech;

import app.core.AppSettings;
import app.handlers.MenuCallback;
import app.handlers.SearchTextWatcher;
import app.listeners.CancelListener;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.widget.PlainEditText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class TtsFragment extends DialogFragment {
  public RequestQueue requestQueue;
  public MediaPlayer player;
  public TextView titleView, countView;
  public PlainEditText inputText;
  public AlertDialog dialog;
  public FloatingActionButton playButton;
  public String engineName;
  public ArrayList<OnlineVoice> voices;
  public OnlineVoice selectedVoice;
  public LanguageListAdapter adapter;
  /**
   * Set by every generate call, even one that returns early because a request is already running.
   */
  public boolean pendingSave;


	/**
	 * UTF-8 size of the text from the last updateCount, filled only for byte-based engines.
	 */
	public int byteCount;
	/**
	 * Name offered when exporting, derived from the text; outputFile is the cache file for the
	 * current engine, voice and text.
	 */
	public String fileName;
	public File outputFile;


  public TtsProvider engine;

  /**
   * Set to true once playback has started.
   */
  public boolean started;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // A fresh queue per attachment, since it needs the activity.
    requestQueue = Volley.newRequestQueue(requireActivity());
  }

  @Override
  public final void onDetach() {
    // generate checks for null here so nothing is queued after detach.
    requestQueue = null;
    super.onDetach();
  }

  @Override
  public final void onDestroy() {
    // The player of the last playback is released with the fragment.
    if (player != null) {
      player.release();
      player = null;
    }
    super.onDestroy();
  }

  @Override
  public final void onResume() {
    super.onResume();
    updateSubtitle();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tts, container, false);
		titleView = v.findViewById(R.id.fragment_tts_title);
    countView = v.findViewById(R.id.character_counter);
		inputText = v.findViewById(R.id.input_text_view);
    inputText.addTextChangedListener(new SearchTextWatcher(this, 1));
    playButton = v.findViewById(R.id.play_button);
    playButton.setOnClickListener(onPlayClick);
		ImageButton imageButton = v.findViewById(R.id.button_clear);
		TooltipCompat.setTooltipText(imageButton, imageButton.getContentDescription());
		imageButton.setOnClickListener(new ActionClickListener(this, 0));
		imageButton = v.findViewById(R.id.button_save);
		TooltipCompat.setTooltipText(imageButton, imageButton.getContentDescription());
		imageButton.setOnClickListener(new ActionClickListener(this, 2));
		imageButton = v.findViewById(R.id.button_share);
		TooltipCompat.setTooltipText(imageButton, imageButton.getContentDescription());
		imageButton.setOnClickListener(new ActionClickListener(this, 3));
    titleView.setOnClickListener(new ActionClickListener(this, 1));

    // The menu is bound to the view lifecycle and shown only while RESUMED, so it goes away with
    // the view.
    requireActivity().addMenuProvider(new MenuCallback(3, this), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    // Runs after the views are found, because selectEngine writes the title and counter.
    selectEngine(AppSettings.engineName);
		return v;
	}

  public final app.handlers.ActionClickListener onPlayClick = new app.handlers.ActionClickListener(2, this);

  /**
   * Either plays or exports audio for the current text, synthesizing it first when no cached file
   * exists.
   */
  public final void generate(boolean save) {
    pendingSave = save;
    // A non-null dialog means a request is in flight, so further taps are ignored until
    // dismissDialog clears it.
    if (dialog != null) {
      return;
    }
    if (inputText.length() > 0) {
      // Byte-based engines measure UTF-8 size: "héllo" is 5 characters but 6 bytes, checked
      // against getMaxBytes (16000 by default); other engines compare characters with getMaxChars
      // (4000 by default).
      if (this.engine.isByteBased()) {
        try {
          int length = inputText.getString().getBytes(StandardCharsets.UTF_8.name()).length;
          if (length > engine.getMaxBytes()) {
            Toast.makeText(getActivity(), R.string.exceed_max_file_size, Toast.LENGTH_SHORT).show();
            return;
          }
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
      } else if (inputText.length() > this.engine.getMaxChars()) {
				Toast.makeText(getActivity(), R.string.exceed_max_file_size, Toast.LENGTH_SHORT).show();
				return;
			}

			String text = inputText.getString();




      // The same engine, voice and text always map to the same file, so repeated requests reuse
      // it, while changing the voice gives a different file; selectedVoice must not be null here.
      String cacheKey = AppSettings.cacheKey(this.engineName + "_" + selectedVoice.name + "_" + text)+ ".mp3";
      File externalCacheDir = requireActivity().getExternalCacheDir();
      outputFile = new File(externalCacheDir, cacheKey);

			fileName = MainActivity.toSafeFileName(text).concat(".mp3");


			// A cached file skips the network: saving hands it to the document launcher, with
			// pendingExportFile set first, and otherwise it is played at once.
			if (outputFile.exists()) {
        if (pendingSave) {
          MainActivity activity = (MainActivity) requireActivity();
          activity.pendingExportFile = outputFile;
          try {
            activity.createDocumentLauncher.launch(fileName);
          } catch (Exception e) {
            activity.showToast(e.getMessage());
          }
        } else {
          playAudio(Uri.fromFile(outputFile));
        }
			} else {
        // Detached fragment: there is no queue to use, so nothing starts.
        if (requestQueue == null) {
          return;
        }
        // The engine is given the target file before its request is built.
        engine.cacheFile = outputFile;
				// The back key may cancel the dialog, but touches outside it may not; the negative
				// button also cancels.
				dialog = new AlertDialog.Builder(requireActivity())
						.setNegativeButton(R.string.cancel2, new CancelListener(3, this))
						.setCancelable(true)
						.setMessage(R.string.synthesizing)
						.create();
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);


        try {
          String voiceName = selectedVoice.name;
          Request<String> request = engine.request(text, voiceName, new SpeechCallback(this), new SpeechCallback(this));
          // Each attempt may take up to 30 s, with Volley's default retry count and backoff.
          request.setRetryPolicy(new DefaultRetryPolicy(30_000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
          // The tag lets every request from this screen be cancelled together.
          request.setTag("OnlineTtsFragment");
          requestQueue.add(request);
        } catch (Exception e) {
          e.printStackTrace();
          // No request is queued, so the dialog is closed here and the next tap can start again.
          dismissDialog();
        }
			}

    } else {
      // Empty input starts nothing.
      Toast.makeText(getActivity(), R.string.please_input_text, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the text size, prefixed by the sign when over the limit: 17000 bytes in byte mode shows
   * the sign then "17000 b", while 120 characters otherwise shows "120".
   */
  public final void updateCount() {
    try {
      String text = inputText.getString();
      // 128683 is the code point U+1F6AB (no entry sign)
      if (this.engine.isByteBased()) {
        byteCount = text.getBytes(StandardCharsets.UTF_8.name()).length;
        if (byteCount > this.engine.getMaxBytes()) {
          countView.setText(String.format(Locale.US, "%c %d b", 128683, byteCount));
        } else {
          countView.setText(String.format(Locale.US, "%d b", byteCount));
        }
      } else {
        if (text.length() > this.engine.getMaxChars()) {
          countView.setText(String.format(Locale.US, "%c %d", 128683, text.length()));
        } else {
          countView.setText(String.format(Locale.US, "%d", text.length()));
        }
      }
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * A name that matches no engine string leaves the current engine in place.
   */
  public final void selectEngine(String engineName) {
    this.engineName = engineName;
    if (engineName.equals(getString(R.string.engine_youdao))) {
      this.engine = new CloudEngine(getContext(), 3);
    } else if (engineName.equals(getString(R.string.engine_baidu))) {
      this.engine = new BaiduEngine(getContext());
    } else if (engineName.equals(getString(R.string.engine_tiktok))) {
      this.engine = new CloudEngine(getContext(), 2);
    } else if (engineName.equals(getString(R.string.engine_naver))) {
      this.engine = new CloudEngine(getContext(), 1);
    } else if (engineName.equals(getString(R.string.engine_google))) {
      this.engine = new CloudEngine(getContext(), 0);
    }
    voices = engine.getVoices();
    // The old adapter belonged to the old voice list, so it is dropped.
    adapter = null;
    // On first selection the saved voice name is restored, falling back to an English voice; on
    // later engine switches findVoice keeps the current voice's locale.
    if (selectedVoice == null) {
      String voiceName = AppSettings.voiceName;
      OnlineVoice found = null;
      Iterator<OnlineVoice> iterator = voices.iterator();
      while (iterator.hasNext()) {
        OnlineVoice voice = iterator.next();
        if (voice.name != null && voice.name.equals(voiceName)) {
          found = voice;
          break;
        }
      }
      selectedVoice = found;
      if (selectedVoice == null) {
        selectedVoice = findVoice(null);
      }
    } else {
      selectedVoice = findVoice(selectedVoice.locale);
    }

    if (selectedVoice != null) {
      // The voice's header entry supplies the group label, so the title reads "group" and then
      // "voice" on the next line.
      OnlineVoice voiceGroup = voices.get(selectedVoice.groupIndex);
      AppSettings.voiceName = selectedVoice.name;
      titleView.setText(String.format(Locale.US, "%s\n%s", voiceGroup.label, selectedVoice.label));
    }

    updateSubtitle();
    updateCount();
  }

  public final void updateSubtitle() {
    String text = getString(R.string.tts) + " - " + engineName;
    ((MainActivity) requireActivity()).toolbar.setSubtitle(text);
  }

  /**
   * Releases any previous player before creating the next one; MediaPlayer.create returns null
   * when it fails, and the resulting exception ends in the audio error toast.
   */
  public final void playAudio(Uri uri) {
    try {
      if (player != null) {
        player.reset();
        player.release();
        player = null;
      }
			player = MediaPlayer.create(getContext(), uri);
			player.start();
      playButton.setImageResource(R.drawable.ic_baseline_pause_24);
      player.setOnCompletionListener(new PlaybackCompletionListener(this));
      started = true;
		} catch (Exception e) {
      try {
        ((MainActivity) requireActivity()).showToastResource(R.string.audio_error);
      } catch (Exception ignored) {
      }
    }
  }



  /**
   * Picks a voice for a locale tag: null or "en" become "en_US". With "fr", an exact "fr" voice
   * wins, otherwise the first voice whose locale starts with "fr", otherwise the first voice of
   * all. Header entries are skipped. The tag needs at least two characters.
   */
  public final OnlineVoice findVoice(String tag) {
    String lang;
    String preferredLang;
    if (tag == null || tag.equals("en")) {
      preferredLang = "en_US";
    } else {
      preferredLang = tag;
    }
    lang = preferredLang.substring(0, 2);
    OnlineVoice fallback = null;
    for (OnlineVoice voice : voices) {
      if (voice.name == null) {
        continue;
      }
      if (voice.locale.equals(preferredLang)) {
        return voice;
      } else if (fallback == null || (!fallback.locale.startsWith(lang) && voice.locale.startsWith(lang))) {
        fallback = voice;
      }
    }
    return fallback;
  }

  /**
   * Clearing the field is what lets generate accept the next request; any exception from
   * dismissing is ignored.
   */
  public final void dismissDialog() {
    try {
      if (dialog != null) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        dialog = null;
      }
    } catch (Exception ignored) {
    }
  }

}
