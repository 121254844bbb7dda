/*
 * Hosts an editor page, loaded from the cm/cm.html asset into a WebView, and drives it through
 * JavaScript calls on cmSyncHelpers. Reads from the page follow one pattern: put a fresh
 * CountDownLatch on the JsBridge, evaluate a script, wait up to two seconds, then read the field
 * the bridge holds, so these reads block the calling thread. The calls that touch the page, apart
 * from getLength and the selection-end read, return early while pageLoaded is false, which
 * onCreateView sets before loading. Text, WebView state and cursor pass through the
 * activity-scoped ServerViewModel, and speakSelection turns the text and selection into a range
 * for its speak call.
 */
package com.nortetra.talkit;

import ui.EditorChromeClient;
import ui.EditorState;
import ui.EditorWebViewClient;
import ui.FabClickListener;
import ui.FragmentObserver;
import ui.ItemClickListener;
import ui.JsBridge;
import ui.ObserverAdapter;
import ui.OptionsMenuProvider;
import ui.PendingTextLoader;
import ui.ServerViewModel;
import ui.ToolbarClickListener;
import ui.WebHolder;

import databinding.MainBinding;

import settings.AppSettings;

import util.MainHandlers;

import stream.StreamScanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.b_2;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortetra.utils.Mp3Utils;
import com.nortetra.widget.PlainEditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentMain extends Fragment {

	/**
	 * Weak reference to the live fragment; onDestroy clears it only when it still points at this
	 * instance.
	 */
	static public WeakReference<FragmentMain> instance;

	public MainBinding binding;

	public ArrayList items;

	public WebHolder webHolder;
	public PlainEditText editor;

	public JsBridge jsBridge;
	public EditorState helper;
	/**
	 * While false, setEditable, setText and makePositionVisible do nothing and getText returns an
	 * empty string.
	 */
	public boolean pageLoaded;

	public ServerViewModel viewModel;

	public int selectionStart = 0, selectionEnd = 0;

	public final StringBuilder textBuffer = new StringBuilder();
	/**
	 * Installed as the floating action button's click listener in onCreateView.
	 */
	public final FabClickListener textWatcher = new FabClickListener(this, 1);
	public final ItemClickListener editorActionListener = new ItemClickListener(1, this);

	/**
	 * Fails fast with a NullPointerException naming the resource when the inflated layout lacks
	 * the id; the caller's variable type fixes T.
	 */
	private static <T extends View> T requireChild(View root, int id) {
		T child = ViewBindings.findChildViewById(root, id);

		if (child == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
		}

		return child;
	}

	/**
	 * Read-only is the inverse of editable and cursor visibility follows it, so setEditable(true)
	 * sends setReadOnly(false) and setCursorVisible(true). The WebView takes Android focus before
	 * the page is asked to focus its editor.
	 */
	public final void setEditable(boolean editable) {
	    if (!pageLoaded) return;
		String readOnlyScript = "cmSyncHelpers.setReadOnly(" + !editable + ");";
		jsBridge.webView.evaluateJavascript(readOnlyScript, null);
		((WebView) binding.webView).requestFocus();
		String cursorScript = "cmSyncHelpers.setCursorVisible(" + editable + ");";
		jsBridge.webView.evaluateJavascript(cursorScript, null);
		jsBridge.webView.evaluateJavascript("cmSyncHelpers.setFocus();", null);
	}

	@Nullable
	public final String getText() {
	    // Returns an empty string when the page is not loaded and null when interrupted;
	    // speakSelection treats both as nothing to speak.
	    if (!pageLoaded) return "";

		// Waits up to two seconds for the page to report the text back through the bridge
		try {
			// Each read installs a new latch in the shared bridge field, so reads must not overlap
			// or one would replace the other's latch.
			jsBridge.latch = new CountDownLatch(1);
			jsBridge.webView.evaluateJavascript("cmSyncHelpers.getText();", null);
			jsBridge.latch.await(2L, TimeUnit.SECONDS);
			return jsBridge.text;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * Unlike getText it does not check pageLoaded; it returns -1 if the wait is interrupted.
	 */
	public final int getLength() {
		try {
			jsBridge.latch = new CountDownLatch(1);
			jsBridge.webView.evaluateJavascript("cmSyncHelpers.getLength();", null);
			jsBridge.latch.await(2L, TimeUnit.SECONDS);
			return jsBridge.length;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	/**
	 * Reads the asset line by line and appends a newline after each line, so line endings become
	 * LF and the result always ends with a newline.
	 */
	public final String loadEditorHtml() throws IOException {
		InputStream is =  requireActivity().getAssets().open("cm/cm.html");

		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		StringBuilder html = new StringBuilder();
		String line;

		while ((line = r.readLine()) != null) {
			html.append(line).append("\n");
		}

		r.close();
		is.close();

		return html.toString();
	}

	public final void setText(String text) {
	    if (!pageLoaded) return;
		// JSONObject.quote turns the text into a quoted, escaped literal, e.g. a"b becomes "a\"b",
		// so quotes and newlines cannot break the script; the selection is then reset to the
		// start.
		String script = b_2.j("cmSyncHelpers.setText(", JSONObject.quote(text), ")");
		jsBridge.webView.evaluateJavascript(script, null);
		jsBridge.setSelection(0,0);
	}

	/**
	 * Hides the soft keyboard first, then reads the text and the selection end through the latch
	 * pattern and asks the view model to speak a range of the text.
	 */
	public final void speakSelection() {
		Activity ctx = requireActivity();
		if (ctx != null) {
			InputMethodManager im = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (im != null) {
				View v = ctx.getCurrentFocus();
				if (v != null) {
					im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		String text = getText();

		if (text == null || text.isEmpty()) {
			return;
		}

		int start = jsBridge.getSelectionStart();
		int end;

		try {
			jsBridge.latch = new CountDownLatch(1);
			jsBridge.webView.evaluateJavascript("cmSyncHelpers.getSelectionEnd();", null);
			jsBridge.latch.await(2L, TimeUnit.SECONDS);
			end = jsBridge.selectionEnd;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			end = -1;
		}

		// Text of at most 4000 characters with no selection and a StreamScanner result of 0 starts
		// from 0. With the cursor at 4 this gives 0 to 4, since start no longer equals end below.
		if (text.length() <= 4000 && start == end
				&& StreamScanner.scan(new ByteArrayInputStream(text.getBytes())) == 0) {
			start = 0;
		}

		// Without a selection, speak from the cursor to the end, or everything when the cursor is at the end
		if (start >= 0) {
			if (start == end) {
				// For a 10-character text, a cursor at 4 gives 4 to 10 and a cursor at 10 gives 0
				// to 10.
				if (end == text.length()) {
					start = 0;
				} else {
					end = text.length();
				}
			}
		} else {
			// A negative start speaks the whole text, 0 to 10 for a 10-character text.
			end = text.length();
			start = 0;
		}

		// Playback is marked stopped before the new request; voice, speed, pitch and volume come
		// from AppSettings.
		viewModel.setPlaying(false);
		viewModel.speak(AppSettings.voice, text, start, end,
				AppSettings.speed, AppSettings.pitch, AppSettings.volume, 0, null);
	}

	public final void makePositionVisible(int start, int end) {
		if (!pageLoaded) return;
		Locale locale = Locale.US;
		String script = "cmSyncHelpers.makePositionVisible(" + start + "," + end + ");";
		jsBridge.webView.evaluateJavascript(script, null);
	}

	@Override
	public void onPause() {
		// Skipped when the activity is finishing. Otherwise text, WebView state and cursor go to
		// the activity-scoped view model, and getText may block here for up to two seconds.
		if (!requireActivity().isFinishing()) {
			String text = getText();

			viewModel.text = text;

			Bundle state = new Bundle();
			((WebView) binding.webView).saveState(state);

			viewModel.webState = state;
			viewModel.cursorStart = jsBridge.getSelectionStart();
			viewModel.cursorEnd = jsBridge.getSelectionStart();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isAdded()) {
			return;
		}

		// Any exception while applying pending text is shown through MainActivity.showError
		// instead of being thrown.
		try {
			// pendingText is cleared before use so a later resume does not apply it again. The
			// editor is emptied and made editable, and PendingTextLoader is posted to run later on
			// the UI thread with the text.
			String incomingText = ((MainActivity)requireActivity()).pendingText;

			if (incomingText != null) {
				((MainActivity)requireActivity()).pendingText = null;

				setText("");
				setEditable(true);
				editor.post(new PendingTextLoader(0, this, incomingText));
				return;
			}
		}
		catch (Exception e) {
			((MainActivity)requireActivity()).showError(e.getMessage());
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = new WeakReference<>(FragmentMain.this);

		viewModel = new ViewModelProvider(requireActivity()).get(ServerViewModel.class);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once per fragment object. While binding survives, later calls
		// return the same root; onDestroy keeps binding unless the activity is finishing.
		if (binding == null) {
			View view = inflater.inflate(2131427386, container, false);

			// Checked for presence only; the result is not kept.
			requireChild(view, 2131230889);
			FloatingActionButton fab = requireChild(view, 2131230904);
			ImageButton btnOne = requireChild(view, 2131230940);
			ImageButton btnTwo = requireChild(view, 2131230941);
			ImageButton btnThree = requireChild(view, 2131230942);
			ImageButton btnFour = requireChild(view, 2131230943);
			ImageView image = requireChild(view, 2131230954);
			requireChild(view, 2131230987);
			TextView label = requireChild(view, 2131231250);
			WebView webView = requireChild(view, 2131231299);

			RelativeLayout rootLayout = (RelativeLayout) view;
			MainBinding mainBinding = new MainBinding();
			mainBinding.root = rootLayout;
			mainBinding.fab = fab;
			mainBinding.btnOne = btnOne;
			mainBinding.btnTwo = btnTwo;
			mainBinding.btnThree = btnThree;
			mainBinding.btnFour = btnFour;
			mainBinding.image = image;
			mainBinding.label = label;
			mainBinding.webView = webView;
			binding = mainBinding;

			// The editor is the root layout's first child; it is hidden below while the WebView is
			// shown.
			editor = (PlainEditText) rootLayout.getChildAt(0);

	        @ColorInt
	        int hl = ContextCompat.getColor(requireContext(), R.color.cm_color_link);
	        ForegroundColorSpan fcs = new ForegroundColorSpan(hl);

			((FloatingActionButton) binding.fab).setOnClickListener(textWatcher);

			((ImageView) binding.image).setOnClickListener(new ToolbarClickListener(this, 2));

			TooltipCompat.setTooltipText((ImageButton) binding.btnFour, ((ImageButton) binding.btnFour).getContentDescription());
			((ImageButton) binding.btnFour).setOnClickListener(new ToolbarClickListener(this, 3));

			TooltipCompat.setTooltipText((ImageButton) binding.btnThree, ((ImageButton) binding.btnThree).getContentDescription());
			((ImageButton) binding.btnThree).setOnClickListener(new ToolbarClickListener(this, 4));

			TooltipCompat.setTooltipText((ImageButton) binding.btnOne, ((ImageButton) binding.btnOne).getContentDescription());
			// Without Mp3Utils.available the button is hidden and disabled, though it still gets
			// its listener.
			if (!Mp3Utils.available) {
				((ImageButton) binding.btnOne).setVisibility(View.INVISIBLE);
				((ImageButton) binding.btnOne).setEnabled(false);
			}
			((ImageButton) binding.btnOne).setOnClickListener(new ToolbarClickListener(this, 0));

			TooltipCompat.setTooltipText((ImageButton) binding.btnTwo, ((ImageButton) binding.btnTwo).getContentDescription());
			((ImageButton) binding.btnTwo).setOnClickListener(new ToolbarClickListener(this, 1));

			((WebView) binding.webView).setVisibility(View.VISIBLE);
			editor.setVisibility(View.INVISIBLE);

            WebSettings settings = ((WebView) binding.webView).getSettings();
	        ((WebView) binding.webView).setFocusable(true);
	        ((WebView) binding.webView).setFocusableInTouchMode(true);
			// JavaScript must be on for the cmSyncHelpers calls and the bridge. Zoom works by
			// pinch with no on-screen controls, and cached content is preferred over the network.
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			WebView.setWebContentsDebuggingEnabled(false);

			((WebView) binding.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null);
			// The page calls back into Java through this object under the name AndroidCMInterface;
			// it also holds the latch and the text, length and selection fields read above.
			jsBridge = new JsBridge((WebView) binding.webView);
			((WebView) binding.webView).addJavascriptInterface(jsBridge, "AndroidCMInterface");
			((WebView) binding.webView).setWebViewClient(new EditorWebViewClient(0, this));
			((WebView) binding.webView).setWebChromeClient(new EditorChromeClient());
			((WebView) binding.webView).requestFocus(View.FOCUS_DOWN);

			Context context = requireContext();
			Handler handler = MainHandlers.mainHandler;
			boolean darkModeNeeded = (context.getResources().getConfiguration().uiMode
					& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

            TypedArray arr = requireContext().getTheme()
                    .obtainStyledAttributes(new int[] {
                        android.R.attr.textColorPrimary,
                        android.R.attr.textColorHint
            });

            try {
                // Primary text color
                ColorStateList textColorPrimary = arr.getColorStateList(0);
                // Hint/secondary text color
                ColorStateList textColorHint = arr.getColorStateList(1);
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                arr.recycle();
            }

            TypedValue typedValue = new TypedValue();

	        requireContext().getTheme().resolveAttribute(
	            android.R.attr.colorBackground,
	            typedValue,
                true
	        );

            requireContext().getTheme().resolveAttribute(
                android.R.attr.textColorPrimary,
                typedValue,
                true
            );

			String darkModeScript = "cmSyncHelpers.setDarkMode(" + darkModeNeeded + ");";
			jsBridge.webView.evaluateJavascript(darkModeScript, null);

			String text = viewModel.text;
			// Cleared before loading, so the page calls that check it stay no-ops until it is set
			// again.
			pageLoaded = false;

            try {
                String editorHtml = loadEditorHtml();
                // The cast unboxes readOnly's value, so it must hold a Boolean here or a
                // NullPointerException is thrown.
                boolean readOnly = (Boolean) viewModel.readOnly.getValue();
                Locale locale = Locale.US;
                // The placeholder becomes start-up calls, e.g. light mode, font size 16 and
                // readOnly false give cmSetDarkMode(false); cmSetFontSize(16); cmSetText("...");
                // cmSetReadOnly(false); cmSetCursorVisible(true);. The asset base URL lets
                // relative references in the page resolve inside the cm folder.
                String html = editorHtml
					.replace("/*-- INIT_PLACEHOLDER --*/",
                            "cmSetDarkMode(" + ((requireContext().getResources().getConfiguration().uiMode
                                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                                    + "); cmSetFontSize(" + AppSettings.fontSize + "); cmSetText(" + JSONObject.quote(text)
                                    + "); cmSetReadOnly(" + readOnly + "); cmSetCursorVisible(" + !readOnly + ");");

	            ((WebView) binding.webView).loadDataWithBaseURL("file:///android_asset/cm/", html, "text/html", "UTF-8", null);
            } catch (IOException e) {
                // A missing or unreadable asset ends view creation with an unchecked exception.
                throw new RuntimeException(e);
            }
            return (RelativeLayout) binding.root;
		}

		return (RelativeLayout) binding.root;
	}

	@Override
	public void onDestroy() {
		// Keeping binding unless the activity is finishing lets a later onCreateView on this
		// fragment object reuse the built view.
		if (requireActivity().isFinishing()) {
			binding = null;
		}

		if (instance != null && instance.get() == this) {
			instance.clear();
			instance = null;
		}

		super.onDestroy();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each LiveData gets a FragmentObserver with its own code, all bound to the view lifecycle
		// so they stop with the view.
		viewModel.connected.observe(getViewLifecycleOwner(), new FragmentObserver(0, this));

		viewModel.status.observe(getViewLifecycleOwner(), new FragmentObserver(1, this));

		viewModel.errors.observe(getViewLifecycleOwner(), new FragmentObserver(2, this));

		viewModel.readOnly.observe(getViewLifecycleOwner(), new FragmentObserver(3, this));

		viewModel.cursorVisible.observe(getViewLifecycleOwner(), new FragmentObserver(4, this));

		viewModel.loading.observe(getViewLifecycleOwner(), new FragmentObserver(5, this));
	
		viewModel.selectionChanges.observe(getViewLifecycleOwner(), new FragmentObserver(6, this));

		viewModel.message.observe(getViewLifecycleOwner(), new ObserverAdapter(this, 1));

		// Without a state argument the provider stays active for the view lifecycle and is removed
		// when that lifecycle is destroyed.
		requireActivity().addMenuProvider(new OptionsMenuProvider(this, 1), getViewLifecycleOwner());
	}

}
