/*
 * Handles the back button for the main activity in a fixed order. It first closes whichever of two
 * drawers is open, then pops the fragment back stack when the main fragment is hidden, and
 * otherwise runs a two-press exit. The first press on the main screen records the time and shows a
 * toast. A second press within 2000 ms of it cancels that toast and finishes the activity.
 */
package app.handlers;

import android.os.SystemClock;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

/**
 * Back handling: closes an open drawer, otherwise pops the back stack, or on the main
 * screen exits when back is pressed twice within two seconds.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressHandler(MainActivity activity) {
        // Passing true registers the callback as enabled, so it receives back presses from the
        // moment it is added.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        activity.drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (activity.drawerLayout.isDrawerOpen(8388611)) {
            activity.drawerLayout.closeDrawer(8388611);
            return;
        }
        if (activity.drawerLayout.isDrawerOpen(8388613)) {
            activity.drawerLayout.closeDrawer(8388613);
            return;
        }
        boolean isVisible = activity.mainFragment.isVisible();
        if (!isVisible) {
            activity.getSupportFragmentManager().popBackStack();
        } else if (activity.lastBackPressTime + 2000 > SystemClock.elapsedRealtime()) {
            Toast toast = activity.lastToast;
            if (toast != null) {
                toast.cancel();
            }
            activity.finish();
        } else {
            activity.lastBackPressTime = SystemClock.elapsedRealtime();
            activity.lastToast = Toast.makeText(activity.getApplicationContext(), R.string.msg_press_back_again, Toast.LENGTH_SHORT);
            activity.lastToast.show();
        }
    }
}
