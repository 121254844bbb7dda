/*
 * Drives the main activity under Robolectric through its menu handler and the back dispatcher. It
 * checks that the night-mode switch on the settings screen changes the process-wide default night
 * mode. It also checks that back from the presets list restores the editor's subtitle and stop
 * item, and that the activity then exits only on a second back press.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.SwitchPreferenceCompat;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void theNightModeSwitchChangesTheNightMode() {
        MainActivity activity = Host.start().get();
        activity.handleMenuItem(R.id.settings);
        Host.settle();
        // The screen is looked up by the tag "SettingsFragment", so the cast only works if the
        // screen is added under exactly that tag.
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        SwitchPreferenceCompat nightMode = settings.findPreference("night_mode");
        nightMode.performClick();
        // The check follows the click with no settle in between, so the default mode must already
        // be changed inside performClick.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void backReturnsToTheEditorThenExitsOnTheSecondPress() {
        MainActivity activity = Host.start().get();
        // The subtitle is kept here because the editor's subtitle is compared after returning
        // rather than against a fixed string.
        CharSequence editorSubtitle = activity.toolbar.getSubtitle();
        activity.handleMenuItem(R.id.presets);
        Host.settle();
        assertEquals(activity.getString(R.string.nav_voicelist), activity.toolbar.getSubtitle().toString());
        // The stop item is expected only in the editor's menu, so it must be absent while the
        // presets list shows.
        assertNull(activity.toolbar.getMenu().findItem(R.id.stop));

        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.settle();
        assertTrue(activity.mainFragment.isVisible());
        assertEquals(editorSubtitle.toString(), activity.toolbar.getSubtitle().toString());
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.stop));

        // The first back press from the editor only shows a toast and leaves the activity running.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.settle();
        assertEquals(activity.getString(R.string.msg_press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes with no settle after the toast check and is expected to finish
        // the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
