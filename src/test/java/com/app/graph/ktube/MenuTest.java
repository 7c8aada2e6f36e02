/*
 * Robolectric tests of the toolbar menu that the list screens share: search, the sounds setting,
 * sharing the app and signing out. Each test starts from a reset store and a signed-in user, set
 * up in signIn. It then launches the five screens from screensWithSearch and drives each one
 * through menu, which picks an item by id and then runs pending work with idle. Records are seeded
 * before the screens launch. All screens read the same database, so the search test removes the
 * records it adds on each pass and the next screen starts from the same set.
 */
package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.event;
import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void signIn() throws Exception {
        // reset comes before signIn, so each test starts with no stored records and one signed-in
        // user, whatever an earlier test left behind.
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    /**
     * The tall screen qualifier gives the list room to lay out every row at once, so column can
     * see all the rows and not only those that fit a normal screen.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void searchShowsOnlyTheMatchingRowsAndClosingItShowsAllAgain() throws Exception {
        // Both Meme and PhotoReport get a Cats post and a Dogs post, so every meme or report
        // screen has one row that matches the search and one that doesn't.
        for (String node : new String[]{"Meme", "PhotoReport"}) {
            post(node, "Cats", "4", "2", "other@example.com");
            post(node, "Dogs", "9", "1", "other@example.com");
        }
        // Events get the same two names, giving EventsActivity the same one match and one miss.
        event("Cats", "7", "3");
        event("Dogs", "2", "5");

        for (Activity screen : screensWithSearch()) {
            // EventsActivity shows its names in events_name, while the other four screens use
            // meme_name.
            int title = screen instanceof EventsActivity ? R.id.events_name : R.id.meme_name;
            String name = screen.getClass().getSimpleName();

            menu(screen, R.id.action_search);
            // The search field is taken from the action bar's custom view after the search item
            // has been picked.
            EditText search = (EditText) ((AppCompatActivity) screen).getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
            // The query CAT against the stored name Cats checks that matching ignores case.
            search.setText("CAT");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
            assertEquals(name, Arrays.asList("Cats"), column(screen, title));

            // A record posted while the search is open isn't a match; after the close, each new
            // record shows once.
            String node = screen instanceof EventsActivity ? "Events"
                    : screen instanceof MemeActivity || screen instanceof UserMemesActivity ? "Meme" : "PhotoReport";
            // record returns the new key, which is kept so that Fish can be removed at the end of
            // the pass.
            String fish = record(node, "Fish");
            idle();
            assertEquals(name, Arrays.asList("Cats"), column(screen, title));

            // Picking the search item a second time closes the search, and Eels is added only
            // after the close.
            menu(screen, R.id.action_search);
            String eels = record(node, "Eels");
            idle();
            // Once the search is closed, the list holds both seeded rows and both new ones, each
            // exactly once and in the order they were added.
            assertEquals(name, Arrays.asList("Cats", "Dogs", "Fish", "Eels"), column(screen, title));
            // Removing Fish and Eels leaves only Cats and Dogs in the node for the next screen in
            // the loop.
            Fixtures.db().child(node).child(fish).setValue(null);
            Fixtures.db().child(node).child(eels).setValue(null);
        }
    }

    private static String record(String node, String name) throws Exception {
        // Events records are made with event, which takes no node and no mail, and every other
        // node goes through post with the other user's mail.
        return node.equals("Events") ? event(name, "1", "1") : post(node, name, "1", "1", "other@example.com");
    }

    @Test
    public void theSoundsSettingOpensWithTheStoredValueAndSavesAnUncheck() {
        for (Activity screen : screensWithSearch()) {
            String name = screen.getClass().getSimpleName();
            // sprefs is the file that the sounds dialog reads and writes; true is stored first, so
            // the box must open checked.
            SharedPreferences preferences = screen.getSharedPreferences("sprefs", Context.MODE_PRIVATE);
            preferences.edit().putString("shownotifications", "true").commit();

            menu(screen, R.id.action_sounds);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            CheckBox sounds = (CheckBox) dialog.findViewById(R.id.checkBoxSounds);
            assertTrue(name, sounds.isChecked());
            // The uncheck is saved at once: the preference already reads false before the positive
            // button is pressed.
            sounds.performClick();
            assertEquals(name, "false", preferences.getString("shownotifications", null));
            // The dialog is closed with its positive button and idle, so that the next menu call
            // opens a new dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            // The second opening must show the stored false rather than a default.
            menu(screen, R.id.action_sounds);
            assertFalse(name, ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxSounds)).isChecked());

            // Opening the screen again keeps the unchecked setting.
            launch(screen.getClass(), screen.getIntent());
            assertEquals(name, "false", preferences.getString("shownotifications", null));
        }
        // Launching MyMemesActivity, which is not one of the five screens, must not reset the
        // value; the application context still reads false from sprefs.
        launch(MyMemesActivity.class);
        assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("sprefs", Context.MODE_PRIVATE)
                .getString("shownotifications", null));
    }

    @Test
    public void shareAppStartsTheChooser() {
        List<Activity> screens = screensWithSearch();
        // subList(0, 4) keeps the four home_menu screens and leaves out EventsActivity, whose menu
        // is products_menu.
        for (Activity screen : screens.subList(0, 4)) {
            menu(screen, R.id.action_share_app);

            // shareTextUrl starts the chooser, then the same send intent without it.
            List<String> actions = new ArrayList<>();
            // getNextStartedActivity returns started intents one at a time until it gives null, so
            // the loop drains both the chooser and the send intent that follows it.
            for (Intent started = shadowOf(screen).getNextStartedActivity(); started != null;
                    started = shadowOf(screen).getNextStartedActivity()) {
                actions.add(started.getAction());
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    // The chooser wraps the send intent in EXTRA_INTENT, and that intent's text
                    // must carry the share message.
                    Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals(Intent.ACTION_SEND, send.getAction());
                    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Find more Memes"));
                }
            }
            assertTrue(screen.getClass().getSimpleName(), actions.contains(Intent.ACTION_CHOOSER));
        }
    }

    @Test
    public void signOutReturnsToTheLoginScreen() {
        // The signed-in user gets a stored profile before MainActivity is set up.
        ProfileScreensTest.profile(FirebaseAuth.getInstance().getCurrentUser().getUid(), "Me", "me@example.com");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The home screen is paused and stopped, as it is when another screen covers it, so that
        // it can be restarted later.
        home.pause().stop();
        EventsActivity events = launch(EventsActivity.class);

        menu(events, R.id.action_sign_out);

        // Sign-out clears the current user, finishes the screen and starts LoginActivity, in that
        // single menu action.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(events.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());

        // Back to the home screen, which is signed out now too.
        home.restart().start();
        idle();
        assertTrue(home.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The four screens with home_menu, then EventsActivity with products_menu. */
    private static List<Activity> screensWithSearch() {
        // Each call launches fresh screens, and UserMemesActivity is given the other user's mail
        // as firekey, the same mail the seeded posts carry.
        return Arrays.<Activity>asList(launch(MemeActivity.class), launch(PhotoReportActivity.class),
                launch(LikedIreportPhotoActivity.class),
                launch(UserMemesActivity.class, new Intent().putExtra("firekey", "other@example.com")),
                launch(EventsActivity.class));
    }

    /** Picks an item of the screen's toolbar menu, as a tap on it does. */
    private static void menu(Activity screen, int item) {
        // assertNotNull fails with a clear error if the screen's menu lacks the item;
        // performIdentifierAction would otherwise just return false and do nothing.
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(item));
        toolbar.getMenu().performIdentifierAction(item, 0);
        // idle lets the work that the item's handler queued run before the caller checks the
        // result.
        idle();
    }
}
