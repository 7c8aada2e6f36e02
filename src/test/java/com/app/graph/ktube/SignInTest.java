/*
 * Robolectric tests of where the app goes at start and at sign-in. MainActivity sends a signed-out
 * user to LoginActivity and a user without a profile to CreateProfileActivity. With a profile it
 * shows the hub, and every hub button must open a screen that launches. LoginActivity is also
 * checked to refuse an empty email and to stay open when a malformed email fails. The next helper
 * takes the next intent from Robolectric's queue of started activities, so a second call returns
 * the following intent, or null when there is none.
 */
package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void reset() throws Exception {
        // No user is signed in here, which the first test relies on.
        Fixtures.reset();
    }

    @Test
    public void startWithNobodySignedInOpensLogin() {
        MainActivity main = launch(MainActivity.class);

        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // A second next returning null proves MainActivity started exactly one screen.
        assertNull(next(main));
    }

    @Test
    public void signInWithoutAProfileGoesOnToCreateOne() {
        // Any well-formed email with a non-empty password signs in, and the uid is derived from
        // the email.
        Intent home = signInThroughTheScreen("me@example.com", "secret");

        // MainActivity is launched with the very intent the login screen started, as the app
        // would.
        MainActivity main = launch(MainActivity.class, home);

        assertTrue(main.isFinishing());
        assertEquals(CreateProfileActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void signInWithAProfileShowsTheHubWhoseButtonsOpenEachScreen() {
        // The profile is seeded under the uid that signIn gives for this email. After the
        // sign-out, signing in through the screen gives the same uid back, so MainActivity finds
        // the profile.
        ProfileScreensTest.profile(Fixtures.signIn("me@example.com"), "Me", "me@example.com");
        FirebaseAuth.getInstance().signOut();
        Intent home = signInThroughTheScreen("me@example.com", "secret");

        MainActivity main = launch(MainActivity.class, home);

        assertFalse(main.isFinishing());
        // The parent of button_memes is taken as the layout holding the hub buttons, and each of
        // its children is clicked in turn.
        LinearLayout buttons = (LinearLayout) main.findViewById(R.id.button_memes).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            // If a click starts nothing, next returns null and the launch fails, so every child
            // must open a screen, and that screen must set up without errors.
            Intent screen = next(main);
            launch(classOf(screen), screen);
        }
    }

    @Test
    public void anEmptyEmailIsRefusedWithoutSigningIn() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.password)).setText("secret");

        login.findViewById(R.id.sign_in_button).performClick();
        idle();

        // The error is set on the email field, and nobody is signed in.
        assertEquals("Email required!", ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aMalformedEmailFailsToSignInAndStaysOnTheLoginScreen() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("not-an-email");
        ((EditText) login.findViewById(R.id.password)).setText("secret");

        login.findViewById(R.id.sign_in_button).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        // A malformed email makes sign-in return a failed task, and the screen must answer with a
        // toast starting "Sign in failed".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign in failed"));
    }

    /** Types into the login screen, taps sign in and returns the screen it opens. */
    private static Intent signInThroughTheScreen(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        idle();
        // A successful sign-in closes the login screen and must hand on to MainActivity, whose
        // intent is returned.
        assertTrue(login.isFinishing());
        Intent next = next(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // An unknown class becomes an assertion failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
