/*
 * Converts the fast-scroll bar size from dp to pixels using the view's display density: 20 dp wide
 * and 32 dp high, each rounded to the nearest pixel. thumb is left for the caller to set.
 */
package fastscroll;

import android.graphics.drawable.StateListDrawable;

public final class ScrollBarMetrics {
    public final int barHeight;
    public final int barWidth;
    public final float density;
    public StateListDrawable thumb;

    public ScrollBarMetrics(FastScrollable scrollable) {
        this.density = scrollable.getFastScrollableView().getContext().getResources().getDisplayMetrics().density;
        this.barWidth = (int)((20.0f * this.density) + 0.5f);
        this.barHeight = (int)((32.0f * this.density) + 0.5f);
    }
}
