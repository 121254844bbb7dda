package app.handlers;

public abstract class ThemeAttrs {
    /**
     * Raw attribute resource ids. They must match the ids generated for the build they ship with.
     */
    public static final int[] THEME_ATTRS = new int[]{
            2130903435,
            2130903828,
            2130903841,
            2130904145,
            2130904283,
            2130904284,
    };


}
