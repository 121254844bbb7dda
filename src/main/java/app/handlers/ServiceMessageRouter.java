/*
 * Turns a speech engine's begin, done and error callbacks, each identified by an utterance id,
 * into state changes on MainActivity. Each handler reaches the activity through
 * TalkItService.listener. It then branches on which MainActivity.engineModes prefix the id starts
 * with, testing them in a fixed order so the first match wins. LiveData is updated with postValue,
 * which may be called off the main thread, and the icon resets go through runOnUiThread. The
 * export prefix (index 1) shares exportStatus between the error and done handlers: a nonzero
 * status set by dispatchServiceStatus makes the done handler skip the WAV to MP3 conversion.
 */
package app.handlers;

import androidx.lifecycle.MutableLiveData;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;
import com.nortetra.utils.Mp3Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Each handler sets TalkItService.speaking first and stops there when no listener is registered.
 * The engine is chosen by which engineModes entry the utterance id starts with.
 */
public final class ServiceMessageRouter {
    public static void dispatchServiceBegin(String utteranceId) {
        TalkItService.speaking = true;
        ServiceListener listener = TalkItService.listener;
        if (listener == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) listener;
        // A new utterance clears stopRequested. dispatchServiceMessage checks this flag before it
        // calls speakCurrent again.
        mainActivity.stopRequested = false;
        mainActivity.viewModel.started.postValue(true);
        String[] prefixes = MainActivity.engineModes;
        // Only prefix 0 reports a text range. Prefix 2 sets ttsActive, and any other id posts
        // nothing beyond started.
        if (!utteranceId.startsWith(prefixes[0])) {
            if (utteranceId.startsWith(prefixes[2])) {
                mainActivity.viewModel.ttsActive.postValue(true);
                return;
            }
            return;
        }
        SentenceChunker sentenceChunker = mainActivity.speechSession;
        ArrayList offsets = sentenceChunker.offsets;
        // The range runs from the offset before the cursor up to the cursor. When the cursor is at
        // the first offset or is missing from the list (indexOf gives 0 or -1), the session's
        // start is used instead. Example: offsets [10, 25, 40] with cursor 25 give index 1, so the
        // range is 10 to 25, posted as (10 << 32) | 25.
        int index = offsets.indexOf(sentenceChunker.cursor);
        int rangeStart = index > 0 ? ((Integer) offsets.get(index - 1)).intValue() : sentenceChunker.start;
        int rangeEnd = mainActivity.speechSession.cursor;
        // Start offset in the upper 32 bits, end offset in the lower ones
        mainActivity.viewModel.offset.postValue(((long) rangeStart << 32) | rangeEnd);
    }

    public static void dispatchServiceMessage(String utteranceId) {
        MutableLiveData<Boolean> mutableLiveData;
        TalkItService.speaking = false;
        ServiceListener listener = TalkItService.listener;
        if (listener == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) listener;
        // After a stop request, speakCurrent is not called; only handleSpeechState runs, whatever
        // the prefix.
        if (mainActivity.stopRequested) {
            mainActivity.handleSpeechState(utteranceId);
            return;
        }
        String[] prefixes = MainActivity.engineModes;
        if (utteranceId.startsWith(prefixes[0])) {
            // Posting 0 clears the packed range from dispatchServiceBegin, since start and end
            // both read as 0.
            mainActivity.viewModel.offset.postValue(0L);
            // A non-negative result from speakCurrent returns at once and leaves the session
            // running. A negative one runs the end steps: state handling, service reset, finished,
            // the final cursor as position, and speakingState false through the shared postValue
            // at the bottom.
            if (mainActivity.speakCurrent() >= 0) {
                return;
            }
            mainActivity.handleSpeechState(utteranceId);
            mainActivity.resetSpeechService();
            mainActivity.viewModel.finished.postValue(Boolean.TRUE);
            mainActivity.viewModel.position.postValue(Integer.valueOf(mainActivity.speechSession.cursor));
            mutableLiveData = mainActivity.speakingState;
        } else {
            // Prefixes 3 and 4 are handled alike. They return while speakCurrent is non-negative,
            // and otherwise only call handleSpeechState, with no reset and no LiveData update.
            if (utteranceId.startsWith(prefixes[3])) {
                if (mainActivity.speakCurrent() >= 0) {
                    return;
                }
                mainActivity.handleSpeechState(utteranceId);
                return;
            }
            if (utteranceId.startsWith(prefixes[4])) {
                if (mainActivity.speakCurrent() >= 0) {
                    return;
                }
                mainActivity.handleSpeechState(utteranceId);
                return;
            }
            if (utteranceId.startsWith(prefixes[1])) {
                StatusHolder statusHolder = mainActivity.exportStatus;
                // Conversion runs only while the status is 0. A zero return from wav2mp3 keeps it
                // at 0, and any other return or an exception sets -12.
                if (statusHolder.getStatus() == 0) {
                    try {
                        if (Mp3Utils.wav2mp3(new String[]{"s", "-b", "64", mainActivity.wavPath, mainActivity.mp3Path}) == 0) {
                            statusHolder.setStatus(0);
                        } else {
                            statusHolder.setStatus(-12);
                        }
                    } catch (Exception unused) {
                        statusHolder.setStatus(-12);
                    }
                }
                try {
                    // The file at wavPath is deleted whether or not conversion ran; a failed
                    // delete is ignored.
                    new File(mainActivity.wavPath).delete();
                    return;
                } catch (Exception unused2) {
                    return;
                }
            }
            // Prefix 2 ends like prefix 0 but clears ttsActive instead of posting finished and
            // position. Ids matching no prefix do nothing beyond setting speaking to false.
            if (!utteranceId.startsWith(prefixes[2]) || mainActivity.speakCurrent() >= 0) {
                return;
            }
            mainActivity.handleSpeechState(utteranceId);
            mainActivity.resetSpeechService();
            mutableLiveData = mainActivity.viewModel.ttsActive;
        }
        mutableLiveData.postValue(false);
    }

    public static void dispatchServiceStatus(String utteranceId, int errorCode) {
        TalkItService.speaking = false;
        ServiceListener listener = TalkItService.listener;
        if (listener == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) listener;
        String[] prefixes = MainActivity.engineModes;
        // Export errors only go into exportStatus. Every other prefix, and ids that match none,
        // also get a toast with the message for errorCode.
        if (utteranceId.startsWith(prefixes[1])) {
            mainActivity.exportStatus.setStatus(errorCode);
        } else {
            if (utteranceId.startsWith(prefixes[2])) {
                mainActivity.viewModel.ttsActive.postValue(false);
            } else if (utteranceId.startsWith(prefixes[3])) {
                mainActivity.resetSpeechService();
                mainActivity.runOnUiThread(mainActivity.resetTextIconTask);
            } else if (utteranceId.startsWith(prefixes[4])) {
                mainActivity.runOnUiThread(mainActivity.resetPresetIconTask);
            }
            mainActivity.showToast(TalkItService.getErrorMessage(mainActivity, errorCode));
        }
    }
}
