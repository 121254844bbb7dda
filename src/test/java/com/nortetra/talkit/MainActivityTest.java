/*
 * Starts MainActivity through the test host and checks the first screen: the main fragment is
 * visible, the fab and voices buttons show, the activity is bound to the service, and the
 * service's engine name is the package the host's speech engine reports.
 */
package com.nortetra.talkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheEditorWithTheEngineReady() {
        MainActivity activity = Host.start().get();
        assertTrue(activity.mainFragment.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_voices).getVisibility());
        assertTrue(activity.bound);
        assertEquals("org.espeak.standin", TalkItService.engineName);
    }
}
