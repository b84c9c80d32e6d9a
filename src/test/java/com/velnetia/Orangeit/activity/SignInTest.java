package com.velnetia.Orangeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    private Intent splash() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent started = nextStarted(controller.get());
        controller.close();
        return started;
    }

    @Test
    public void splashRoutesByStoredSession() throws Exception {
        assertEquals(login.class.getName(), splash().getComponent().getClassName());
        signIn();
        assertEquals(DashBoard.class.getName(), splash().getComponent().getClassName());
        PreferenceUtil.saveData("sessionID", "expired", RuntimeEnvironment.getApplication());
        assertEquals(login.class.getName(), splash().getComponent().getClassName());
    }
}
