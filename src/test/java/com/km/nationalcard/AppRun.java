package com.km.nationalcard;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as its user does: the backend stand-in on the port the app's settings name, screens started from the intents the app itself sends. */
public final class AppRun {
    public static final int PORT = 8086;

    private AppRun() {
    }

    public static synchronized void backend() {
        if (BackendServer.port() != PORT) {
            try {
                BackendServer.start(PORT);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int users;

    /** A new account made through the backend's own register operations; returns its phone number (password PWD). */
    public static String newUser() {
        backend();
        String phone = "1390000" + String.format("%04d", ++users);
        try {
            BackendServer.call("registerGetCode", null, "type", 0, "country", "86", "name", phone, "randstr", "r", "ticket", "t",
                    "invitationCode", backend.Store.SEED_INVITE, "regionSource", "");
            BackendServer.call("registerUser", null, "name", phone, "country", "86", "code", BackendServer.lastCode(phone), "pwd", PWD,
                    "invitationCode", backend.Store.SEED_INVITE);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return phone;
    }

    private static final java.util.List<ActivityController<?>> mains = new java.util.ArrayList<>();

    public static final String PWD = "abc123456";

    /** Logs in through the login screen as the user does; returns the main screen the app then opens. */
    public static com.km.nationalcard.ui.activity.MainActivity login(String phone) {
        // an earlier user of this device logged out first: their main screen is gone
        settle();
        for (ActivityController<?> c : mains) {
            if (c.get().getApplication() == org.robolectric.RuntimeEnvironment.getApplication() && !c.get().isDestroyed()) c.destroy();
        }
        mains.clear();
        com.km.nationalcard.ui.login.LoginAct act = Robolectric.buildActivity(com.km.nationalcard.ui.login.LoginAct.class).setup().get();
        ((android.widget.EditText) act.findViewById(R.id.etPhone)).setText(phone);
        ((android.widget.EditText) act.findViewById(R.id.etPw)).setText(PWD);
        act.findViewById(R.id.btnLogin).performClick();
        until(() -> shadowOf(act).peekNextStartedActivity() != null);
        com.km.nationalcard.ui.activity.MainActivity main = next(act, com.km.nationalcard.ui.activity.MainActivity.class);
        idle(0);
        // the messages tab asks for the microphone: the system's prompt, not a screen of the app
        while (shadowOf(main).peekNextStartedActivity() != null && shadowOf(main).peekNextStartedActivity().getComponent() == null) {
            shadowOf(main).getNextStartedActivity();
        }
        return main;
    }

    /** Lets the requests still on their way come back, so that none lands in the next test. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor http;
        try {
            java.lang.reflect.Field f = Class.forName("com.hy.http.MyHttpClientKt").getDeclaredField("HTTP_EXECUTOR");
            f.setAccessible(true);
            http = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < 3; i++) {
            until(() -> http.getActiveCount() == 0);
            idle(0);
        }
    }

    /** Lets the main looper run until the condition holds (requests run on their own threads). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(Duration.ofMillis(millis).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The screen the given activity started last, created and shown as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> c = Robolectric.buildActivity(expected, intent);
        if (expected == com.km.nationalcard.ui.activity.MainActivity.class) mains.add(c);
        return c.setup().get();
    }
}
