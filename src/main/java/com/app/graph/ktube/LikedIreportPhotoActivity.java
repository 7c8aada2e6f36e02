/*
 * Lists the photo reports stored under the "PhotoReport" node of the Firebase Realtime Database in
 * a one-column grid, and lets the user search them by name, switch the notification preference,
 * share a text message or open the screen for adding a report. filldata and doSearch each attach a
 * child listener that turns every report map into a Meme and appends it to foodList. The adapter
 * wraps that same list, and it is set on the RecyclerView again after each addition. Only one such
 * listener is active at a time, tracked by listQuery and listListener. Between onStart and onStop
 * an auth listener sends a signed-out user to LoginActivity and closes this screen.
 */
package com.app.graph.ktube;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.graph.ktube.models.Adapter.PhotoReportAdapter;
import com.app.graph.ktube.models.Meme;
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

public class LikedIreportPhotoActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private PhotoReportAdapter adapter;
    /**
     * Backing list shared by the adapter and whichever child listener is active; listeners only
     * append to it, and opening or closing a search empties it first.
     */
    private List<Meme> foodList = new ArrayList<>();
    private List<Meme> ordersList = new ArrayList<Meme>();
    ProgressDialog pDialog;
    Button addreport;
    /**
     * Holds Constants.NOTIFICATION_PREF as the string "true" or "false", written by onCreate and
     * the sounds dialog and read by the child listener and the dialog.
     */
    SharedPreferences Msosiprefferences;
    private LinearLayoutManager llm;


    DatabaseReference myFirebaseRef;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference mDatabase;
    private FirebaseAuth auth;
    AdView mAdView;
    AdView mAdView1;
    private FirebaseUser mCurrentUser;
    private FirebaseAuth.AuthStateListener authListener;
    // The child listener that fills foodList now, and its query. The next one replaces it, and
    // it is removed when the screen is destroyed.
    private Query listQuery;
    private ChildEventListener listListener;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private EditText edtSeach;
    private MenuItem mSearchAction;
    /**
     * Chooses the branch in handleMenuSearch; it starts false, so the first tap on the search item
     * opens the search bar.
     */
    private boolean isSearchOpened = false;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    static final int SET_SOUNDS = 1;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liked_ireport_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        firebaseAuth = FirebaseAuth.getInstance();
        auth = FirebaseAuth.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView1 = (AdView) findViewById(R.id.adView1);

        // Starts the Mobile Ads SDK with the app id before the two banners request ads.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Load ads into the AdMob banner views
        AdRequest adRequest = new AdRequest.Builder().build();
        // One AdRequest is built and reused for both banners.
        mAdView.loadAd(adRequest);
        mAdView1.loadAd(adRequest);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LikedIreportPhotoActivity.this,AddNewPhotoReportActivity.class));
            }
        });


        // Registered only between onStart and onStop; when no user is signed in it opens the login
        // screen and finishes this one, so the report list is left behind.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    // user auth state is changed - user is null
                    // launch login activity

                    startActivity(new Intent(LikedIreportPhotoActivity.this, LoginActivity.class));
                    finish();
                }
            }
        };
        // Opened before filldata because the child callback reads this preference.
        Msosiprefferences = getSharedPreferences(Constants.SHTAKI_PREFERENCES, MODE_PRIVATE);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Called before recyclerView and adapter are assigned; this works because Firebase
        // delivers child events later on the main thread, after onCreate has set both fields the
        // callback uses.
        filldata();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // A span count of 1 makes the grid a single column, so the reports read like a vertical
        // list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        SharedPreferences.Editor editor = Msosiprefferences.edit();
        // Notifications start as "true"; once stored, they keep any "false" saved earlier from
        // the sounds dialog.
        if (!Msosiprefferences.contains(Constants.NOTIFICATION_PREF)) {
            editor.putString(Constants.NOTIFICATION_PREF, "true");
        }
        // commit runs even when nothing was put; it writes synchronously and returns whether the
        // write succeeded.
        editor.commit();
        // The adapter is given the foodList instance itself, so reports appended later show once
        // the adapter is set on the RecyclerView again.
        adapter = new PhotoReportAdapter(getApplicationContext(), foodList);
    }

    /**
     * Attaches an unfiltered child listener to "PhotoReport" in place of the current one; it runs
     * from onCreate and when the search bar is closed.
     */
    private void filldata() {

        Query queryReftwo = mDatabase.child("PhotoReport");
        // keepSynced(true) asks Firebase to keep a local copy of this node current even when no
        // listener is attached.
        queryReftwo.keepSynced(true);
        // Removing the earlier listener first means only one listener feeds foodList; without
        // this, a reload after closing search would append every report once for each listener
        // still attached.
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryReftwo;
        // Firebase calls onChildAdded once for each report already present and then once for each
        // report added later; the returned listener is kept so it can be removed.
        listListener = queryReftwo.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {

                System.out.println("snapshot:" + snapshot.toString());
                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();
                if (newPost != null) {
                    // A report with a Name is turned into a Meme from the twelve listed values,
                    // the last being the snapshot key; each field is read with toString, so each
                    // must be present in the map.
                    if (newPost.get("Name") != null & newPost.get("Name") != "") {
                        foodList.add(new Meme(
                                newPost.get("views").toString(),
                                newPost.get("likes").toString(),
                                newPost.get("DownloadUrl").toString(),
                                newPost.get("Name").toString(),
                                newPost.get("Category").toString(),
                                newPost.get("date").toString(),
                                newPost.get("usermail").toString(),
                                newPost.get("username").toString(),
                                newPost.get("profileUrl").toString(),
                                newPost.get("timestamp").toString(),
                                newPost.get("key").toString(),
                                snapshot.getKey().toString()));
                    }
                } else {
                    foodList.add(new Meme(
                            newPost.get("views").toString(),
                            newPost.get("likes").toString(),
                            newPost.get("DownloadUrl").toString(),
                            newPost.get("Name").toString(),
                            newPost.get("Category").toString(),
                            newPost.get("date").toString(),
                            newPost.get("usermail").toString(),
                            newPost.get("username").toString(),
                            newPost.get("profileUrl").toString(),
                            newPost.get("timestamp").toString(),
                            newPost.get("key").toString(),
                            snapshot.getKey().toString()));
                }
                // Setting the same adapter again makes the RecyclerView rebind every row from
                // foodList, which is how each added report becomes visible.
                recyclerView.setAdapter(adapter);
                if (Msosiprefferences.contains(Constants.NOTIFICATION_PREF)
                        & Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true")) {

                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext());
                }

            }

            // Only additions are handled: a changed, removed or moved report stays as first shown
            // until the list is cleared and reloaded.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        // Kept so handleMenuSearch can swap this item's icon between search and close.
        mSearchAction = menu.findItem(R.id.action_search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Each handled case breaks out to the super call below, so the Home/Up item still reaches
        // the default handling.
        switch (id) {

            case R.id.action_search:

                handleMenuSearch();
                break;
            case R.id.action_sounds:
                // showDialog builds the dialog through onCreateDialog the first time and reuses it
                // until removeDialog discards it.
                showDialog(SET_SOUNDS);
                break;
            case R.id.action_share_app:
                shareTextUrl();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the action bar between its title and a search bar custom view, using isSearchOpened
     * to pick the direction.
     */
    protected void handleMenuSearch() {
        ActionBar action = getSupportActionBar(); //get the actionbar

        if (isSearchOpened) { //test if the search is open

            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            action.setDisplayShowTitleEnabled(true); //show the title in the action bar

            //hides the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // edtSeach is only assigned in the opening branch; since isSearchOpened starts false,
            // this closing branch always follows an opening one that set it.
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            //add the search icon in the action bar
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search_white_24dp));

            // Clears the list on close, shows it empty and reloads every report into it.
            foodList.clear();
            recyclerView.setAdapter(adapter);
            // Replaces the filtering search listener with the unfiltered one, so every report is
            // loaded again into the cleared list.
            filldata();
            isSearchOpened = false;
        } else { //open the search entry

            action.setDisplayShowCustomEnabled(true); //enable it to display a
            // custom view in the action bar.
            action.setCustomView(R.layout.searchbar);//add the custom view
            action.setDisplayShowTitleEnabled(false); //hide the title

            // Each opening sets a fresh custom view, so the edit text is looked up and given its
            // listener again every time.
            edtSeach = (EditText) action.getCustomView().findViewById(R.id.edtSearch); //the text editor

            //this is a listener to do a search when the user clicks on search button
            edtSeach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action runs the search; returning true consumes
                    // it, and any other action falls through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch(v);
                        return true;
                    }
                    return false;
                }
            });


            edtSeach.requestFocus();

            //open the keyboard focused in the edtSearch
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);


            //add the close icon
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));

            isSearchOpened = true;
        }
    }

    /**
     * Each call empties the shown list and puts a new listener on "PhotoReport" in place of the
     * earlier one; it adds back each report whose Name holds the entered text, ignoring case.
     */
    private void doSearch(TextView v) {

        // The filter text is read once here; the listener below keeps matching against this value
        // until the next search.
        String filterString = v.getText().toString();
        // The list is emptied and redrawn before any match arrives, so earlier results disappear
        // at once.
        foodList.clear();
        recyclerView.setAdapter(adapter);


        Query queryRef = mDatabase.child("PhotoReport");
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryRef;
        listListener = queryRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {

                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();
                if (newPost != null) {

                    ordersList.clear();
                    // The match ignores case on both sides: filter "Cat" becomes "cat", and Name
                    // "Black cat" becomes "black cat", which contains it, so the report is kept.
                    // An empty filter matches every report with a Name, since any string contains
                    // "".
                    if (newPost.get("Name") != null && newPost.get("Name").toString().toLowerCase().contains(filterString.toLowerCase())) {
                        foodList.add(new Meme(
                                newPost.get("views").toString(),
                                newPost.get("likes").toString(),
                                newPost.get("DownloadUrl").toString(),
                                newPost.get("Name").toString(),
                                newPost.get("Category").toString(),
                                newPost.get("date").toString(),
                                newPost.get("usermail").toString(),
                                newPost.get("username").toString(),
                                newPost.get("profileUrl").toString(),
                                newPost.get("timestamp").toString(),
                                newPost.get("key").toString(),
                                snapshot.getKey().toString()));
                    }
                    // The list is redrawn after every child, matched or not.
                    recyclerView.setAdapter(adapter);
                }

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
    protected Dialog onCreateDialog(int id) {

        // Any id other than SET_SOUNDS returns this null.
        AlertDialog dialog = null;

        switch (id) {

            case SET_SOUNDS:

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layoutSet = inflater.inflate(R.layout.dialog_sounds,
                        (ViewGroup) findViewById(R.id.dia_sounds));
                final CheckBox soundsCheckBox = (CheckBox) layoutSet.findViewById(R.id.checkBoxSounds);
                // The box starts checked only when the stored value is "true"; otherwise it keeps
                // its layout default.
                if (Msosiprefferences.contains(Constants.NOTIFICATION_PREF)
                        & Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true")) {
                    soundsCheckBox.setChecked(true);
                }
                soundsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                        // Each toggle saves the new value at once. The setChecked calls pass the
                        // state the box already has, and CompoundButton fires its listener only
                        // when the state actually changes, so they start no second round.
                        if (isChecked) {
                            SharedPreferences.Editor editor = Msosiprefferences.edit();
                            editor.putString(Constants.NOTIFICATION_PREF, "true");
                            editor.commit();
                            soundsCheckBox.setChecked(true);

                        } else if (!isChecked) {
                            SharedPreferences.Editor editor = Msosiprefferences.edit();
                            editor.putString(Constants.NOTIFICATION_PREF, "false");
                            editor.commit();
                            soundsCheckBox.setChecked(false);

                        }


                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layoutSet);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Discarding the cached dialog makes the next showDialog call
                                // onCreateDialog again, so the box is set from the current stored
                                // preference.
                                removeDialog(SET_SOUNDS);
                            }
                        });
                dialog = builder.create();
                break;

        }
        return dialog;
    }

    /**
     * Sends a plain-text ACTION_SEND intent, offered through a chooser titled "Via".
     */
    private void shareTextUrl() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "" +
                "\n " +
                "\nFind more Memes at memeshare https://play.google.com/store/apps/details?id=com.truth.origicheck.memeshare;");
        sendIntent.setType("text/plain");

        String title = "Via";
        // Create intent to show chooser
        Intent chooser = Intent.createChooser(sendIntent, title);

        startActivity(chooser);
        startActivity(sendIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Firebase also calls the listener as soon as it is added, so a user who is already signed
        // out is redirected on every start.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The guard only applies if authListener is null; onCreate always assigns it.
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // filldata, called from onCreate, always sets listQuery and listListener, so the current
        // child listener is detached here and stops appending to foodList.
        listQuery.removeEventListener(listListener);
    }
}
