/*
 * Turns typed text into speech through one of several engines and plays, saves or shares the
 * resulting MP3. selectEngine builds the engine for a display name, loads its language list and
 * picks a language. updateCharCount and speak check the text against the engine's byte or
 * character limit. speak reuses an audio file cached under a digest of engine name, language code
 * and text, or otherwise queues a synthesis request on the shared RequestQueue behind a progress
 * dialog. onCreateView must bind the views before selectEngine runs, since selectEngine writes
 * into the binding.
 */
package com.nortetra.talkit.online;

import handlers.CancelClickHandler;
import handlers.ClickHandler;
import handlers.OptionsMenuProvider;

import engines.PlatformTtsEngine;
import engines.ButtonClickListener;
import engines.SynthesisCallback;
import engines.PlaybackCompletionListener;
import engines.TextChangeWatcher;
import engines.VoiceOption;
import engines.CloudTtsEngine;
import engines.TtsEngine;
import engines.LanguageEntry;

import settings.AppSettings;

import layouts.OnlineTtsBinding;

import encoding.TextEncodings;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.widget.PlainEditText;

import network.RequestQueue;
import request.RequestBuilder;

import provider.RequestQueueProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FragmentOnlineTts extends DialogFragment {
	/**
	 * Cache file for the current text, set by speak; the engine is pointed at it when no cached
	 * copy exists.
	 */
	public File audioFile;
	public AlertDialog progressDialog;
	public TtsEngine engine;
	public RequestQueue requestQueue;
	/**
	 * shareFileName is derived from the text and used as the suggested name when saving.
	 * engineName is the display name last passed to selectEngine; it serves as the subtitle and as
	 * part of the cache key.
	 */
	public String shareFileName, engineName;
	/**
	 * Encoded length of the text from the last updateCharCount; it is updated only for engines
	 * that limit bytes.
	 */
	public int byteCount;
	/**
	 * playing is set once playback starts. saveRequested records whether the last speak call was
	 * meant to save rather than play.
	 */
	public boolean playing, saveRequested;

	public MediaPlayer mediaPlayer;

	/**
	 * Entries of the current engine. Lookups skip entries with a null code, and an entry's
	 * headerIndex points to another entry in this list whose name serves as the short language
	 * name.
	 */
	public ArrayList languages;
	public LanguageEntry currentLanguage;
	public VoiceOption selectedVoice;

	public final ClickHandler playClickListener = new ClickHandler(4, this);
	public OnlineTtsBinding binding;

	/**
	 * Returns the entry whose locale equals lang; otherwise the first entry whose locale starts
	 * with lang's first two characters; otherwise the first entry with a code. A null lang or "en"
	 * is treated as en_US. For lang "de_AT" with fr_FR, de_DE and de_AT in that order, fr_FR is
	 * taken first, de_DE replaces it, and de_AT matches exactly and ends the loop. lang needs at
	 * least two characters.
	 */
	public final LanguageEntry findLanguage(String lang) {
		LanguageEntry result = null;
		if (lang == null || lang.equals("en")) lang = "en_US";
		String lang_lower = lang.substring(0, 2);
		for (Object item: languages) {
			LanguageEntry entry = (LanguageEntry) item;
			String code = entry.code;
			String tag = entry.locale;
			if (code != null) {
				if (tag.equals(lang)) {
					result = entry;
					break;
				} else if (result == null || (!result.locale.startsWith(lang_lower) && tag.startsWith(lang_lower)))
					result = entry;
			}
		}
		return result;
	}

	/**
	 * A name that matches none of the strings keeps whatever engine was set before.
	 */
	public final void selectEngine(@NonNull String name) {
		engineName = name;
		if (name.equals(getString(R.string.engine_google_cloud))) engine = new CloudTtsEngine(getContext(), 0);
		else if (name.equals(getString(R.string.engine_platform))) engine = new PlatformTtsEngine(getContext());
		else if (name.equals(getString(R.string.engine_50cent))) engine = new CloudTtsEngine(getContext(), 3);
		else if (name.equals(getString(R.string.engine_microsoft))) engine = new CloudTtsEngine(getContext(), 1);
		else if (name.equals(getString(R.string.engine_waveNet))) engine = new CloudTtsEngine(getContext(), 2);

		languages = engine.getLanguages();

		// A voice chosen for the previous engine does not carry over to the new one.
		selectedVoice = null;

		// On the first call the language comes from the stored lastLanguageCode, falling back to
		// the en_US match. Later calls look up the previous locale in the new engine's list, so
		// switching engines keeps the closest language.
		if (currentLanguage == null) {
			String last_code = AppSettings.lastLanguageCode;
			for (Object item: languages) {
				LanguageEntry entry = (LanguageEntry) item;
				String code = entry.code;
				if (code != null && code.equals(last_code)){
					currentLanguage = entry;
					break;
				}
			}
			if (currentLanguage == null) currentLanguage = findLanguage(null);
		} else currentLanguage = findLanguage(currentLanguage.locale);

		if (currentLanguage != null) {
			// The label shows the header entry's name above the full language name, and the chosen
			// code is stored for the next start.
			final String langShortName = ((LanguageEntry)languages.get(currentLanguage.headerIndex)).name;
			final LanguageEntry lang = currentLanguage;
			AppSettings.lastLanguageCode = lang.code;
			((TextView)binding.languageText).setText(String.format(Locale.US, "%s\n%s", langShortName, lang.name));
		}

		((MainActivity) requireActivity()).showSubtitle(engineName);
		// Limits differ by engine, so the counter is recomputed for the new one.
		updateCharCount();
	}

	/**
	 * Clearing progressDialog is what lets speak start another request; any exception from
	 * dismissing is ignored.
	 */
	public final void dismissDialog() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ignored) {}
	}

	/**
	 * For example, with a 5000-byte limit, 5010 encoded bytes show the sign followed by "5010 b"
	 * and 120 bytes show "120 b"; character-limited engines show the count without the "b".
	 */
	public final void updateCharCount() {
		final String text = ((PlainEditText) binding.textInput).getString();
		// code point 128683 is a prohibition sign, shown when the text exceeds the engine's limit
		if (engine.countsBytes()) {
			final CharSequence charCountText;
			byteCount = text.getBytes(TextEncodings.CHARSET).length;
			if (byteCount > engine.getMaxBytes()) charCountText = String.format(Locale.US, "%c %d b",
					128683, byteCount);
			else charCountText = String.format(Locale.US, "%d b", byteCount);
			((TextView)binding.countText).setText(charCountText);
		} else {
			final CharSequence charCountText;
			if (text.length() > engine.getMaxChars()) charCountText = String.format(Locale.US,
					"%c %d", 128683, text.length());
			else charCountText = String.format(Locale.US, "%d", text.length());
			((TextView)binding.countText).setText(charCountText);
		}
	}

	/**
	 * Any previous player is reset and released first, so only one plays at a time.
	 * MediaPlayer.create returns null when the source cannot be prepared; the exception that
	 * follows, like any other here, shows the player error message instead.
	 */
	public final void playAudio(Uri path) {
		try {
			if(mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			mediaPlayer = MediaPlayer.create(getContext(), path);
			mediaPlayer.start();

			((FloatingActionButton) binding.playButton).setImageResource(R.drawable.stop);
			mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
			playing = true;
		} catch (Exception ignored) {
			try {
				((MainActivity) requireActivity()).showMessageRes(R.string.err_player);
			} catch (Exception ignored2) {}
		}
	}

	/**
	 * Nothing happens while progressDialog is set, so only one synthesis runs at a time. Empty
	 * text gives a warning and text over the engine limit gives an error toast, both before
	 * audioFile is touched.
	 */
	public final void speak(boolean save) {
		saveRequested = save;
		if (progressDialog == null) {
			if (((PlainEditText) binding.textInput).length() > 0) {
				if (engine.countsBytes()) {
					int bytes = ((PlainEditText) binding.textInput).getString().getBytes(TextEncodings.CHARSET).length;
					if (bytes > engine.getMaxBytes()) {
						Toast.makeText(getActivity(), R.string.err_text_long, Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (((PlainEditText) binding.textInput).length() > engine.getMaxChars()) {
					Toast.makeText(getActivity(), R.string.err_text_long, Toast.LENGTH_SHORT).show();
					return;
				}
				String playText = ((PlainEditText) binding.textInput).getString();
				String api = currentLanguage.code;
				// cached audio is keyed by engine, language and text
				String fileName = AppSettings.digest(engineName + "_" + api + "_" + playText) + ".mp3";
				final File cachePath = requireActivity().getExternalCacheDir();
				audioFile = new File(cachePath, fileName);
				shareFileName = MainActivity.toFileName(playText) + ".mp3";
				// A cached file is either played at once or, for a save, handed to the activity's
				// save launcher under the text-derived name.
				if (audioFile.exists()) {
					if (!saveRequested) playAudio(Uri.fromFile(audioFile));
					else {
						MainActivity activity = ((MainActivity) requireActivity());
						activity.fileToSave = audioFile;
						try {
							activity.saveFileLauncher.launch(shareFileName);
						} catch (Exception err_launch) {
							activity.showMessage(err_launch.getMessage());
						}
					}
				} else if (requestQueue != null) {
					// The engine is pointed at the cache file, so a later speak with the same
					// engine, language and text can find the audio there.
					engine.outputFile = audioFile;
					progressDialog = new AlertDialog.Builder(requireActivity()).
							setNegativeButton(R.string.cancel, new CancelClickHandler(2, this)).
							setCancelable(true).setMessage(R.string.wait_generating).create();
					progressDialog.show();
					// Touching outside does not close the dialog; it stays cancelable, and its
					// Cancel button goes to a CancelClickHandler.
					progressDialog.setCanceledOnTouchOutside(false);
					try {
						// The same kind of callback, built with this fragment, is passed twice to
						// createRequest.
						RequestBuilder reqTask = engine.createRequest(playText, currentLanguage.code, new SynthesisCallback(this), new SynthesisCallback(this));
						reqTask.retryPolicy = new com.google.android.gms.internal.ads.j_2(30000);
						// The tag marks requests made from this screen in the shared queue.
						reqTask.tag = "OnlineTtsFragment";
						requestQueue.add(reqTask);
					} catch (Exception err_task) {
						Log.d("OnlineTtsFragment", err_task.toString());
						// No request is queued, so the dialog is closed and the next speak can start.
						dismissDialog();
					}
				}
			} else Toast.makeText(getActivity(), R.string.warn_no_text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The queue is fetched on each attach and dropped in onDetach.
		requestQueue = RequestQueueProvider.obtain(requireActivity());
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_online_tts, container, false);
		// all child views are required; a missing one is reported by its resource name
		int id = R.id.edit_text;
		PlainEditText textInput = ViewBindings.findChildViewById(view, id);
		if (textInput != null) {
			id = R.id.fab_play;
			FloatingActionButton playButton = ViewBindings.findChildViewById(view, id);
			if (playButton != null) {
				id = R.id.image_copy;
				ImageButton copyButton = ViewBindings.findChildViewById(view, id);
				if (copyButton != null) {
					id = R.id.image_save;
					ImageButton saveButtonView = ViewBindings.findChildViewById(view, id);
					if (saveButtonView != null) {
						id = R.id.image_share;
						ImageButton shareButtonView = ViewBindings.findChildViewById(view, id);
						if (shareButtonView != null) {
							id = R.id.layout_buttons;
							if (ViewBindings.<LinearLayout>findChildViewById(view, id) != null) {
								id = R.id.text_count;
								TextView countText = ViewBindings.findChildViewById(view, id);
								if (countText != null) {
									id = R.id.text_language;
									TextView languageText = ViewBindings.findChildViewById(view, id);
									if (languageText != null) {
										binding = new OnlineTtsBinding((RelativeLayout) view, textInput, playButton, copyButton,
												saveButtonView, shareButtonView, countText, languageText);
										((PlainEditText) binding.textInput).addTextChangedListener(new TextChangeWatcher(this));
										((FloatingActionButton) binding.playButton).setOnClickListener(playClickListener);
										android.widget.ImageButton saveButton = (android.widget.ImageButton) binding.saveButton;
										androidx.appcompat.widget.TooltipCompat.setTooltipText(saveButton, saveButton.getContentDescription());
										((android.widget.ImageButton) binding.saveButton).setOnClickListener(new ButtonClickListener(this, 0));
										android.widget.ImageButton shareButton = (android.widget.ImageButton) binding.shareButton;
										androidx.appcompat.widget.TooltipCompat.setTooltipText(shareButton, shareButton.getContentDescription());
										((android.widget.ImageButton) binding.shareButton).setOnClickListener(new ButtonClickListener(this, 1));
										android.widget.ImageButton copyTextButton = (android.widget.ImageButton) binding.copyButton;
										androidx.appcompat.widget.TooltipCompat.setTooltipText(copyTextButton, copyTextButton.getContentDescription());
										((android.widget.ImageButton) binding.copyButton).setOnClickListener(new ButtonClickListener(this, 2));

										// The menu provider is tied to the view lifecycle and
										// active only while RESUMED, so it goes away with the
										// view.
										requireActivity().addMenuProvider(new OptionsMenuProvider(this, 3), getViewLifecycleOwner(), Lifecycle.State.RESUMED);

										// selectEngine runs last because it writes into the
										// language and count views bound just above.
										selectEngine(AppSettings.lastEngine);

										return (android.widget.RelativeLayout)binding.root;
									}
								}
							}
						}
					}
				}
			}
		}
		String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final void onDestroy() {
		// The player of the last playback is released with the fragment.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onDetach() {
		// Clearing the queue makes speak skip synthesis while the fragment is detached.
		requestQueue = null;
		super.onDetach();
	}

	@Override
	public final void onResume() {
		// FragmentSettings and FragmentTtsServer set an empty subtitle, so this screen restores
		// the engine name on each resume.
		super.onResume();
		((MainActivity) requireActivity()).showSubtitle(engineName);
	}

}
