package app.handlers;

import app.voice.ui.PresetKey;

import java.util.function.Function;

/** Sorts the engine's languages by their shown name. */
public final class LocaleSortKey implements Function<PresetKey, String> {
    @Override
    public String apply(PresetKey key) {
        return key.label;
    }
}
