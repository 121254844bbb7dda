/*
 * Holds the editor screen's observable state, shared through ViewModelProvider. Every LiveData
 * gets a starting value, so new observers receive one at once: flags start false except enabled
 * and controlsEnabled, which start true, and numbers start at zero. The LiveData types are raw,
 * and the trailing comments give the boxed type each holds.
 */
package app.handlers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class EditorViewModel extends ViewModel {
    public final MutableLiveData loading; //boolean
    public final MutableLiveData enabled; //boolean
    public final MutableLiveData index; //int
    public final MutableLiveData busy; //boolean
    public final MutableLiveData position; //int
    /**
     * Packs a highlight range: the start offset in the upper 32 bits and the current position in
     * the lower 32.
     */
    public final MutableLiveData offset; //long
    public final MutableLiveData started; //boolean
    public final MutableLiveData ttsActive; //boolean
    public final MutableLiveData finished; //boolean
    public final MutableLiveData controlsEnabled; //boolean
    public String title;
    public String subtitle;
    public boolean dirty;
    public EditorViewModel() {
        super();
        loading = new MutableLiveData(Boolean.FALSE);
        busy = new MutableLiveData(Boolean.FALSE);
        index = new MutableLiveData(0);
        enabled = new MutableLiveData(Boolean.TRUE);
        position = new MutableLiveData(0);
        offset = new MutableLiveData(0L);
        started = new MutableLiveData(Boolean.FALSE);
        ttsActive = new MutableLiveData(Boolean.FALSE);
        finished = new MutableLiveData(Boolean.FALSE);
        controlsEnabled = new MutableLiveData(Boolean.TRUE);
    }
}
