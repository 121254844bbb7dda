package app.handlers;

import com.nortetra.talkit.R;

public abstract class ThemeAttrs {
    /**
     * MySeekBar's attributes, in ascending id order as obtainStyledAttributes needs; MySeekBar
     * reads them by their index here.
     */
    public static final int[] THEME_ATTRS = new int[]{
            R.attr.sbDrawable,
            R.attr.sbMaxValue,
            R.attr.sbMinValue,
            R.attr.sbText,
            R.attr.sbValue,
            R.attr.sbValueFormat,
    };


}
