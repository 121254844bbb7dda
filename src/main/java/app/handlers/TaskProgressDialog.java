/*
 * Progress dialog that buffers updates. Text setters store values in pending fields, set a bit in
 * dirtyFlags, and call scheduleUpdate, which posts at most one message to a Handler so
 * handleMessage writes all marked values into the views together. Flag changes are synchronized on
 * the dialog. onCreate inflates the layout, creates the handler, adds three buttons, and replays a
 * maximum or progress value given before creation.
 */
package app.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.talkit.R;

import app.listeners.CancelListener;

public final class TaskProgressDialog extends AlertDialog implements Handler.Callback {
    public ProgressBar progressBar;
    public TextView messageView;
    public TextView elapsedView;
    public TextView remainingView;
    public Handler handler;
    public CharSequence pendingElapsed;
    public CharSequence pendingMessage;
    public CharSequence pendingRemaining;
    public int pendingMax;
    public int pendingProgress;
    /**
     * Written under the dialog's monitor by the setters, then read and reset in handleMessage.
     */
    public volatile int dirtyFlags = 0;
    /**
     * The same instance serves both the negative and the neutral button.
     */
    public final DismissListener cancelListener = new DismissListener(0);

    public TaskProgressDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The hasMessages check folds a burst of updates into one pending message. Before onCreate the
     * handler is null, so the call does nothing and the flags wait for the flush at the end of
     * onCreate.
     */
    public final void scheduleUpdate() {
        if(handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Before onCreate the value is parked in pendingMax and applied once the bar exists.
     */
    public final void setMaximum(int aMax) {
        if (this.progressBar != null) {
            this.progressBar.setMax(aMax);
            this.scheduleUpdate();
        } else {
            this.pendingMax = aMax;
        }
        synchronized(this) {
            this.dirtyFlags |= 16;
        }
    }

    /**
     * Uses progressBar directly, so unlike setMaximum it must not be called before onCreate.
     */
    public final void setProgressValue(int aProgress) {
        this.pendingProgress = aProgress;
        this.progressBar.setProgress(aProgress);
        synchronized(this) {
            this.dirtyFlags |= 16;
        }
        this.scheduleUpdate();
    }

    @Override
    public final void setMessage(CharSequence aMessage) {
        this.pendingMessage = aMessage;
        synchronized(this) {
            this.dirtyFlags |= 1;
        }

        this.scheduleUpdate();
    }

    /**
     * The elapsed and remaining texts are always set together.
     */
    public final void setDetails(String elapsed, String remaining) {
        this.pendingElapsed = elapsed;
        this.pendingRemaining = remaining;
        synchronized(this) {
            this.dirtyFlags |= (32 | 64 | 128);
        }
        this.scheduleUpdate();

    }

    @Override
    public final boolean handleMessage(@NonNull Message msg) {
        // Bit 1 writes pendingMessage into messageView, bit 32 writes pendingElapsed into elapsedView,
        // and bit 128 writes pendingRemaining. All flags are then cleared at once.
        synchronized(this) {
            if ((this.dirtyFlags & 1) > 0) {
                this.messageView.setText(this.pendingMessage);
            }
            if ((this.dirtyFlags & 32) > 0) {
                this.elapsedView.setText(this.pendingElapsed);
            }
            if ((this.dirtyFlags & 128) > 0) {
                this.remainingView.setText(this.pendingRemaining);
            }
            // Clears every bit, including those handleMessage does not act on.
            this.dirtyFlags = 0;

            return true;
        }
    }

    @Override
    public final void show() {
        super.show();
        // Runs after super.show because the button exists only then. It replaces the click
        // handling set by setButton, so a tap on Hide runs ActionClickListener kind 0, which
        // cancels the dialog.
        getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(0, this));
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
        View view = this.getLayoutInflater().inflate(R.layout.progresslayout, null);
        this.progressBar = view.findViewById(R.id.dialog_progressBar);
        this.messageView = view.findViewById(R.id.dialog_messageView);
        LinearLayout layout = view.findViewById(R.id.details_layout);

        this.elapsedView = view.findViewById(R.id.progress_messageView);
        this.remainingView = view.findViewById(R.id.status_messageView);
        final String hideLabel = getContext().getString(R.string.menu_hide);
        // Sets the positive button to Hide, the negative button to background, and the neutral
        // button to no.
        this.setButton(AlertDialog.BUTTON_POSITIVE, hideLabel , new CancelListener(1, this));
        final String backgroundLabel = getContext().getString(R.string.background);
        this.setButton(AlertDialog.BUTTON_NEGATIVE, backgroundLabel, cancelListener);
        final String noLabel = getContext().getString(R.string.cmd_no);
        this.setButton(AlertDialog.BUTTON_NEUTRAL, noLabel, cancelListener);

        // Created before super.onCreate and before the replay below, because setMaximum and
        // setProgressValue call scheduleUpdate. It binds to the looper of the thread running
        // onCreate.
        this.handler = new Handler(this);

        // Must come before super.onCreate, since AlertDialog builds its content there.
        this.setView(view);
        super.onCreate(savedInstanceState);
        // Only positive values are replayed; zero is treated as nothing pending.
        if (this.pendingMax > 0) {
            this.setMaximum(this.pendingMax);
        }

        if (this.pendingProgress > 0) {
            this.setProgressValue(this.pendingProgress);
        }

        // Flushes text set before creation. For example, an early setMessage set bit 1, but the
        // handler was null at that time, so the message waits until this call.
        scheduleUpdate();
    }
}
