/*
 * Covers getting in: the splash screen routing by stored session, its offline error and retry,
 * sign-in by mobile and OTP, and registration with its checks. splash builds MainActivity, moves
 * the main looper three seconds forward and returns the class of the screen it started. Every flow
 * talks to the local backend; the OTP comes from backend.otpSentTo, and results are confirmed by
 * posting straight to the backend.
 */
package com.velnetia.Orangeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * The controller is closed here because it is not tracked by open.
     */
    private String splash() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Moves the main looper clock three seconds forward, so work posted with a delay of up to
        // that long runs before the started screen is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent started = nextStarted(controller.get());
        controller.close();
        return started.getComponent().getClassName();
    }

    @Test
    public void splashRoutesByStoredSession() throws Exception {
        assertEquals(login.class.getName(), splash());
        signIn();
        assertEquals(DashBoard.class.getName(), splash());
        PreferenceUtil.saveData("sessionID", "expired", RuntimeEnvironment.getApplication());
        // An invalid stored session leads back to login, so the splash checks the session with the
        // backend and not only whether one is stored.
        assertEquals(login.class.getName(), splash());
        backend.stop();
        MainActivity failed = open(MainActivity.class, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With the backend down, the splash shows its error view.
        waitFor(() -> shown(failed, R.id.SplashscreenEroor));
    }

    @Test
    public void offlineSplashShowsErrorAndRetryRoutes() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Keeps the current network so it can be restored, then clears it so the device reports no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(shown(splash, R.id.SplashscreenEroor));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        splash.findViewById(R.id.mainretry).performClick();
        // A retry while still offline only shows a toast.
        assertEquals("Please On Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        splash.findViewById(R.id.mainretry).performClick();
        // Once back online, retry routes to login, since no session is stored.
        assertEquals(login.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void signInWithMobileAndOtp() throws Exception {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        type(screen, R.id.mobile, "987654321");
        screen.findViewById(R.id.next).performClick();
        // A nine-digit number is flagged on the screen.
        assertNotNull(error(screen, R.id.mobile));
        type(screen, R.id.mobile, "1234567890");
        screen.findViewById(R.id.next).performClick();
        // A ten-digit number the backend does not know gets a toast.
        waitFor(() -> ShadowToast.showedToast("Mobile number is not registered"));
        type(screen, R.id.mobile, MOBILE);
        screen.findViewById(R.id.next).performClick();
        Intent toOtp = nextStarted(screen);
        assertEquals(Otp.class.getName(), toOtp.getComponent().getClassName());
        // The code is not passed to the Otp screen in the intent.
        assertFalse(toOtp.hasExtra("otp"));

        Otp otp = Robolectric.buildActivity(Otp.class, toOtp).setup().get();
        type(otp, R.id.otp, "0000" + backend.otpSentTo(MOBILE));
        otp.findViewById(R.id.verify).performClick();
        // The real code with four zeros in front is refused once the backend answers.
        waitFor(() -> error(otp, R.id.otp) != null);
        type(otp, R.id.otp, backend.otpSentTo(MOBILE));
        otp.findViewById(R.id.verify).performClick();
        assertEquals(DashBoard.class.getName(), nextStarted(otp).getComponent().getClassName());
        // Otp stores the userId it received through the intent from login.
        assertEquals(toOtp.getStringExtra("userId"), PreferenceUtil.getData("userId", otp));
        // The backend accepts the stored session.
        assertEquals("false", call("session").getString("error"));
    }

    @Test
    public void registerThenSignIn() throws Exception {
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        Spinner cities = screen.findViewById(R.id.location);
        // Cities load asynchronously; the list holds four entries, with a placeholder first.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        assertEquals("Select City", ((Sender) cities.getAdapter().getItem(0)).getName());
        cities.setSelection(2);
        type(screen, R.id.email, "new@Mail-2.example.com");
        type(screen, R.id.mobile, "9123456780");
        screen.findViewById(R.id.registration).performClick();
        // Name is required even when the other fields are valid.
        assertNotNull(error(screen, R.id.name));
        type(screen, R.id.name, "New User");
        screen.findViewById(R.id.registration).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads to login.
        assertEquals(login.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The new number can now start a login.
        assertEquals("false", post("method", "login", "mobile", "9123456780").getString("error"));
    }

    @Test
    public void registrationChecksEmailThenMobileAndOffersRetry() throws Exception {
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        Spinner cities = screen.findViewById(R.id.location);
        waitFor(() -> cities.getAdapter() != null);
        type(screen, R.id.name, "Someone");
        type(screen, R.id.email, "someone@mail");
        type(screen, R.id.mobile, "12345");
        screen.findViewById(R.id.registration).performClick();
        assertNotNull(error(screen, R.id.email));
        // Email is checked before mobile: with both invalid, only the email field gets an error.
        assertEquals(null, error(screen, R.id.mobile));
        type(screen, R.id.email, "someone@mail.com");
        screen.findViewById(R.id.registration).performClick();
        assertNotNull(error(screen, R.id.mobile));
        type(screen, R.id.mobile, MOBILE);
        screen.findViewById(R.id.registration).performClick();
        // With valid fields, a city other than the placeholder is still required.
        assertEquals("Select city", ShadowToast.getTextOfLatestToast());
        cities.setSelection(1);
        screen.findViewById(R.id.registration).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("retry", answer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Registering the already-used MOBILE gets a dialog whose positive button reads retry, and
        // that button starts Registration again.
        assertEquals(Registration.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
