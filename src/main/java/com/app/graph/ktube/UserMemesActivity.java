/*
 * Lists the memes posted by one user, whose email arrives as the "firekey" intent extra, by
 * matching it against the usermail field of children under "Meme" in the Firebase Realtime
 * Database. filldata attaches a child listener that turns each matching child into a Meme, appends
 * it to foodList and sets the adapter again so the RecyclerView redraws. The toolbar search swaps
 * in a listener from doSearch that keeps only names containing the typed text, and closing the
 * search calls filldata again. listQuery and listListener track the one active listener, which
 * each new one removes first. The menu also opens a sounds dialog that stores NOTIFICATION_PREF as
 * the string "true" or "false", and a plain-text share chooser.
 */
package com.app.graph.ktube;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.graph.ktube.models.Adapter.MemeAdapter;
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

public class UserMemesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private MemeAdapter adapter;
    /**
     * Rows built by whichever child listener is active; both listeners append to it and search or
     * reload clear it first.
     */
    private List<Meme> foodList = new ArrayList<>();
    private List<Meme> ordersList = new ArrayList<>();
    /**
     * Tells handleMenuSearch which half of its toggle to run: false shows the title, true shows
     * the search bar.
     */
    private boolean isSearchOpened = false;
    private EditText edtSeach;
    private MenuItem mSearchAction;
    private String usermail;
    private String username;
    private DatabaseReference mDatabase;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser mCurrentUser;
    private Spinner spinCategory;
    private Button submitLoan;
    private Button Churches;
    private Button Events;
    private Button Photos;
    private Button Announcements;
    private Button Videos;
    private Button Profile;
    ProgressDialog pDialog;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    // The child listener that fills foodList now, and its query. The next one replaces it.
    private Query listQuery;
    private ChildEventListener listListener;
    DatabaseReference myFirebaseRef;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    AdView mAdView;
    AdView mAdView1;
    private LinearLayoutManager llm;
    FloatingActionButton addreport;
    /**
     * Holds NOTIFICATION_PREF as the string "true" or "false", read by the child listener and the
     * sounds dialog and written by onCreate and the dialog's checkbox.
     */
    SharedPreferences Msosiprefferences;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the sounds dialog.
     */
    static final int SET_SOUNDS = 1;
    TextView user_email;
    TextView user_name;
    ImageView user_picture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_memes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Add back button to action bar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        firebaseAuth = FirebaseAuth.getInstance();

        auth = FirebaseAuth.getInstance();

        firebaseAuth = FirebaseAuth.getInstance();

        mAdView = (AdView)findViewById(R.id.adView);

        mAdView1 = (AdView)findViewById(R.id.adView1);

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");


        // One request is built and passed to both banners.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView1.loadAd(adRequest);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserMemesActivity.this,PostMemeActivity.class));

            }
        });

        // The listener is registered in onStart and removed in onStop, so a sign-out while this
        // screen shows redirects to login.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    // user auth state is changed - user is null
                    // launch login activity
                    startActivity(new Intent(UserMemesActivity.this, LoginActivity.class));
                    finish();
                }
            }


        };


        // The child listener's callback reads this preference object, so it has to be assigned
        // before filldata attaches that listener.
        Msosiprefferences = getSharedPreferences(Constants.SHTAKI_PREFERENCES, MODE_PRIVATE);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // filldata only attaches the listener here; its callback uses recyclerView and adapter,
        // which are assigned in the lines below.
        filldata();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A grid with a span count of 1 lays the memes out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

        SharedPreferences.Editor editor = Msosiprefferences.edit();
        // The flag starts as "true"; once stored, it keeps any "false" chosen earlier in the
        // sounds dialog.
        if (!Msosiprefferences.contains(Constants.NOTIFICATION_PREF)) {
            editor.putString(Constants.NOTIFICATION_PREF,"true");
        }
        // commit writes synchronously on this thread, so the value is stored by the time this line
        // returns.
        editor.commit();

        // The adapter is built from foodList, and each callback sets it on the RecyclerView again
        // after changing that list.
        adapter = new MemeAdapter(getApplicationContext(),foodList);

    }

    /**
     * Reads the user key from the starting intent, which must carry a "firekey" string extra, and
     * attaches the listener that lists that user's memes.
     */
    private void filldata(){

        Intent i = getIntent();
        String key = i.getExtras().getString("firekey");
        System.out.println("received: "+key.toString());

        // Only Meme children whose usermail field equals the received key are listed. The listener
        // stays attached until a search replaces it, so every later matching insert also lands in
        // foodList.
        Query queryReftwo = mDatabase.child("Meme").orderByChild("usermail").equalTo(key);
        // keepSynced keeps this query's data cached on the device and synced with the server.
        queryReftwo.keepSynced(true);
        // Detaching the previous listener first means only one listener appends to foodList; with
        // two attached, each matching child would be added twice.
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryReftwo;
        listListener = queryReftwo.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                System.out.println("snapshot:" + snapshot.toString());
                // A child stored as an object comes back as a Map from field names to values.
                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();
                if (newPost != null) {
                    // A child whose Name is null takes the else branch and is listed with an empty
                    // Name. All other fields go through toString, so each child needs views,
                    // likes, DownloadUrl, Category, date, usermail, username, profileUrl,
                    // timestamp and key.
                    if((newPost.get("Name")!=null) & (newPost.get("Name")!="")){
                        // Constructor order is views, likes, DownloadUrl, Name, Category, date,
                        // usermail, username, profileUrl, timestamp, the stored key field, and
                        // last the child's own database key from snapshot.getKey().
                        Meme food = new Meme(newPost.get("views").toString(), newPost.get("likes").toString(), newPost.get("DownloadUrl").toString(), newPost.get("Name").toString(), newPost.get("Category").toString(), newPost.get("date").toString(), newPost.get("usermail").toString(),
                                newPost.get("username").toString(), newPost.get("profileUrl").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString());
                        foodList.add(food);

                    }else {
                        Meme food = new Meme(newPost.get("views").toString(), newPost.get("likes").toString(), newPost.get("DownloadUrl").toString(),"", newPost.get("Category").toString(), newPost.get("date").toString(), newPost.get("usermail").toString(),
                                newPost.get("username").toString(), newPost.get("profileUrl").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString());
                        foodList.add(food);
                    }
                } else {
                    Meme food = new Meme(newPost.get("views").toString(), newPost.get("likes").toString(), newPost.get("DownloadUrl").toString(), newPost.get("Name").toString(), newPost.get("Category").toString(), newPost.get("date").toString(), newPost.get("usermail").toString(),
                            newPost.get("username").toString(), newPost.get("profileUrl").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString());
                    foodList.add(food);
                }

                // Setting the adapter again after every insert makes the RecyclerView rebind and
                // show the item just added.
                recyclerView.setAdapter(adapter);

                // The & evaluates both sides, so getString runs even when the key is absent. It
                // then returns null, and the equals call throws. onCreate stores "true" when
                // nothing is stored yet, before any child arrives, so this test passes unless the
                // dialog has switched it to "false".
                if(Msosiprefferences.contains(Constants.NOTIFICATION_PREF) & Msosiprefferences.getString(Constants.NOTIFICATION_PREF,null).equals("true")){
                    NotificationCompat.Builder b = new NotificationCompat.Builder(UserMemesActivity.this.getApplicationContext());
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);

        // handleMenuSearch swaps this item's icon between search and close, so it relies on the
        // menu having been created.
        mSearchAction = menu.findItem(R.id.action_search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){

            case R.id.action_search:
                handleMenuSearch();
                break;
            case R.id.action_sounds:
                // showDialog calls onCreateDialog with this id the first time, and again after
                // removeDialog has discarded the dialog.
                showDialog(SET_SOUNDS);
                break;
            case R.id.action_share_app:
                shareTextUrl();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles between the toolbar title and a custom search bar. Closing the search clears
     * foodList and calls filldata() again, which puts a fresh listener in place of the search's
     * one.
     */
    protected void handleMenuSearch(){
        ActionBar action = getSupportActionBar();

        if(isSearchOpened){
            action.setDisplayShowCustomEnabled(false);
            action.setDisplayShowTitleEnabled(true);

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search_white_24dp));

            // The list is cleared before reloading, or the reload would append duplicates of every
            // item. Setting the adapter again shows the list empty until the next child arrives.
            foodList.clear();
            recyclerView.setAdapter(adapter);

            filldata();

            isSearchOpened = false;
        }else{
            action.setDisplayShowCustomEnabled(true);
            // The custom view is inflated anew on each opening, so edtSeach is looked up again
            // below and gets a fresh listener.
            action.setCustomView(R.layout.searchbar);
            action.setDisplayShowTitleEnabled(false);

            edtSeach = (EditText)action.getCustomView().findViewById(R.id.edtSearch);

            edtSeach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's search action runs the search, so typing alone does not
                    // filter the list.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch(v);
                        handled = true;
                    }
                    return handled;
                }
            });

            // Focusing the field before calling showSoftInput opens the keyboard on the new search
            // bar.
            edtSeach.requestFocus();

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);

            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));

            isSearchOpened = true;
        }
    }

    /**
     * The shown list is emptied, then the listener receives each Meme child of this screen's user
     * and adds back each one whose Name holds the typed query, ignoring case.
     */
    private void doSearch(TextView v) {
        // The text is read once here, and the listener compares every child it receives against
        // this value.
        String query = v.getText().toString();
        foodList.clear();
        recyclerView.setAdapter(adapter);

        // Runs the same usermail query as filldata, so a search only ever looks through this
        // user's memes.
        Query queryRef = mDatabase.child("Meme").orderByChild("usermail").equalTo(getIntent().getExtras().getString("firekey"));
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryRef;
        listListener = queryRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();
                if (newPost != null) {
                    ordersList.clear();

                    // Both sides are lowercased before the contains test. For example, the query
                    // "cat" becomes "cat" and the Name "Funny CAT" becomes "funny cat", which
                    // contains it, so that meme is shown. An empty query matches every child that
                    // has a Name, and children without a Name are never shown.
                    if((newPost.get("Name")!=null) && newPost.get("Name").toString().toLowerCase().contains(query.toLowerCase())){
                        Meme food = new Meme(newPost.get("views").toString(), newPost.get("likes").toString(), newPost.get("DownloadUrl").toString(), newPost.get("Name").toString(), newPost.get("Category").toString(), newPost.get("date").toString(), newPost.get("usermail").toString(),
                                newPost.get("username").toString(), newPost.get("profileUrl").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString());
                        foodList.add(food);
                    }

                    // The adapter is set again for every child received, whether it matched or
                    // not.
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
        Dialog dialog;
        AlertDialog.Builder builder;

        switch(id) {

            case SET_SOUNDS:
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // The layout is inflated with the dia_sounds view from this activity's content as
                // its root.
                View layoutset = inflater.inflate(R.layout.dialog_sounds, (ViewGroup) findViewById(R.id.dia_sounds));
                final CheckBox  checkBox = (CheckBox) layoutset.findViewById(R.id.checkBoxSounds);


                // The checkbox starts unchecked and is checked only when the stored flag is
                // exactly "true".
                if(Msosiprefferences.contains(Constants.NOTIFICATION_PREF) & Msosiprefferences.getString(Constants.NOTIFICATION_PREF,null).equals("true")){
                    checkBox.setChecked(true);
                }

                // Every toggle writes the flag at once, so the choice is already stored before OK
                // is pressed. Calling setChecked with the state the box already has does not fire
                // this listener again, so the calls inside it cause no loop.
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {

                            SharedPreferences.Editor editor = Msosiprefferences.edit();
                            editor.putString(Constants.NOTIFICATION_PREF,"true");
                            editor.commit();

                            checkBox.setChecked(true);

                        }else if(!isChecked) {

                            SharedPreferences.Editor editor = Msosiprefferences.edit();
                            editor.putString(Constants.NOTIFICATION_PREF,"false");
                            editor.commit();
                            checkBox.setChecked(false);

                        }
                    }
                });

                builder = new AlertDialog.Builder(this);

                builder.setView(layoutset);

                // Add the buttons
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removing the dialog instead of just dismissing it makes the next
                        // showDialog build it again, so the checkbox reflects the flag stored at
                        // that time.
                        removeDialog(SET_SOUNDS);
                    }
                });
                dialog = builder.create();

                return dialog;
            default:
                return null;

        }
    }





    /**
     * Sends a fixed promotional text as a text/plain ACTION_SEND intent through a chooser titled
     * "Via".
     */
    private void shareTextUrl() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" + " \n" + "Find more Memes at memeshare https://play.google.com/store/apps/details?id=com.truth.origicheck.memeshare;");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,"Via"));

        startActivity(sendIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Firebase also calls a newly added auth listener once with the current state, so a user
        // who is already signed out when the screen starts is sent to login right away.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }
}
