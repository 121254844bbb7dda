/*
 * Puts the play icon back on the marked list item. Kind 0 acts on the file list fragment and any
 * other kind acts on the voice list fragment. Each fragment is reached through a static weak
 * reference, so nothing happens if the reference was never set or its fragment has been collected.
 */
package app.handlers;

import android.widget.ImageView;


import com.nortetra.talkit.R;

import java.lang.ref.Reference;

/** Resets the highlighted item icon of the current list fragment, if one is still alive. */
public final class ImageResetTask implements Runnable {
    public final int kind;

    public ImageResetTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Reference instance = FileListFragment.instance;
                // selectedPosition is reset to -1 even when no icon is marked, while the icon, its
                // field and the menu item are touched only when imageView is set.
                if ((instance != null ? (FileListFragment) instance.get() : null) != null) {
                    Reference current = FileListFragment.instance;
                    FileListFragment fileListFragment = current != null ? (FileListFragment) current.get() : null;
                    fileListFragment.selectedPosition = -1;
                    ImageView imageView = fileListFragment.imageView;
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                        fileListFragment.imageView = null;
                        fileListFragment.menuItem.setVisible(false);
                    }
                }
                return;
            }
            default: {
                Reference instance = VoiceListFragment.instance;
                if ((instance != null ? (VoiceListFragment) instance.get() : null) != null) {
                    Reference current = VoiceListFragment.instance;
                    VoiceListFragment voiceListFragment = current != null ? (VoiceListFragment) current.get() : null;
                    // Setting the field to null after the reset makes a second run a no-op for
                    // this fragment.
                    ImageView icon = voiceListFragment.icon;
                    if (icon != null) {
                        icon.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                        voiceListFragment.icon = null;
                        voiceListFragment.menuItem.setVisible(false);
                    }
                }
                return;
            }
        }
    }
}
