package com.app.graph.ktube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shared steps of the tests: a fresh database and sign-in state, records written as the app's
 * posting screens write them, and what a list shows.
 */
final class Fixtures {

    private Fixtures() {
    }

    /** Drops the process-wide database and sign-in state, with every listener of earlier tests. */
    static void reset() throws Exception {
        // Each of these classes keeps its singleton in a static field named "instance". Nulling it
        // lets the next getInstance() build a fresh one. If the field is renamed, getDeclaredField
        // throws NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target is accepted because the field is static.
            instance.set(null, null);
        }
    }

    /** A 1x1 PNG image. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static void idle() {
        // Runs every task now queued on the main looper; callbacks posted there run only when this
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String signIn(String email) {
        // Sign-in completes in the background. The user is read only after idle(), because before
        // that getCurrentUser() may still be null and getUid() would throw.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The URL of a picture uploaded through storage, as the posting screens upload one. */
    static String imageUrl() throws IOException {
        // A new temp file per call gives each upload its own name under Test_Images, so two posts
        // never share one stored object.
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), PNG);
        // An array lets the lambda hand the URL back. It stays null if the upload has not
        // succeeded by the time idle() returns.
        final String[] url = new String[1];
        FirebaseStorage.getInstance().getReference().child("Test_Images").child(picture.getName())
                .putFile(Uri.fromFile(picture)).addOnSuccessListener(snapshot -> url[0] = snapshot.getDownloadUrl().toString());
        idle();
        return url[0];
    }

    /** Writes a Meme or PhotoReport record under a push key, as the posting screens do. */
    static String post(String node, String name, String views, String likes, String usermail) throws IOException {
        // push() makes the key before the write, so the record can store its own key. Push keys
        // sort by creation time, so lists show records in the order they were posted.
        DatabaseReference ref = db().child(node).push();
        Map<String, Object> post = new HashMap<>();
        post.put("views", views);
        post.put("likes", likes);
        post.put("DownloadUrl", imageUrl());
        post.put("Name", name);
        post.put("Category", "Fun");
        post.put("date", "Dec 12, 2026");
        post.put("usermail", usermail);
        post.put("username", "poster");
        post.put("profileUrl", "http://127.0.0.1/poster.png");
        // The database replaces this placeholder with its own time as it writes.
        post.put("timestamp", ServerValue.TIMESTAMP);
        post.put("key", ref.getKey());
        ref.setValue(post);
        return ref.getKey();
    }

    /** Writes an Events record under a push key, as CreateNewEventActivity does. */
    static String event(String title, String views, String likes) throws IOException {
        DatabaseReference ref = db().child("Events").push();
        Map<String, Object> event = new HashMap<>();
        event.put("views", views);
        event.put("likes", likes);
        event.put("DownloadUrl", imageUrl());
        // Each field is filled as the title plus the field name, for example "Market
        // EventTargetAudience", so a screen's text shows which record it bound.
        for (String field : new String[]{"EventAbout", "EventTargetAudience", "EventCategory", "StartDate", "EndDate",
                "StartTime", "TimeEnd", "EventTickerPrice", "EventEnquiryEmail", "EventPhonenumber", "ContactPerson"}) {
            event.put(field, title + " " + field);
        }
        event.put("EventTitle", title);
        event.put("usermail", "host@example.com");
        event.put("timestamp", ServerValue.TIMESTAMP);
        event.put("key", ref.getKey());
        ref.setValue(event);
        return ref.getKey();
    }

    /** Writes a Video or VideoReport record under a push key. */
    static String video(String node, String name, String views, String likes) {
        DatabaseReference ref = db().child(node).push();
        Map<String, Object> video = new HashMap<>();
        video.put("Name", name);
        video.put("views", views);
        video.put("likes", likes);
        video.put("videoUrl", "file:///sdcard/" + name + ".mp4");
        video.put("Category", "News");
        video.put("date", "Dec 12, 2026");
        video.put("usermail", "other@example.com");
        video.put("username", "filmer");
        video.put("profileUrl", "file:///sdcard/filmer.png");
        video.put("timestamp", ServerValue.TIMESTAMP);
        video.put("key", ref.getKey());
        ref.setValue(video);
        return ref.getKey();
    }

    /** The value stored at a path, read once through a listener. */
    static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value back.
        final Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The value is delivered on the main looper, so it is set only by this idle(). It stays
        // null for a missing path and when the read is cancelled.
        idle();
        return value[0];
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> record(String path) {
        // A missing path gives null. A path holding a plain value throws ClassCastException here.
        return (Map<String, Object>) read(path);
    }

    /**
     * Puts a picture in the pictures folder, grants the storage permission, taps the screen's
     * image, picks the picture in the picker and hands its result back as the system would.
     */
    static void pickImage(Activity activity) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.write(new File(pictures, "photo.png").toPath(), PNG);
        // Granted before the tap, because the request for the picker is read right after the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        activity.findViewById(R.id.imPhoto).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AlbumSelectActivity picker = launch(AlbumSelectActivity.class, request.intent);
        // The picker's views are found by position: child 0 is the list of pictures and child 1 is
        // the view tapped to confirm. A change in the picker's layout breaks these indexes.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView pictureList = (ListView) content.getChildAt(0);
        // Picks the first picture, the only one written above.
        pictureList.performItemClick(pictureList.getChildAt(0), 0, 0);
        content.getChildAt(1).performClick();

        // Hands back the picker's own result code and intent, as the system would when the picker
        // returns.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The bytes served at a download URL. */
    static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. idle() then lets the first database reads bind
        // the list.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /** The text of the view with this id in each row the list shows, top to bottom. */
    static List<String> column(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        // Counts only the cards laid out on screen, not the adapter's items, so rows scrolled off
        // are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The start and count of the last insertion that the adapter announces from now on. */
    static int[] insertions(RecyclerView.Adapter<?> adapter) {
        // Stays {0, 0} until an insertion is announced, and each later insertion overwrites it.
        final int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        return inserted;
    }

    /** The card at this place in the screen's list. */
    static View row(Activity activity, int index) {
        // The index counts visible cards, not adapter positions; after a scroll, 0 is the topmost
        // card shown.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    static void tap(View card, int id) {
        card.findViewById(id).performClick();
        idle();
    }

    /** The next screen that a card started from the application context. */
    static Intent started() {
        // Each call takes one intent off the application's queue, and returns null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Taps a card's like twice: the first tap writes both mirrored entries, the marker and a copy
     * holding copyField, and the icon and count follow; the second removes both.
     */
    static void assertLikeToggles(View card, String likeNode, String key, String copyField, String copyValue,
                                  int likedIcon, int unlikedIcon, String countSuffix) {
        // Needs a signed-in user; signed out, getUid() throws here.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        tap(card, R.id.like);
        // The two entries mirror each other: likeNode/key/uid holds the marker, and
        // likeNode/uid/key holds the copy.
        assertEquals("like", read(likeNode + "/" + key + "/" + uid));
        assertEquals(copyValue, record(likeNode + "/" + uid + "/" + key).get(copyField));
        assertEquals(likedIcon, icon(card));
        assertEquals("1" + countSuffix, text(card, R.id.text_likes));

        tap(card, R.id.like);
        // Once both entries are removed their nodes are empty, and an empty node reads as null.
        assertNull(read(likeNode + "/" + key));
        assertNull(read(likeNode + "/" + uid));
        assertEquals(unlikedIcon, icon(card));
        assertEquals("0" + countSuffix, text(card, R.id.text_likes));
    }

    /** The drawable the card's like button shows. */
    static int icon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.like)).getDrawable()).getCreatedFromResId();
    }

    /** The only record that a share pushed under the node, checked for its title field. */
    static void assertSharedOnce(String node, String field, String value) {
        Map<String, Object> shared = record(node);
        assertEquals(1, shared.size());
        assertEquals(value, ((Map<?, ?>) shared.values().iterator().next()).get(field));
    }

    /**
     * The next screen started, once a card's background work has started it: the main looper is
     * idled until one is, for ten seconds at most.
     */
    static Intent awaitStarted() throws InterruptedException {
        // 500 rounds of 20 ms give the ten seconds. The sleep lets the background fetch run
        // between idles. Returns null if nothing starts in time.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent intent = started();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The share intent a card started, with the image it attaches when it has one. */
    static Intent assertShareStarted(String type, String textPart) throws InterruptedException {
        Intent share = awaitStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(textPart));
        // Only an image share attaches a stream, and its URI must use the content scheme, not a
        // file path.
        if (type.equals("image/*")) {
            assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }
        return share;
    }
}
