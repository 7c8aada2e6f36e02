/*
 * Lists only the memes the signed-in user posted, by matching each "Meme" child's usermail to the
 * user's email, in a one-column list driven by the LikedMemes adapter. onCreate sets up the
 * toolbar, the Facebook SDK, two ad banners and an auth listener, then calls filldata only when a
 * user is signed in. filldata's child listener appends each matching child to foodList as a Meme
 * and rebinds the adapter. The auth listener is registered in onStart and removed in onStop, and
 * it sends a signed-out user to login.
 */
package com.app.graph.ktube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.app.graph.ktube.models.Adapter.LikedMemes;
import com.app.graph.ktube.models.Meme;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyMemesActivity extends AppCompatActivity {
    FirebaseDatabase database= FirebaseDatabase.getInstance();
    /**
     * Memes on screen, in arrival order; the adapter is built on this list and the listener
     * appends to it.
     */
    private List<Meme> foodList=new ArrayList<>();
    private List<Meme> ordersList=new ArrayList<>();
    SharedPreferences Msosiprefferences;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth auth;
    private RecyclerView recyclerView;
    private LikedMemes adapter;
    private Toolbar toolbar;
    private DatabaseReference mDatabase;

    DatabaseReference myFirebaseRef;


    AdView mAdView;
    AdView mAdView1;
    private FirebaseAuth.AuthStateListener authListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_memes);
        Toolbar toolbar =  (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
// Assigned before onStart and filldata read it.
auth=FirebaseAuth.getInstance();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), PostMemeActivity.class));
            }
        });
        // Starts the Facebook SDK and logs an app activation event for this screen.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        firebaseAuth = FirebaseAuth.getInstance();
// Initialize the Mobile Ads SDK.
        mAdView = (AdView)findViewById(R.id.adView);
        mAdView1 = (AdView)findViewById(R.id.adView1);
        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

// Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Both banners load from one request.
        mAdView.loadAd(adRequest);
        mAdView1.loadAd(adRequest);
        // Read once, only to decide whether filldata runs; later sign-outs are left to the auth
        // listener.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();


        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user==null){
                    startActivity(new Intent(MyMemesActivity.this,LoginActivity.class));
                    // finish keeps Back from the login screen from returning here.
                    finish();
                }
            }
        };




        Msosiprefferences = getSharedPreferences(Constants.SHTAKI_PREFERENCES, MODE_PRIVATE);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // As in the main list, filldata is called before recyclerView and adapter are assigned,
        // which works because the callbacks arrive after onCreate returns. With no user signed in
        // there are no memes of theirs to list, and the auth listener sends the user to login.
        if (user != null) {
            this.filldata();
        }
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        SharedPreferences.Editor trueEditor=Msosiprefferences.edit();
        // The preference starts as "true"; once stored, it keeps what the sounds dialog saved.
        if (!Msosiprefferences.contains(Constants.NOTIFICATION_PREF)) {
            trueEditor.putString(Constants.NOTIFICATION_PREF, "true");
        }
        trueEditor.commit();
        // Built on the same foodList the listener fills.
        adapter = new LikedMemes(getApplicationContext(), foodList);

    }
    /**
     * Attaches the screen's only loader, a live child listener on the user's memes. onChildAdded
     * fires once for each existing match and then for each new one; changes, moves and removals
     * are ignored.
     */
    private void filldata() {

        // This needs a signed-in user with an email; onCreate calls it only while a user is signed
        // in.
        String key=auth.getCurrentUser().getEmail().toString();
        System.out.println("key: " + key.toString());

        // only the memes posted by the signed-in user
        Query queryReftwo = mDatabase.child("Meme").orderByChild("usermail").equalTo(key);
        // Mirrors the matched children in the local cache.
        queryReftwo.keepSynced(true);


        queryReftwo.addChildEventListener(new ChildEventListener() {
            @Override public void onCancelled(DatabaseError databaseError) {}

            @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                System.out.println("snapshot:" + snapshot.toString());

                Map<String,Object> newPost = (Map<String,Object>) snapshot.getValue();
                if ( newPost != null) {
                    if ((newPost.get("Name") != null) & (newPost.get("Name")!="")){


                        // All eleven named fields go through toString, so each must be present;
                        // the last argument is the child's own database key.
                        foodList.add(new Meme(newPost.get("views").toString(),newPost.get("likes").toString(),newPost.get("DownloadUrl").toString(),newPost.get("Name").toString(),newPost.get("Category").toString(),newPost.get("date").toString(),newPost.get("usermail").toString(),newPost.get("username").toString(),newPost.get("profileUrl").toString(),newPost.get("timestamp").toString(),newPost.get("key").toString(),snapshot.getKey().toString()));
                    }


                }
                else {

                    foodList.add(new Meme(newPost.get("views").toString(),newPost.get("likes").toString(),newPost.get("DownloadUrl").toString(),newPost.get("Name").toString(),newPost.get("Category").toString(),newPost.get("date").toString(),newPost.get("usermail").toString(),newPost.get("username").toString(),newPost.get("profileUrl").toString(),newPost.get("timestamp").toString(),newPost.get("key").toString(),snapshot.getKey().toString()));


                }



                // Rebinding after each child is what brings the new meme on screen.
                recyclerView.setAdapter(adapter);
                // onCreate has stored this key before any callback arrives.
                if ( Msosiprefferences.contains(Constants.NOTIFICATION_PREF) & Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true")) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(getApplicationContext())
                            ;
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}




        });
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // authListener is always assigned in onCreate by this point.
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }
}
