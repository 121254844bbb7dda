/*
 * Refills the shared voice and language lists, then calls MainActivity.onTtsInitialized.
 * doInBackground copies the engine's voices into TalkItService.voiceList and builds
 * TalkItService.languages, holding one PresetKey per distinct language and country, sorted by
 * LocaleSortKey. onPostExecute then passes the index given at construction to onTtsInitialized.
 */
package app.handlers;

import app.tasks.AsyncTaskBase;
import app.util.ActivityUtils;
import app.voice.ui.PresetKey;

import com.nortetra.compat.VoiceCompat;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class VoiceLocaleLoader extends AsyncTaskBase {
    /**
     * Passed unchanged to onTtsInitialized and used nowhere else.
     */
    public final int index;

    public VoiceLocaleLoader(int index) {
        this.index = index;
    }

    private void loadVoiceLocales() {
        List locales = TalkItService.languages;
        // Any exception is swallowed, which can leave the lists partly filled and unsorted.
        try {
            locales.clear();
            // Locales are keyed by language and country only. Two en_US voices with different
            // variants therefore yield one entry, labelled "English (United States)".
            HashSet hashSet = new HashSet();
            TalkItService.voiceList.clear();
            HashSet voices = ActivityUtils.getVoices(TalkItService.tts);
            TalkItService.voiceList.addAll(voices);
            Iterator it = voices.iterator();
            while (it.hasNext()) {
                VoiceCompat voiceCompat = (VoiceCompat) it.next();
                String language = voiceCompat.locale.getLanguage();
                String country = voiceCompat.locale.getCountry();
                hashSet.add(new Locale(language, country));
            }
            if (hashSet.isEmpty()) {
                // With no voices, languages stays empty and onPostExecute still runs.
                return;
            }
            // Display names are given in English
            Locale displayLocale = new Locale("en");
            Iterator it2 = hashSet.iterator();
            while (it2.hasNext()) {
                Locale locale = (Locale) it2.next();
                String language2 = locale.getLanguage();
                String country2 = locale.getCountry();
                String displayName = locale.getDisplayName(displayLocale);
                PresetKey presetKey = new PresetKey();
                presetKey.name = language2;
                presetKey.variant = country2;
                presetKey.label = displayName;
                locales.add(presetKey);
            }
            Collections.sort(locales, Comparator.comparing(new LocaleSortKey()));
        } catch (Exception unused) {
        }
    }

    @Override
    public final Object doInBackground() {
        loadVoiceLocales();
        // The result is always 0, and onPostExecute does not use it.
        return 0;
    }

    @Override
    public final void onProgressUpdate(Integer progress) {
    }

    @Override
    public final void onPostExecute(Object obj) {
        Integer result = (Integer) obj;
        ServiceListener listener = TalkItService.listener;
        if (listener != null) {
            // With no listener nothing is called, and an exception from onTtsInitialized is
            // swallowed.
            try {
                ((MainActivity) listener).onTtsInitialized(this.index);
            } catch (Exception unused) {
            }
        }
    }
}
