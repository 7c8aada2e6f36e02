package com.app.graph.ktube;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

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
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A 1x1 PNG image. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Writes a Meme or PhotoReport record under a push key, as the posting screens do. */
    static String post(String node, String name, String views, String likes, String usermail) {
        DatabaseReference ref = db().child(node).push();
        Map<String, Object> post = new HashMap<>();
        post.put("views", views);
        post.put("likes", likes);
        post.put("DownloadUrl", "http://127.0.0.1/" + name + ".png");
        post.put("Name", name);
        post.put("Category", "Fun");
        post.put("date", "Dec 12, 2026");
        post.put("usermail", usermail);
        post.put("username", "poster");
        post.put("profileUrl", "http://127.0.0.1/poster.png");
        post.put("timestamp", ServerValue.TIMESTAMP);
        post.put("key", ref.getKey());
        ref.setValue(post);
        return ref.getKey();
    }

    /** Writes an Events record under a push key, as CreateNewEventActivity does. */
    static String event(String title, String views, String likes) {
        DatabaseReference ref = db().child("Events").push();
        Map<String, Object> event = new HashMap<>();
        event.put("views", views);
        event.put("likes", likes);
        event.put("DownloadUrl", "http://127.0.0.1/" + title + ".png");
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

    /** The value stored at a path, read once through a listener. */
    static Object read(String path) {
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
        idle();
        return value[0];
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> record(String path) {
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        activity.findViewById(R.id.imPhoto).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AlbumSelectActivity picker = launch(AlbumSelectActivity.class, request.intent);
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView pictureList = (ListView) content.getChildAt(0);
        pictureList.performItemClick(pictureList.getChildAt(0), 0, 0);
        content.getChildAt(1).performClick();

        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The bytes served at a download URL. */
    static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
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
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
