package com.km.nationalcard;

import android.app.Activity;
import android.content.Intent;

import com.km.nationalcard.ui.launcher.LauncherAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the backend stand-in, the app's Application (JGApplication, made by
 * Robolectric from the manifest), LauncherAct as the launcher starts it, then the screen the user
 * sees next. Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppRun.backend();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity launcher = Robolectric.buildActivity(LauncherAct.class).setup().get();
        System.out.println("Started: " + launcher.getClass().getName());
        AppRun.idle(800);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("The user now sees: " + (next == null ? launcher.getClass().getName() : next.getComponent().getClassName()));
    }
}
