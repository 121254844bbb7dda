/*
 * Progress dialog whose message and progress can be set from any thread. The setters store pending
 * values, mark bits in dirtyFlags and post at most one queued message to a Handler; handleMessage
 * then writes the marked values into the views and clears the flags. Values set before onCreate
 * stay in the pending fields and are replayed once the views exist.
 */
package app.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listeners.CancelListener;

import com.nortetra.talkit.R;

public final class ProgressDialog extends AlertDialog implements Handler.Callback {

    public Handler handler;
    public ProgressBar progressBar;
    public TextView messageView;
    public int pendingMax;
    public int pendingProgress;
    public CharSequence pendingMessage;
    /**
     * Bit 1 marks pendingMessage as changed and bit 0x10 marks pendingProgress; handleMessage
     * resets both to 0.
     */
    public volatile int dirtyFlags;

    public ProgressDialog(final Context context) {
        super(context);
    }

    public final void setMax(final int maxValue) {
        if (this.progressBar != null) {
            this.progressBar.setMax(maxValue);
            scheduleUpdate();
        } else {
            this.pendingMax = maxValue;
        }
        // Marking progress dirty makes the next handleMessage set pendingProgress again against
        // the new maximum.
        synchronized(this) { this.dirtyFlags |= 0x10; }
    }

    public final void scheduleUpdate() {
        final var handler = this.handler;
        if (handler != null) {
            // Posting only when no message 0 is queued merges bursts: ten setProgress calls before
            // the handler runs give one message, which shows the last value.
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public final void setProgress(final int progressValue) {
        this.pendingProgress = progressValue;
        synchronized(this) { this.dirtyFlags |= 0x10; }
        scheduleUpdate();
    }

    @Override
    public final boolean handleMessage(Message message) {
        synchronized (this) {
            if ((this.dirtyFlags & 1) > 0) {
                this.messageView.setText(this.pendingMessage);
            }
            if ((this.dirtyFlags & 0x10) > 0) {
                this.progressBar.setProgress(this.pendingProgress);
            }
            this.dirtyFlags = 0;
        }
        return true;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setCanceledOnTouchOutside(false);
        final var layoutView = getLayoutInflater().inflate(R.layout.dlg_progress, null);
        this.progressBar = (ProgressBar) layoutView.findViewById(R.id.bar11);
        this.messageView = (TextView) layoutView.findViewById(R.id.text11);
        final var cancel = new CancelListener(2, this);
        final var negativeText = getContext().getString(R.string.action_cancel);
        setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, cancel);
        // Created without an explicit Looper, so it binds to the thread running onCreate and
        // handleMessage runs there; before this line scheduleUpdate posts nothing.
        this.handler = new Handler(this);
        setView(layoutView);
        // setView and setButton come before super.onCreate so AlertDialog builds its layout with
        // them.
        super.onCreate(savedInstanceState);
        // Only positive values are replayed; a pending max or progress of 0 leaves the bar as
        // inflated.
        if (this.pendingMax > 0) setMax(this.pendingMax);
        if (this.pendingProgress > 0) setProgress(this.pendingProgress);
        scheduleUpdate();
    }

    @Override
    public final void setMessage(final CharSequence text) {
        this.pendingMessage = text;
        synchronized(this) { this.dirtyFlags |= 1; }
        scheduleUpdate();
    }
}
