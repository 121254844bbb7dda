/*
 * An AppCompatEditText whose copy, cut and paste work on plain text. On older API levels the
 * context-menu handler routes these actions to copySelection and pasteFromClipboard, which use the
 * clipboard directly. Newer levels fall back to the platform, with paste turned into
 * paste-as-plain-text.
 */
package com.nortetra.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

public class PlainEditText extends AppCompatEditText {

public PlainEditText(final Context context, final AttributeSet attrs) {
	super(context, attrs);
}

/**
 * Copies the focused selection, or the whole text when the view is unfocused. The bounds are
 * ordered and floored at 0, so start 7 and end 3 copy 3..7, and a -1 with no selection becomes 0.
 */
public final void copySelection(final boolean cut) {
	final Editable text = getText();
	if (text == null) {
		return;
	}
	int selectionStart, selectionEnd;
	selectionStart = 0;
	selectionEnd = length();
	if (isFocused()) {
		final int tempStart = getSelectionStart();
		final int tempEnd = getSelectionEnd();
		selectionStart = Math.max(0, Math.min(tempStart, tempEnd));
		selectionEnd = Math.max(0, Math.max(tempStart, tempEnd));
	}
	final ClipData clip = ClipData.newPlainText(null, getText().toString().substring(selectionStart,
	                                                                                 selectionEnd));
	final android.content.ClipboardManager clipboard =
	(android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	// Success is confirmed by reading the clip back and comparing its MIME type and text; any
	// throwable counts as failure and shows a toast instead of cutting.
	boolean isCopySuc = true;
	try {
		clipboard.setPrimaryClip(clip);
		if (clipboard.hasPrimaryClip()) {
			final android.content.ClipData clipcopy = clipboard.getPrimaryClip();
			if (clipcopy.getDescription().getMimeType(0).compareTo("text/plain") == 0
			    && clipcopy.getItemAt(0)
			               .getText()
			               .equals(clip.getItemAt(0).getText())) {
				isCopySuc = true;
			} else {
				isCopySuc = false;
			}
		} else {
			isCopySuc = false;
		}
	} catch (final Throwable ex) {
		isCopySuc = false;
	}
	if (isCopySuc) {
		if (cut) {
			// Deletes only after the clip is verified, so a failed cut leaves the text intact.
			getText().delete(selectionStart, selectionEnd);
		} else {
			// After a plain copy, a BACK key-down event is passed to this view's own onKeyDown.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
			                                              KeyEvent.KEYCODE_BACK));
		}
	} else {
		Toast.makeText(getContext(), "Failed to copy to clipboard", Toast.LENGTH_SHORT).show();
	}
}

/**
 * Never returns null; a null Editable yields an empty string.
 */
public String getString() {
	return getText() == null ? "" : getText().toString();
}

@Override
public void onConfigurationChanged(final Configuration newConfig) {
	// Configuration changes are deliberately ignored
}

@Override
public void onLayout(final boolean changed, final int left, final int top, final int right,
                        final int bottom) {
	super.onLayout(changed, left, top, right, bottom);
}

/**
 * The first clip item replaces the given range. Each later item is inserted at the current
 * selection end after a newline, so the items land one per line.
 */
public final void pasteFromClipboard(int selectionStart, int selectionEnd) {
	final Editable text = getText();
	if (text == null)
		return;
	final ClipData clip =
	((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
	if (clip == null)
		return;
	boolean first = true;
	for (int i = 0; i < clip.getItemCount(); i++) {
		CharSequence content = clip.getItemAt(i).coerceToText(getContext());
		// Converting spans to a String drops formatting, so only plain text is pasted.
		if (content instanceof Spanned)
			content = content.toString();
		// A null item is skipped without clearing first, so the next item still replaces the
		// range.
		if (content == null)
			continue;
		if (first) {
			Selection.setSelection(text, selectionEnd);
			text.replace(selectionStart, selectionEnd, content);
			first = false;
		} else {
			text.insert(getSelectionEnd(), "\n");
			text.insert(getSelectionEnd(), content);
		}
	}
}

@Override
public boolean onTextContextMenuItem(int id) {
	try {
		if (id == android.R.id.paste) {
			// Below API 23 the paste is done here, using the same selection rules as
			// copySelection. From API 23 on, the id becomes pasteAsPlainText and super handles it.
			if (Build.VERSION.SDK_INT < 23) {
				int selectionStart, selectionEnd;
				selectionStart = 0;
				selectionEnd = length();
				if (isFocused()) {
					final int tempStart = getSelectionStart();
					final int tempEnd = getSelectionEnd();
					selectionStart = Math.max(0, Math.min(tempStart, tempEnd));
					selectionEnd = Math.max(0, Math.max(tempStart, tempEnd));
				}
				pasteFromClipboard(selectionStart, selectionEnd);
				return true;
			} else {
				id = android.R.id.pasteAsPlainText;
			}
		} else if (id == android.R.id.copy) {
			// Below API 28, copy and cut go through copySelection; otherwise super handles them.
			if (Build.VERSION.SDK_INT < 28) {
				copySelection(false);
				return true;
			}
		} else if (id == android.R.id.cut) {
			if (Build.VERSION.SDK_INT < 28) {
				copySelection(true);
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	} catch (final Exception e) {
		Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		return false;
	}
}
}
