/*
 * Hosts the text editor screen. It inflates the layout, wires the toolbar buttons to
 * MainClickListener actions, and while resumed observes EditorViewModel LiveData through observer
 * objects kept in fields, so onPause can remove the same instances. A static weak reference lets
 * other code reach the live fragment without keeping it alive. On resume it either loads a text
 * file path left by the activity or, if the service is speaking in the first engine mode, locks
 * the editor and republishes the current sentence range for highlighting. scrollToSpan keeps a
 * text range in view, and sets pendingScroll when no layout exists yet.
 */
package app.handlers;

import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;
import com.nortetra.utils.Mp3Utils;
import com.nortetra.widget.PlainEditText;
import com.mixiaoxiao.fastscroll.FastScrollScrollView;

import app.core.AppSettings;
import app.tasks.AsyncTaskRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditorFragment extends Fragment {
    public PlainEditText editor;
    public FastScrollScrollView scrollView;
    public ImageView backButton;
    public FloatingActionButton fab;
    public TextView titleView;

    public ForegroundColorSpan highlightSpan;
    public EditorDialog dialogHelper;
    public ArrayList voiceItems;
    public VoiceListAdapter voiceAdapter;

    public int selectionStart = 0;
    public int selectionEnd = 0;
    /**
     * True while textWatcher is attached to the editor, so setTextWatching adds or removes it only
     * once.
     */
    public boolean watching;
    /**
     * Set when scrollToSpan runs before the editor has a layout. Cleared after a real scroll or
     * when new pending text is loaded.
     */
    public boolean pendingScroll;

    public EditorViewModel viewModel;

    /**
     * Set in onCreate. onDestroy clears it only if it still points at this fragment, so a newer
     * instance's reference survives.
     */
    public static WeakReference instance;
    /**
     * Listener and observer objects are created once per fragment so the identical instance can
     * later be unregistered.
     */
    public final ValueObserver enabledObserver = new ValueObserver(1, this);
    public final ValueObserver loadingObserver = new ValueObserver(0, this);
    public final ValueObserver highlightObserver = new ValueObserver(2, this);
    public final FragmentObserver backButtonObserver = new FragmentObserver(this, 1);
    public final FragmentObserver caretObserver = new FragmentObserver(this, 0);
    public final TtsClickListener fabClickListener = new TtsClickListener(this, 0);
    public final SearchTextWatcher textWatcher = new SearchTextWatcher(this, 0);
    public final LayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
    public final TaggedDispatcher actionCallback = new TaggedDispatcher(2, this);
    public final StringBuilder textBuffer = new StringBuilder();

    /**
     * Idempotent: repeated calls with the same flag do not attach the watcher twice or remove it
     * when absent, which avoids duplicate change callbacks.
     */
    public static void setTextWatching(EditorFragment whichFragment, boolean watch) {
        if (watch) {
            if (!whichFragment.watching) {
                whichFragment.watching = true;
                whichFragment.editor.addTextChangedListener(whichFragment.textWatcher);
            }
        } else {
            if (whichFragment.watching) {
                whichFragment.watching = false;
                whichFragment.editor.removeTextChangedListener(whichFragment.textWatcher);
            }
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editor, container, false);
        // Depends on the layout structure: the root's first child must be the scroll view, and its
        // first child must be the editor, or these casts fail.
        scrollView = (FastScrollScrollView) ((ViewGroup) rootView).getChildAt(0);
        editor = (PlainEditText) scrollView.getChildAt(0);

        final int highlightColor = ContextCompat.getColor(requireContext(), R.color.design_default_color_primary);
        // One span instance in the theme's primary color, used for highlighting.
        highlightSpan = new ForegroundColorSpan(highlightColor);

        editor.setTextSize(AppSettings.fontSize);
        titleView = rootView.findViewById(R.id.text_Name);
        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(fabClickListener);

        backButton = rootView.findViewById(R.id.button_back);
        // Each button gets a MainClickListener with its own action code. copyButton is reused in
        // turn for the copy, clipboard, save and voices buttons.
        backButton.setOnClickListener(new MainClickListener(this, 4));
        ImageButton copyButton = rootView.findViewById(R.id.button_copy);
        TooltipCompat.setTooltipText(copyButton, copyButton.getContentDescription());
        copyButton.setOnClickListener(new MainClickListener(this, 5));
        copyButton = rootView.findViewById(R.id.button_clipboard);
        TooltipCompat.setTooltipText(copyButton, copyButton.getContentDescription());
        copyButton.setOnClickListener(new MainClickListener(this, 6));
        copyButton = rootView.findViewById(R.id.button_save);
        TooltipCompat.setTooltipText(copyButton, copyButton.getContentDescription());
        // Without Mp3Utils loaded, the save button is hidden and disabled, though its listener is
        // still set.
        if (!Mp3Utils.loaded) {
            copyButton.setVisibility(View.INVISIBLE);
            copyButton.setEnabled(false);
        }
        copyButton.setOnClickListener(new MainClickListener(this, 3));
        copyButton = rootView.findViewById(R.id.button_voices);
        TooltipCompat.setTooltipText(copyButton, copyButton.getContentDescription());
        copyButton.setOnClickListener(new MainClickListener(this, 1));

        return rootView;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
    }

    @Override
    public final void onDestroy() {
        if (instance != null && instance.get() == this) {
            instance.clear();
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Detaches the layout listener and observers attached in onResume. viewModel is null if
        // the fragment pauses before its first resume.
        editor.removeOnLayoutChangeListener(layoutChangeListener);
        if (viewModel != null) {
            viewModel.loading.removeObserver(loadingObserver);
            viewModel.offset.removeObserver(highlightObserver);
            viewModel.enabled.removeObserver(enabledObserver);
            viewModel.position.removeObserver(caretObserver);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Scoped to the activity, so the activity and other fragments share the same state object.
        viewModel = new ViewModelProvider(requireActivity()).get(EditorViewModel.class);
        updateSubtitle();
        viewModel.busy.observe(getViewLifecycleOwner(), backButtonObserver);
        viewModel.loading.observe(getViewLifecycleOwner(), loadingObserver);
        viewModel.offset.observe(getViewLifecycleOwner(), highlightObserver);
        viewModel.enabled.observe(getViewLifecycleOwner(), enabledObserver);
        viewModel.position.observe(getViewLifecycleOwner(), caretObserver);
        // Pending text takes priority, and in that case the highlight restore below is skipped.
        if (!applyPendingText()) {
            if (editor.length() > 0) {
                this.clearSpans();
                if (TalkItService.speaking) {
                    final SentenceChunker session = TalkItService.session;
                    if (session.prefix.equals(MainActivity.engineModes[0])) {
                        setEditable(false);
                        ArrayList<Integer> list = session.offsets;
                        // For example, with offsets [0, 40, 95] and cursor 95, index is 2 and
                        // start is 40. If the cursor is the first entry or is not found, start
                        // falls back to session.start.
                        final int index = list.indexOf(session.cursor);
                        final int start = index > 0 ? list.get(index - 1) : session.start;
                        // start offset in the upper 32 bits, current position in the lower ones
                        final long value = session.cursor | (long) start << 32;
                        viewModel.offset.postValue(value);
                    }
                }
            }
        }
        // Added last, after applyPendingText may have removed it, so the listener is attached
        // exactly once per resume.
        editor.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Returns true only when the activity held a pending path. The path is cleared first, so each
     * path is handled once. The file work is handed to PrecomputeTextTask and a DeferredTask
     * posted to the editor's queue, so it runs after the current frame. Any exception is shown as
     * a toast and the method returns false.
     */
    public final boolean applyPendingText() {
        if (!isAdded()) return false;
        try {
            final MainActivity activity = (MainActivity) requireActivity();
            final String pendingPath = activity.pendingTextPath;
            if (pendingPath != null) {
                activity.pendingTextPath = null;
                editor.removeOnLayoutChangeListener(layoutChangeListener);
                new AsyncTaskRunner().execute(new PrecomputeTextTask(this, ""));
                setEditable(true);
                pendingScroll = false;
                editor.post(new DeferredTask(1, this, pendingPath));
                return true;
            }
        } catch (Exception e) {
            ((MainActivity) requireActivity()).showToast(e.getMessage());
        }
        return false;
    }

    /**
     * Removes every ForegroundColorSpan in the text, not only highlightSpan.
     */
    public final void clearSpans() {
        if (editor != null) {
            Editable editable = editor.getText();
            if (editable != null) {
                ForegroundColorSpan[] sl = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                for (ForegroundColorSpan span : sl) {
                    editable.removeSpan(span);
                }
            }
        }
    }

    /**
     * The read-only mode also drops the movement method and focus, so the user cannot place a
     * caret or select text while speech is highlighted.
     */
    public final void setEditable(boolean editable) {
        if (editable) {
            editor.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            editor.setClickable(true);
            editor.setLongClickable(true);
            editor.setFocusableInTouchMode(true);
            editor.setFocusable(true);
            editor.setCursorVisible(true);
            editor.requestFocus();
        } else {
            editor.setMovementMethod(null);
            editor.setFocusableInTouchMode(false);
            editor.setFocusable(false);
            editor.setClickable(false);
            editor.setLongClickable(false);
            editor.setCursorVisible(false);
            editor.clearFocus();
        }
    }

    /**
     * Falls back to an empty subtitle when the view model has none. Does nothing if the fragment
     * is detached.
     */
    public final void updateSubtitle() {
        if (isAdded()) {
            if (viewModel != null && viewModel.subtitle != null) {
                ((MainActivity) requireActivity()).toolbar.setSubtitle(viewModel.subtitle);
            } else ((MainActivity) requireActivity()).toolbar.setSubtitle("");
        }
    }

    /**
     * If the end line's bottom is below the viewport, or the range is taller than the viewport,
     * the view scrolls so that bottom meets the viewport's lower edge, plus the top padding. If
     * the start line's top is above the viewport, it scrolls to that top instead. For example,
     * with height 1000, scrollY 0, bottom 1200 and padding 16, it scrolls to 216.
     */
    public final void scrollToSpan(int start, int end) {
        int top, bottom, delta;

        Layout layout = editor.getLayout();
        if (layout != null) {
            pendingScroll = false;
            int line = layout.getLineForOffset(end);
            bottom = layout.getLineBottom(line);
            if (bottom > scrollView.getScrollY() + scrollView.getHeight()) {
                delta = bottom - scrollView.getHeight();
                delta += editor.getPaddingTop();
                scrollView.scrollTo(0, delta);
            } else {
                line = layout.getLineForOffset(start);
                top = layout.getLineTop(line);
                if (bottom - top > scrollView.getHeight()) {
                    delta = bottom - scrollView.getHeight();
                    delta += editor.getPaddingTop();
                    scrollView.scrollTo(0, delta);
                } else if (top < scrollView.getScrollY()) {
                    scrollView.scrollTo(0, top);
                }
            }
        } else pendingScroll = true;
    }
}
