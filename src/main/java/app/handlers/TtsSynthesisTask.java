/*
 * Exports text as audio on a background thread. For each chunk taken from the activity's speech
 * session, it asks TextToSpeech to write a temp WAV into the external cache, waits on
 * activity.lockCondition until exportStatus says the chunk is finished, then appends the matching
 * .mp3 file to the output stream and deletes it. Other activity code must set exportStatus and
 * signal the condition, so the reset before each chunk and the wait after it have to stay in this
 * order. Progress goes out as AsyncCallback posts carrying the character count, and
 * onProgressUpdate turns that count into elapsed and remaining times. onPostExecute reports
 * errors, wakes any thread waiting on syncLock for cache output, and resets the busy and UI state.
 */
package app.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.format.DateUtils;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.tasks.AsyncCallback;
import app.tasks.AsyncTaskBase;
import app.core.AppSettings;
import app.core2.StreamUtils;

/**
 * Synthesizes the pending text chunk by chunk and appends each chunk's audio to the output URI.
 */
public final class TtsSynthesisTask extends AsyncTaskBase {

    public final MainActivity activity;
    /**
     * Set in the constructor, so elapsed time also counts any delay before doInBackground starts.
     */
    public final long startTime;
    public long elapsedTime;
    /**
     * Characters per millisecond: 3000 characters done in 60000 ms gives 0.05.
     */
    public float speed;

    public TtsSynthesisTask(MainActivity activity) {
        this.activity = activity;
        speed = 0f;
        startTime = SystemClock.elapsedRealtime();
        elapsedTime = 0;
    }

    @Override
    public final Object doInBackground() {
        OutputStream os = null;
        // Numbers the temp files and only advances after a chunk succeeds: marker 12 gives
        // tmp_00000012.wav.
        int marker_num = 1;
        int status = -1;
        try {
            if (Objects.equals(MainActivity.pendingUri.getScheme(), "file"))
                os = new FileOutputStream(MainActivity.pendingUri.getPath());
            else
                os = MainActivity.appContentResolver.openOutputStream(MainActivity.pendingUri, "wt");
            if (os == null) {
                return -1;
            }
            int total_count = 0;
            while (activity.speechSession.text != null && activity.speechSession.cursor < activity.speechSession.end) {
                String nextTextSegment = activity.speechSession.nextChunk();

                // Clearing the flags under the lock before each chunk keeps the previous chunk's
                // finished flag from ending the next wait at once.
                synchronized (activity.exportStatus) {
                    activity.exportStatus.status = 0;
                    activity.exportStatus.finished = false;
                }
                activity.chunkUtteranceId = activity.speechSession.getMarker();
                MainActivity.externalCacheDir = activity.getExternalCacheDir();
                final File wavFile = new File(MainActivity.externalCacheDir, String.format(Locale.US, "tmp_%08d.wav", marker_num));
                activity.wavPath = wavFile.getPath();
                // Swaps the last three characters, so ".../tmp_00000001.wav" becomes
                // ".../tmp_00000001.mp3"; that .mp3 path is the file copied later.
                activity.mp3Path = activity.wavPath.substring(0, activity.wavPath.length() - 3) + "mp3";
                TextToSpeech tts = TalkItService.tts;
                if (tts != null) {
                    Bundle params = new Bundle();
                    // The 0–100 setting is divided by 100, so 80 becomes 0.8.
                    params.putFloat("volume", AppSettings.volume / 100.0F);
                    params.putInt("networkTimeoutMs", 10000);
                    params.putInt("networkRetriesCount", 1);
                    // SUCCESS here only means the request was queued, which is why the wait loop
                    // below follows.
                    status = tts.synthesizeToFile(nextTextSegment, params, new File(activity.wavPath), activity.chunkUtteranceId);
                } else {
                    status = -1;
                }
                if (status == TextToSpeech.SUCCESS) {
                    // Wait for the engine to finish this chunk, reporting progress meanwhile
                    while (!activity.exportStatus.isFinished()) {
                        activity.lock.lock();
                        boolean signalled;
                        try {
                            // Waits in 250 ms slices, and each timeout posts a progress update. An
                            // interrupt releases the lock and leaves the wait loop.
                            signalled = activity.lockCondition.await(250, TimeUnit.MILLISECONDS);
                        } catch (final InterruptedException ex) {
                            ex.printStackTrace();
                            activity.lock.unlock();
                            break;
                        }
                        activity.lock.unlock();
                        // A signal leaves the wait even before isFinished() turns true; the status
                        // check below then decides what happens next.
                        if (signalled) {
                            break;
                        }
                        elapsedTime = SystemClock.elapsedRealtime() - startTime;
                        // The count reported covers finished chunks only, not the one being
                        // synthesized.
                        if (!cancelled) handler.post(new AsyncCallback(this, total_count, 0));
                    }
                    if (activity.exportStatus.getStatus() == TextToSpeech.SUCCESS) {
                        marker_num++;
                        total_count += nextTextSegment.length();
                        elapsedTime = SystemClock.elapsedRealtime() - startTime;
                        speed = (float) total_count / elapsedTime;
                        final File mp3file = new File(activity.mp3Path);
                        boolean error = false;
                        FileInputStream is = null;
                        try {
                            is = new FileInputStream(mp3file);
                            StreamUtils.copy(is, os);
                        } catch (final Exception ex) {
                            error = true;
                        }
                        if (is != null) {
                            is.close();
                        }
                        try {
                            mp3file.delete();
                        } catch (final Exception ignored) {}
                        // A clean copy posts progress and continues with the next chunk; a failed
                        // copy falls through with -1 to the break.
                        if (!error) {
                            if (!cancelled) handler.post(new AsyncCallback(this, total_count, 0));
                            continue;
                        }
                        status = -1;
                    } else
                        status = activity.exportStatus.getStatus();
                }
                // Reached on any failure; output already written for earlier chunks stays in the
                // stream.
                break;
            }
            os.close();
            // Only content Uris get persistable read and write permission, and only after the
            // stream is closed.
            if (Objects.equals(MainActivity.pendingUri.getScheme(), "content"))
                MainActivity.appContentResolver.takePersistableUriPermission(MainActivity.pendingUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return status;
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public final void onProgressUpdate(final Integer total_count) {
        if (activity.progressDialog != null) {
            activity.progressDialog.setProgressValue(total_count);
            if (speed > 0) {
                // Expected total time in ms: 6000 characters at 0.05 gives 120000. With 60000
                // elapsed, both elapsed and remaining show as "01:00".
                long total_expected_dur = (long)(activity.pendingSaveText.length() / speed);
                long elapsed = elapsedTime;
                String elapsedText = DateUtils.formatElapsedTime(elapsed / 1000L);
                String remainingText = DateUtils.formatElapsedTime((total_expected_dur - elapsed) / 1000L);
                activity.progressDialog.pendingElapsed = elapsedText;
                activity.progressDialog.pendingRemaining = remainingText;
                // Mark the elapsed and remaining texts as changed
                synchronized (activity.progressDialog) {
                    activity.progressDialog.dirtyFlags |= 0xe0;
                }
                activity.progressDialog.scheduleUpdate();
            } else if (total_count <= 0 && elapsedTime > 30000) {
                activity.exportStatus.setStatus(-13);
            } else {
                // Before the first chunk completes, the remaining time is shown as the infinity
                // sign.
                activity.progressDialog.setDetails(DateUtils.formatElapsedTime(elapsedTime / 1000L), "\u221e");
            }
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        Integer result = (Integer) o;
        // Status -10 gets its own toast in addition to the generic error message below.
        if (activity.exportStatus.getStatus() == -10) {
            activity.showToastResource(R.string.out_of_balance);
        }
        // Output written to a cache file: release the thread waiting for it
        if (MainActivity.pendingUri.toString().indexOf("/cache/") > 0) {
            activity.dismissProgressDialog();
            synchronized (activity.syncLock) {
                activity.fileDone = true;
                activity.syncLock.notify();
            }
        }
        if (activity.progressDialog != null) {
            // A negative result shows the error text from TalkItService; a zero or positive result
            // resets the progress dialog.
            if (result < 0)
                activity.showDialogMessage(activity.getString(R.string.some_error_occured) + "\n" + TalkItService.getErrorMessage(activity, result));
            else
                activity.setupProgressDialog();
        }
        // Cleared whatever the result, so controls are re-enabled even after a failure.
        TalkItService.busy = false;
        activity.speakingState.postValue(false);
        activity.viewModel.controlsEnabled.postValue(true);
        EditorFragment fragment = activity.mainFragment;
        if (fragment != null && !TalkItService.busy)
            fragment.fab.setImageResource(TalkItService.paused ? R.drawable.ic_baseline_stop_24 : R.drawable.ic_baseline_play_arrow_24);
    }
}
