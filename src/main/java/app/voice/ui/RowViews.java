/*
 * Views of one engine row, kept in the row's tag for reuse.
 */
package app.voice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RowViews {
    public ImageView icon;
    public View root;
    public TextView title;
}
