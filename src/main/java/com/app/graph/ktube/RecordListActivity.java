/*
 * Builds the shared screen once in onCreate: it installs the layout and toolbar, gets Firebase,
 * and asks the subclass for its adapter over an empty list. It then listens to query(), where each
 * added child becomes a model through model() and is appended to that list. Only additions are
 * shown; changes, removals and moves leave the cards as they are until the screen is opened again.
 */
package com.app.graph.ktube;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list screen in the style of MyMemesActivity: a toolbar with Up over one column of cards, one
 * for each child of query(), made into a model by model() and shown by adapter().
 */
public abstract class RecordListActivity<T> extends AppCompatActivity {

    protected DatabaseReference mDatabase;
    protected FirebaseAuth auth;
    /**
     * The only list of cards; it is handed to adapter() once and only ever grows.
     */
    private List<T> foodList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<?> adapter;

    protected abstract Query query();

    protected abstract T model(Map<String, Object> post, String firekey);

    protected abstract RecyclerView.Adapter<?> adapter(List<T> list);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The video cards' titles are EmojiTextViews, which need a provider, as in MemeActivity.
        EmojiManager.install(new EmojiOneProvider());

        auth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        // Built before the listener is attached, so it exists when the first child arrives.
        adapter = adapter(foodList);
        // Called last, because its callbacks use the recycler view and adapter set just above.
        filldata();
    }

    private void filldata() {
        // The listener reports every child already stored, one by one, and then each child added
        // later.
        query().addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                // Each child must be a map of fields; a child stored as a plain value would fail
                // this cast.
                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();
                // A child with no value adds no card but still falls through to the step below.
                if (newPost != null) {
                    foodList.add(model(newPost, snapshot.getKey()));
                }
                // Setting the adapter again on every added child makes the RecyclerView lay out
                // its cards anew from the grown list.
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes the list, returning to the screen that opened it.
        finish();
        return true;
    }
}
