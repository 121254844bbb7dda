/*
 * Static wrappers that each make one Android call. They cover the notification manager lookup, the
 * notification rationale and full-screen intent permission checks, StaticLayout builder setup and
 * building, and icons created from bytes.
 */
package app.handlers;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;

public abstract class SystemHelper {

    static public Object getNotificationManager(final TalkItService service) {
        return service.getSystemService(NotificationManager.class);
    }

    static public boolean shouldShowNotificationRationale(final MainActivity activity) {
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED rather than a boolean.
     */
    static public int checkFullScreenPermission(final Context context) {
        return context.checkSelfPermission(Manifest.permission.USE_FULL_SCREEN_INTENT);
    }

    static public StaticLayout.Builder obtainLayoutBuilder(final int end, final TextPaint paint, final CharSequence text) {
        // The width is Integer.MAX_VALUE, so lines wrap only at explicit line breaks; text is
        // taken from index 0 up to end.
        return StaticLayout.Builder.obtain(text, 0, end, paint, Integer.MAX_VALUE);
    }

    static public Icon createIcon(final int len, final byte[] src) {
        // Reads len bytes from the start of src.
        return Icon.createWithData(src, 0, len);
    }

    static public void setTextDirection(final StaticLayout.Builder baseSequence, final TextDirectionHeuristic isRtl) {
        baseSequence.setTextDirection(isRtl);
    }

    static public void buildLayout(final StaticLayout.Builder builder) {
        builder.build();
    }
}
