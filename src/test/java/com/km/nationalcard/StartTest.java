/*
 * Checks under Robolectric that a new user's launch goes from LauncherAct to FirstAct with its
 * tvLogin view shown, and that the launcher starts nothing until 800 ms of idle time have passed.
 */
package com.km.nationalcard;

import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.ui.FirstAct;
import com.km.nationalcard.ui.launcher.LauncherAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void acc01_newUserLauncherLeadsToWelcome() {
        AppRun.backend();
        assertTrue(RuntimeEnvironment.getApplication() instanceof JGApplication);
        LauncherAct launcher = Robolectric.buildActivity(LauncherAct.class).setup().get();
        AppRun.idle(700);
        // After 700 ms nothing has started; the next 100 ms brings the total to 800, when FirstAct
        // is expected.
        assertNull("nothing before 800 ms", shadowOf(launcher).getNextStartedActivity());
        AppRun.idle(100);
        FirstAct first = AppRun.next(launcher, FirstAct.class);
        assertTrue(first.findViewById(R.id.tvLogin).isShown());
    }
}
