/*
 * Long-click handler that copies the view's content description to the clipboard as plain text
 * with no label, then shows a short toast. The toast appears even when no clipboard service is
 * returned, and returning true consumes the long click.
 */
package app.voice.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.nortetra.talkit.R;

public final class CopyDescriptionListener implements View.OnLongClickListener {
    public final boolean onLongClick(View view) {
        Context context = view.getContext();
        CharSequence description = view.getContentDescription();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, description));
        }
        Toast.makeText(view.getContext(), R.string.msg_copied, 0).show();
        return true;
    }
}
