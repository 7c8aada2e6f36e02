/*
 * Shows every meme stored under the database node "Meme" in a one-column list, with a keyboard
 * search that filters by name, a sounds setting and a share action. onCreate builds the screen,
 * loads two ad banners and calls filldata. The child listener that filldata attaches turns each
 * database child into a Meme in foodList and rebinds the shared adapter. doSearch and closing the
 * search both clear foodList and swap in a new listener, tracked in listQuery and listListener, so
 * only one listener fills the list at a time. The sounds dialog reads and writes the notification
 * preference that onCreate seeds, and an auth listener held between onStart and onStop sends
 * signed-out users to login.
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
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemeActivity extends AppCompatActivity {

    private FirebaseAuth.AuthStateListener mAuthListener;
    DatabaseReference myFirebaseRef;
    ProgressDialog pDialog;
    Button addreport;
    SharedPreferences Msosiprefferences;
    FirebaseDatabase database= FirebaseDatabase.getInstance();
    private DatabaseReference mDatabase;
    /**
     * Memes on screen, in arrival order; the adapter is built on this list, listener callbacks
     * append to it and search clears it.
     */
    private List<Meme> foodList=new ArrayList<>();
    private List<Meme> ordersList=new ArrayList<>();
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog to build the sounds dialog.
     */
    static final int SET_SOUNDS = 1;

    private FirebaseUser mCurrentUser;
    AdView mAdView1;








    private FirebaseAuth firebaseAuth;
    private FirebaseAuth auth;
    private RecyclerView recyclerView;
    private MemeAdapter adapter;
    private Toolbar toolbar;
    private FirebaseAuth.AuthStateListener authListener;
    // The child listener that fills foodList now, and its query. The next one replaces it.
    private Query listQuery;
    private ChildEventListener listListener;
    private MenuItem mSearchAction;
    /**
     * True while the search bar replaces the title; handleMenuSearch flips it, and since it starts
     * false the first tap always opens the bar.
     */
    private boolean isSearchOpened = false;
    /**
     * Assigned only when the search bar opens; the close branch reads it to hide the keyboard.
     */
    private EditText edtSeach;
    private LinearLayoutManager llm;
    AdView mAdView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme);
        Toolbar toolbar =  (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // Registers the EmojiOne set with the emoji library for this process.
        EmojiManager.install(new EmojiOneProvider());


        ab.setDisplayHomeAsUpEnabled(true);
        firebaseAuth = FirebaseAuth.getInstance();
        auth = FirebaseAuth.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
// Initialize the Mobile Ads SDK.
        mAdView = (AdView)findViewById(R.id.adView);
        mAdView1 = (AdView)findViewById(R.id.adView1);

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

// Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Both banners load from the same request object.
        mAdView.loadAd(adRequest);
        mAdView1.loadAd(adRequest);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the meme posting screen on top of this one.
                startActivity(new Intent(MemeActivity.this,PostMemeActivity.class));
            }
        });




        // authListener is registered in onStart and removed in onStop, so a sign-out while this
        // screen shows redirects to LoginActivity.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user==null){
                    startActivity(new Intent(MemeActivity.this,LoginActivity.class));
                    // finish removes this screen from the back stack, so Back from the login
                    // screen does not return here.
                    finish();
                }
            }
        };






        Msosiprefferences = getSharedPreferences(Constants.SHTAKI_PREFERENCES, MODE_PRIVATE);
        // Root reference; filldata and doSearch both query its "Meme" child.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The listener is attached before recyclerView and adapter are assigned below; Firebase
        // delivers its callbacks on the main thread after onCreate returns, by which time both are
        // set.
        this.filldata();
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // A grid with one span gives a single column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // The preference starts as "true"; once stored, it keeps whatever the user chose in the
        // sounds dialog.
        SharedPreferences.Editor trueEditor=Msosiprefferences.edit();
        if (!Msosiprefferences.contains(Constants.NOTIFICATION_PREF)) {
            trueEditor.putString(Constants.NOTIFICATION_PREF, "true");
        }
        // commit writes synchronously and runs even when nothing was put.
        trueEditor.commit();
        // Built on the same foodList object the listeners fill.
        adapter = new MemeAdapter(getApplicationContext(), foodList);

    }
    /**
     * Attaches a live child listener to the whole "Meme" node, first detaching any listener an
     * earlier search left behind. onChildAdded fires once for each existing child and then once
     * for each new one; moves, changes and removals are ignored, so an edited or deleted meme
     * stays as first shown until the list is reloaded.
     */
    private void filldata() {


        Query queryReftwo = mDatabase.child("Meme");
        // Mirrors this node in the local cache, so reloading after a search can be served from it.
        queryReftwo.keepSynced(true);


        // listQuery and listListener are assigned together below, so a non-null listener always
        // has its matching query to detach from.
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryReftwo;
        listListener = queryReftwo.addChildEventListener(new ChildEventListener() {
            @Override public void onCancelled(DatabaseError databaseError) {}

            @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                System.out.println("snapshot:" + snapshot.toString());

                // Each meme child is read as a map from field name to value.
                Map<String,Object> newPost = (Map<String,Object>) snapshot.getValue();
                if ( newPost != null) {
                    if ((newPost.get("Name") != null) & (newPost.get("Name")!="")){


                        // Every named field goes through toString, so a child needs all eleven
                        // present to be listed; the last argument is the child's own database key,
                        // which is separate from its stored "key" field.
                        foodList.add(new Meme(newPost.get("views").toString(),newPost.get("likes").toString(),newPost.get("DownloadUrl").toString(),newPost.get("Name").toString(),newPost.get("Category").toString(),newPost.get("date").toString(),newPost.get("usermail").toString(),newPost.get("username").toString(),newPost.get("profileUrl").toString(),newPost.get("timestamp").toString(),newPost.get("key").toString(),snapshot.getKey().toString()));
                    }


                }
                else {

                        foodList.add(new Meme(newPost.get("views").toString(),newPost.get("likes").toString(),newPost.get("DownloadUrl").toString(),newPost.get("Name").toString(),newPost.get("Category").toString(),newPost.get("date").toString(),newPost.get("usermail").toString(),newPost.get("username").toString(),newPost.get("profileUrl").toString(),newPost.get("timestamp").toString(),newPost.get("key").toString(),snapshot.getKey().toString()));


                }



                // Setting the adapter again after every child makes the RecyclerView rebind from
                // scratch, which is how each new meme reaches the screen; no change notification
                // is sent.
                recyclerView.setAdapter(adapter);
                // onCreate has stored this key before any callback arrives, so getString finds it
                // here.
                if ( Msosiprefferences.contains(Constants.NOTIFICATION_PREF) & Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true")) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(getApplicationContext())
                                    ;
                    // The builder is created but never used.
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}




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


        // Each handled item still falls through to super, whose result is returned, so the Up
        // button is left to the framework.
        switch (id){

            case R.id.action_search:
                handleMenuSearch();

                break;
            case R.id.action_sounds:
                // showDialog builds the dialog through onCreateDialog on first use and reuses it
                // until removeDialog is called.
                showDialog(SET_SOUNDS);
                break;
            case R.id.action_share_app:
                shareTextUrl();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Toggles the action bar between its title and a search box, swapping the menu icon and the
     * keyboard to match, with the current state held in isSearchOpened.
     */
    protected void handleMenuSearch(){
        ActionBar action = getSupportActionBar(); //get the actionbar

        if(isSearchOpened){ //test if the search is open

            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            action.setDisplayShowTitleEnabled(true); //show the title in the action bar

            //hides the keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // edtSeach was assigned when the bar opened, and this branch only runs after that.
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            //add the search icon in the action bar
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search_white_24dp));

            isSearchOpened = false;

            // Closing search empties the shown list, shows it empty, and reloads every meme into
            // it.
            foodList.clear();
            recyclerView.setAdapter(adapter);
            filldata();

        } else { //open the search entry

            action.setDisplayShowCustomEnabled(true); //enable it to display a
            // custom view in the action bar.
            action.setCustomView(R.layout.searchbar);//add the custom view
            action.setDisplayShowTitleEnabled(false); //hide the title

            // Looked up after setCustomView so the field points at the newly inflated search box.
            edtSeach = (EditText)action.getCustomView().findViewById(R.id.edtSearch); //the text editor

            //this is a listener to do a search when the user clicks on search button
            edtSeach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search key runs the query; returning true consumes it,
                    // and any other action falls through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch(v);
                        return true;
                    }
                    return false;
                }
            });


            edtSeach.requestFocus();

            //open the keyboard focused in the edtSearch
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT requests the keyboard as a hint, after requestFocus has given the box
            // focus.
            imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);


            //add the close icon
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));

            isSearchOpened = true;
        }
    }
    /**
     * Runs on the keyboard search action. The shown list is emptied, then a new listener on all of
     * "Meme" adds back each meme whose Name holds filterString, ignoring case.
     */
    private void doSearch(TextView view) {
        //this is a function called when the user clicks on Seach button

        String filterString = view.getText().toString();
        // Cleared and rebound first so old results vanish before matching entries arrive.
        foodList.clear();
        recyclerView.setAdapter(adapter);
        Query queryRef = mDatabase.child("Meme");

        // The previous listener, from filldata or an earlier search, is detached so that only
        // matches are added from now on.
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryRef;
        listListener = queryRef.addChildEventListener(new ChildEventListener() {






            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {


                Map<String,Object> newPost = (Map<String,Object>) snapshot.getValue();


                if ( newPost != null) {

                    ordersList.clear();

                    // Both sides are lowercased before contains: with filterString "Cat", the Name
                    // "funny cats" matches. An empty filter matches every named meme, because
                    // every string contains the empty string.
                    if ((newPost.get("Name") != null) && newPost.get("Name").toString().toLowerCase().contains(filterString.toLowerCase())){
                        foodList.add(new Meme(newPost.get("views").toString(),newPost.get("likes").toString(),newPost.get("DownloadUrl").toString(),newPost.get("Name").toString(),newPost.get("Category").toString(),newPost.get("date").toString(),newPost.get("usermail").toString(),newPost.get("username").toString(),newPost.get("profileUrl").toString(),newPost.get("timestamp").toString(),newPost.get("key").toString(),snapshot.getKey().toString()));

                    }

                    // Rebinds after every child, matched or not.
                    recyclerView.setAdapter(adapter);
                }

            }

            @Override public void onCancelled(DatabaseError databaseError) {}

            @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

            @Override public void onChildRemoved(DataSnapshot dataSnapshot) {}
        });
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case SET_SOUNDS:
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutset = inflater.inflate(R.layout.dialog_sounds,
                        (ViewGroup)findViewById(R.id.dia_sounds));
                final CheckBox soundsCheckBox = (CheckBox)layoutset.findViewById(R.id.checkBoxSounds);
                // The box starts unchecked and is ticked only when the stored value is "true".
                if ( Msosiprefferences.contains(Constants.NOTIFICATION_PREF) & Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true")) {
                    soundsCheckBox.setChecked(true);
                }
                // Each toggle is committed at once, so the choice holds even if the dialog is
                // dismissed without pressing OK.
                soundsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            SharedPreferences.Editor trueEditor=Msosiprefferences.edit();
                            trueEditor.putString(Constants.NOTIFICATION_PREF, "true");
                            trueEditor.commit();

                            // setChecked with the value the box already holds fires no further
                            // callback, so this does not recurse.
                            soundsCheckBox.setChecked(true);

                        } else if(!isChecked) {
                            SharedPreferences.Editor falseEditor=Msosiprefferences.edit();
                            falseEditor.putString(Constants.NOTIFICATION_PREF, "false");
                            falseEditor.commit();
                            soundsCheckBox.setChecked(false);

                        }
                    }

                });


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layoutset);
                builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // removeDialog drops the cached dialog so the next showDialog rebuilds it
                        // and reads the preference again.
                        removeDialog(SET_SOUNDS);
                    }
                });
                dialog = builder.create();
                break;


        }
        return dialog;
    }





    /**
     * Offers a plain-text share message through the system chooser titled "Via".
     */
    private void shareTextUrl() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "\n \nFind more Memes at memeshare https://play.google.com/store/apps/details?id=com.truth.origicheck.memeshare;");
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, "Via"));

        startActivity(sendIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // authListener is assigned in onCreate, which always runs before onStop, so this check
        // passes.
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }
}
