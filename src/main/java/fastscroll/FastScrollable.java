/*
 * Supplies the view that a FastScroller draws its thumb over and scrolls.
 */
package fastscroll;

import android.view.View;

public interface FastScrollable {
    public View getFastScrollableView();
}
