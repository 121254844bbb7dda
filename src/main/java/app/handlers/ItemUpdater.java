/*
 * Applies edited rate, pitch and volume to the named preset of a VoiceListFragment. The preset is
 * saved first, then its index is read back from the stored list so the on-screen list follows the
 * stored order. Kind 0 replaces the row at that index; any other kind inserts a new row there.
 */
package app.handlers;

import app.core.AppSettings;
import app.voice.ui.VoicePreset;

public final class ItemUpdater {
    public final VoiceListFragment owner;
    public final String name;
    public final int kind;

    public ItemUpdater(VoiceListFragment where, String which, int action) {
        kind = action;
        owner = where;
        name = which;
    }

    public final void apply(int speechRate, int pitch, int volume) {
        int index;
        final VoicePreset item = new VoicePreset(name, speechRate, pitch, volume);
        AppSettings.savePreset(owner.getContext(), item);
        // Relies on savePreset having stored the preset, so the lookup yields a valid list index.
        index = AppSettings.indexOfPreset(owner.getContext(), name);
        switch (kind) {
            case 0:
                owner.items.set(index, item);
                owner.adapter.notifyItemChanged(index);
                break;
            default:
                owner.items.add(index, item);
                owner.adapter.notifyItemInserted(index);
                // The first insertion into an empty list switches from the empty view to the list.
                if (owner.items.size() == 1) {
                    owner.updateEmptyState();
                }
                break;
            }
    }
}
