package com.app.graph.ktube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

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
