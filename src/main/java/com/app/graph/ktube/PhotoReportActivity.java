/*
 * Shows the reports under the database's PhotoReport node as a one-column list and lets the user
 * narrow it by name from a search bar in the action bar. filldata and doSearch each replace the
 * single child listener held in listQuery and listListener. Both append to the shared foodList
 * that the adapter was built over, then set the adapter again so the list redraws. An auth
 * listener, attached in onStart and removed in onStop, opens LoginActivity and finishes this
 * screen when no user is signed in. A sounds dialog stores a "true" or "false" string under the
 * notification preference, which onCreate seeds and the list listener reads.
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

public class PhotoReportActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    ProgressDialog pDialog;
    /**
     * Backing list given to PhotoReportAdapter in onCreate; filldata, doSearch and
     * handleMenuSearch clear it and append to it in place rather than assigning a new list.
     */
    private List<Meme> foodList = new ArrayList<>();
    private List<Meme> ordersList = new ArrayList<Meme>();
    private FirebaseUser mCurrentUser;
    private DatabaseReference mDatabase;
    private MenuItem mSearchAction;
    /**
     * Chooses which branch the next tap on the search item runs: false opens the search bar, true
     * closes it and reloads the full list.
     */
    private boolean isSearchOpened = false;
    private EditText edtSeach;
    private Toolbar toolbar;
    private FirebaseAuth.AuthStateListener mAuthListener;
    SharedPreferences Msosiprefferences;
    private PhotoReportAdapter adapter;
    Button addreport;
    AdView mAdView1;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myFirebaseRef;
    private FirebaseAuth auth;
    private LinearLayoutManager llm;
    private FirebaseAuth.AuthStateListener authListener;
    // The child listener that fills foodList now, and its query. The next one replaces it, and
    // it is removed when the screen is destroyed.
    private Query listQuery;
    private ChildEventListener listListener;
    AdView mAdView;
    private FirebaseAuth firebaseAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        firebaseAuth = FirebaseAuth.getInstance();
        auth = FirebaseAuth.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView1 = (AdView) findViewById(R.id.adView1);

        // Ads are initialised once, then the same request is loaded into both banner views.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView1.loadAd(adRequest);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(PhotoReportActivity.this, AddNewPhotoReportActivity.class));
            }
        });


        // Only a null user triggers navigation, and finish() removes this screen from the back
        // stack. The listener is added in onStart and removed in onStop, so it only reacts while
        // the screen is visible.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    // user auth state is changed - user is null
                    // launch login activity
                    startActivity(new Intent(PhotoReportActivity.this, LoginActivity.class));
                    finish();
                }
            }
        };

        // The same "sprefs" file is read by the listener in
        // filldata and by the sounds dialog.
        Msosiprefferences = getSharedPreferences(Constants.SHTAKI_PREFERENCES, MODE_PRIVATE);
        // filldata only attaches the listener here. Its callbacks run on the main thread after
        // onCreate returns, and by then recyclerView and adapter below are assigned.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        filldata();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A grid with a span count of 1 lays the reports out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

        // shownotifications starts as "true"; once stored, it keeps whatever the sounds dialog
        // saved before.
        SharedPreferences.Editor editor = Msosiprefferences.edit();
        if (!Msosiprefferences.contains(Constants.NOTIFICATION_PREF)) {
            editor.putString(Constants.NOTIFICATION_PREF, "true");
        }
        // commit writes synchronously, so the seeded preference is on disk before any list
        // callback reads it.
        editor.commit();

        // The adapter holds the same foodList instance that the listeners fill, so it shows
        // whatever they have appended.
        adapter = new PhotoReportAdapter(getApplicationContext(), foodList);
    }

    /**
     * Attaches a listener to PhotoReport that appends each report to foodList as it arrives; on
     * attach, the existing children are delivered one by one through onChildAdded.
     * keepSynced(true) keeps a local copy of the node in sync.
     */
    private void filldata() {


        Query queryReftwo = mDatabase.child("PhotoReport");
        queryReftwo.keepSynced(true);
        // Detaching the previous listener first leaves only one listener adding to foodList;
        // otherwise each reload would add every report once per listener still attached.
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryReftwo;
        listListener = queryReftwo.addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                //Getting the data from snapshot
                System.out.println("snapshot:" + snapshot.toString());

                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();

                if (newPost != null) {
                    // Every field is read with toString, so each child is expected to carry views,
                    // likes, DownloadUrl, Name, Category, date, usermail, username, profileUrl,
                    // timestamp and key; the snapshot's own key is passed as the last argument.
                    if (newPost.get("Name") != null & newPost.get("Name") != "") {
                        foodList.add(new Meme(newPost.get("views").toString(), newPost.get("likes").toString(), newPost.get("DownloadUrl").toString(), newPost.get("Name").toString(), newPost.get("Category").toString(), newPost.get("date").toString(), newPost.get("usermail").toString(), newPost.get("username").toString(), newPost.get("profileUrl").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString()));
                    }
                } else {
                    foodList.add(new Meme(newPost.get("views").toString(), newPost.get("likes").toString(), newPost.get("DownloadUrl").toString(), newPost.get("Name").toString(), newPost.get("Category").toString(), newPost.get("date").toString(), newPost.get("usermail").toString(), newPost.get("username").toString(), newPost.get("profileUrl").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString()));
                }




                // No notify call is made, so setting the adapter again after each child is what
                // makes the RecyclerView rebind from foodList.
                recyclerView.setAdapter(adapter);

                // getString is only reached with a stored value in normal use, because onCreate
                // stores the key when it is missing, before any child event can arrive.
                if (Msosiprefferences.contains(Constants.NOTIFICATION_PREF) & Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true")) {


                    new NotificationCompat.Builder(getApplicationContext());
                }
            }

            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
                //you can get the key of the child that changed using snapshot.getKey()
            }

            public void onChildRemoved(DataSnapshot snapshot) {
                //this event will be called when a child is removed
            }

            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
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
        // Kept so handleMenuSearch can switch this item's icon between search and close; that
        // method relies on the menu having been created first.
        mSearchAction = menu.findItem(R.id.action_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                handleMenuSearch();
                break;
            case R.id.action_sounds:
                // showDialog builds the dialog through onCreateDialog the first time. Because the
                // OK button calls removeDialog, the next open builds a fresh one from the stored
                // preference.
                showDialog(SET_SOUNDS);
                break;
            case R.id.action_share_app:
                shareTextUrl();
                break;
            default:
                break;
        }

        // The item is still passed to the superclass after it is handled, so the home-as-up item
        // enabled in onCreate is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the action bar between its title and an inline search field, keeping isSearchOpened
     * and the menu icon in step.
     */
    protected void handleMenuSearch() {
        ActionBar action = getSupportActionBar(); //get the actionbar

        if (isSearchOpened) { //test if the search is open

            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            action.setDisplayShowTitleEnabled(true); //show the title in the action bar

            //hides the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // edtSeach is assigned in the opening branch, so this closing branch depends on an
            // earlier open having run.
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            //add the search icon in the action bar
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search_white_24dp));

            isSearchOpened = false;


            // Closing the search empties the shared list that the adapter was built from, shows
            // it empty and reloads every report into it.
            foodList.clear();
            recyclerView.setAdapter(adapter);
            // filldata detaches the search listener and attaches an unfiltered one, which reloads
            // every report into the list just emptied.
            filldata();

        } else { //open the search entry

            action.setDisplayShowCustomEnabled(true); //enable it to display a
            // custom view in the action bar.
            action.setCustomView(R.layout.searchbar);//add the custom view
            action.setDisplayShowTitleEnabled(false); //hide the title

            // setCustomView inflates a new view from the layout id, so the field is looked up
            // again on each open and a new editor listener is attached to it.
            edtSeach = (EditText) action.getCustomView().findViewById(R.id.edtSearch); //the text editor


            edtSeach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action starts a search, and returning true
                    // consumes it; other actions fall through to the default handling.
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
     * Rebuilds the shown list from PhotoReport, keeping only the reports whose Name contains the
     * typed text. For example, "CAT" matches a Name of "Funny cat" because both sides are
     * lowercased, while "Dog pics" is skipped.
     */
    private void doSearch(TextView v) {

        String filterString = v.getText().toString();
        // The shown list starts empty; only the reports whose Name holds the typed text, ignoring
        // case, are added back.
        foodList.clear();
        recyclerView.setAdapter(adapter);


        // Each call replaces the screen's listener with one on PhotoReport. It replays every
        // existing child through onChildAdded, and it stays attached until the next one replaces it
        // or the screen is destroyed.
        Query queryRef = mDatabase.child("PhotoReport");


        // Same replacement as in filldata, so the earlier full or filtered listener stops adding
        // to foodList.
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryRef;
        listListener = queryRef.addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {

                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();

                if (newPost != null) {
                    ordersList.clear();

                    // The && stops before toString when Name is missing. An empty search string
                    // matches every named report, because contains("") is true.
                    if (newPost.get("Name") != null && newPost.get("Name").toString().toLowerCase().contains(filterString.toLowerCase())) {
                        foodList.add(new Meme(newPost.get("views").toString(), newPost.get("likes").toString(), newPost.get("DownloadUrl").toString(), newPost.get("Name").toString(), newPost.get("Category").toString(), newPost.get("date").toString(), newPost.get("usermail").toString(), newPost.get("username").toString(), newPost.get("profileUrl").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString()));
                    }
                    // The adapter is set again for every child, including those that are filtered
                    // out.
                    recyclerView.setAdapter(adapter);
                }
            }


            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
                //you can get the key of the child that changed using snapshot.getKey()
            }

            public void onChildRemoved(DataSnapshot snapshot) {
                //this event will be called when a child is removed
            }

            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /**
     * Dialog id shared by onOptionsItemSelected, onCreateDialog and removeDialog.
     */
    static final int SET_SOUNDS = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than SET_SOUNDS leaves this null, and null is returned.
        AlertDialog alertDialog = null;
        switch (id) {
            case SET_SOUNDS:
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layoutset = inflater.inflate(R.layout.dialog_sounds,
                        (ViewGroup) findViewById(R.id.dia_sounds));

                final CheckBox checkBox = (CheckBox) layoutset.findViewById(R.id.checkBoxSounds);


                // The box starts unchecked unless the stored value is exactly "true".
                if (Msosiprefferences.contains(Constants.NOTIFICATION_PREF) & Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true")) {

                    checkBox.setChecked(true);
                }
                checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                // Each toggle writes the preference at once; the OK button only
                                // dismisses the dialog and does not save anything.
                                if (isChecked) {
                                    SharedPreferences.Editor editor = Msosiprefferences.edit();
                                    editor.putString(Constants.NOTIFICATION_PREF, "true");
                                    editor.commit();

                                    checkBox.setChecked(true);
                                } else if (!isChecked) {

                                    SharedPreferences.Editor editor = Msosiprefferences.edit();
                                    editor.putString(Constants.NOTIFICATION_PREF, "false");
                                    editor.commit();
                                    checkBox.setChecked(false);
                                }
                            }
                        });
                AlertDialog.Builder adb = new AlertDialog.Builder(this);

                adb.setView(layoutset);
                adb.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // removeDialog discards the cached dialog instead of only hiding
                                // it, so the checkbox state is read from preferences again on the
                                // next open.
                                removeDialog(SET_SOUNDS);
                            }
                        });
                alertDialog = adb.create();

        }
        return alertDialog;
    }


    private void shareTextUrl() {
        // Builds a plain-text ACTION_SEND intent that carries a fixed message.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "\n \nFind more Memes at memeapp https://play.google.com/store/apps/details?id=com.example.memeapp;");
        sendIntent.setType("text/plain");

        // Create dialog and start the activity
        PhotoReportActivity.this.startActivity(Intent.createChooser(sendIntent, "Via"));

        startActivity(sendIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the auth listener is attached only between start
        // and stop.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listQuery and listListener are set by filldata during onCreate, so the listener attached
        // most recently is detached here and no further callbacks reach this screen's views.
        listQuery.removeEventListener(listListener);
    }
}
