/*
 * Lists the events stored under the Firebase "Events" node, searches them by title, and opens the
 * detail screen for a tapped event. The create screen, a notification setting and sign-out are
 * reached from the floating button and the menu. foodList is the list the adapter shows. filldata
 * and doSearch both refill it by attaching a new child listener on "Events", first removing the
 * previous one, so only one listener feeds the list at a time. A row tap turns the row's position
 * into a foodList index and passes that event's snapshot key to EventDetailsActivity. An auth
 * state listener, attached from onStart to onStop, sends the user to LoginActivity whenever no
 * user is signed in, and this is also how signOut takes effect.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.graph.ktube.models.Adapter.EventsAdapter;
import com.app.graph.ktube.models.Events;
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

public class EventsActivity extends AppCompatActivity {
    /**
     * The adapter holds this same list, so adding to it or clearing it changes what is shown once
     * the adapter is set again.
     */
    private List<Events> foodList = new ArrayList<Events>();
    private List<Events> ordersList = new ArrayList<Events>();
    private EventsAdapter adapter;


    FirebaseDatabase database = FirebaseDatabase.getInstance();

    SharedPreferences Msosiprefferences;
    /**
     * Passed to showDialog; onCreateDialog builds the sounds dialog for it.
     */
    static final int SET_SOUNDS = 1;  // The dialog id


    FloatingActionButton addreport;

    private EditText edtSeach;
    private Toolbar toolbar;
    ProgressDialog pDialog;

    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    // The child listener that fills foodList now, and its query. The next one replaces it.
    private Query listQuery;
    private ChildEventListener listListener;
    private DatabaseReference mDatabase;

    // used by the search functionality
    private boolean isSearchOpened = false;
    private LinearLayoutManager llm;
    private MenuItem mSearchAction;


    private RecyclerView recyclerView;

    DatabaseReference myFirebaseRef;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        auth = FirebaseAuth.getInstance();
        // The floating button opens CreateNewEventActivity for adding an event.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), CreateNewEventActivity.class);
                startActivity(i);
            }
        });

        // Firebase also calls this listener when it is registered, so a user who is not signed in
        // is redirected as soon as onStart runs.
        authListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    // user auth state is changed - user is null
                    // launch login activity
                    startActivity(new Intent(EventsActivity.this, LoginActivity.class));
                    // Finishing this screen keeps Back on the login screen from returning to the
                    // event list.
                    finish();
                }
            }
        };
        // MODE_PRIVATE keeps "sprefs" visible to this app only.
        Msosiprefferences = getSharedPreferences(Constants.SHTAKI_PREFERENCES, MODE_PRIVATE);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Runs before recyclerView is assigned below; the callbacks use it later, after onCreate
        // has returned.
        filldata();



        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A span count of 1 lays the rows out in one column, like a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        // "shownotifications" starts as "true"; once stored, it keeps what the sounds dialog set.
        if (!Msosiprefferences.contains(Constants.NOTIFICATION_PREF)) {
            SharedPreferences.Editor editor22 = Msosiprefferences.edit();
            editor22.putString(Constants.NOTIFICATION_PREF, "true");
            // commit writes the value before returning, so the dialog finds it even if it opens
            // right away.
            editor22.commit();
        }

        // The adapter is created here but only attached to the RecyclerView once data arrives or a
        // search starts.
        adapter = new EventsAdapter(getApplicationContext(), foodList);


        // The clicked row's firekey is what EventDetailsActivity queries by, so its position must
        // index foodList. The listener is set on each row as it is attached, since the list itself
        // only hears taps that fall between rows.
        final View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = recyclerView.getChildPosition(v);
                //then pass this data to another activity
                Intent detailIntent = new Intent(getApplicationContext(), EventDetailsActivity.class);
                // we need to pass the firekey of the clicked report to the next activity
                detailIntent.putExtra("firekey", foodList.get(position).getFirekey().toString());
                startActivity(detailIntent);
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The same listener is set on each row view as it is attached, including recycled
                // views that now show a different event.
                view.setOnClickListener(rowClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

    }

    // function to fill all data without condition
    private void filldata() {


        //here we take all events without any condition

        Query queryReftwo = mDatabase.child("Events");
        // keepSynced keeps a local copy of "Events" up to date, so attaching a listener again can
        // be served from that copy.
        queryReftwo.keepSynced(true);
        // Without this removal, the earlier listener would keep appending to foodList next to the
        // new one and every event would show twice.
        if (listListener != null) {
            listQuery.removeEventListener(listListener);
        }
        listQuery = queryReftwo;
        listListener = queryReftwo.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                System.out.println("snapshot:" + snapshot.toString());
                Map<String, Object> newPost = (Map<String, Object>) snapshot.getValue();
                if (newPost != null) {

                    // check if event title is not null and not empty
                    Boolean status = ((newPost.get("EventTitle") != null) & !"".equals(newPost.get("EventTitle"))) ? true : false;

                    if (status) {
                        foodList.add(new Events(newPost.get("views").toString(), newPost.get("likes").toString()
                                , newPost.get("DownloadUrl").toString(), newPost.get("EventTitle").toString()
                                , newPost.get("EventAbout").toString(), newPost.get("EventTargetAudience").toString(), newPost.get("EventCategory").toString()
                                , newPost.get("StartDate").toString(), newPost.get("EndDate").toString(), newPost.get("StartTime").toString(), newPost.get("TimeEnd").toString()
                                , newPost.get("EventTickerPrice").toString(), newPost.get("EventEnquiryEmail").toString(), newPost.get("EventPhonenumber").toString(), newPost.get("ContactPerson").toString()
                                , newPost.get("usermail").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString()));

                    }
                } else {
                    foodList.add(new Events(newPost.get("views").toString(), newPost.get("likes").toString()
                            , newPost.get("DownloadUrl").toString(), newPost.get("EventTitle").toString()
                            , newPost.get("EventAbout").toString(), newPost.get("EventTargetAudience").toString(), newPost.get("EventCategory").toString()
                            , newPost.get("StartDate").toString(), newPost.get("EndDate").toString(), newPost.get("StartTime").toString(), newPost.get("TimeEnd").toString()
                            , newPost.get("EventTickerPrice").toString(), newPost.get("EventEnquiryEmail").toString(), newPost.get("EventPhonenumber").toString(), newPost.get("ContactPerson").toString()
                            , newPost.get("usermail").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString()));

                }
                // The adapter is set again after every child, so loading 10 events rebinds the
                // list 10 times.
                recyclerView.setAdapter(adapter);
            }

            // Edits and deletions in the database are not shown until the list is rebuilt by
            // closing the search or starting a new one.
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

// ------------ implementation of the search functionality
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.products_menu, menu);

        // Kept so that handleMenuSearch can swap the search icon for a close icon and back.
        mSearchAction = menu.findItem(R.id.action_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_search:
                handleMenuSearch();
                result = true;
                break;
            case R.id.action_sounds:
                // Shows the dialog that onCreateDialog builds for SET_SOUNDS.
                showDialog(SET_SOUNDS);
                result = true;
                break;
            case R.id.action_sign_out:
                // Signing out fires the auth state listener, which opens the login screen and
                // finishes this one.
                signOut();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;


    }



    /**
     * Switches the action bar between the title and a search field; isSearchOpened records which
     * of the two is showing.
     */
    protected void handleMenuSearch(){
        ActionBar action = getSupportActionBar(); //get the actionbar

        if(isSearchOpened){ //test if the search is open

            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            action.setDisplayShowTitleEnabled(true); //show the title in the action bar

            //hides the keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // edtSeach was assigned when the search opened, and this branch runs only while it is
            // open, so the window token is available.
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            //add the search icon in the action bar
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search_white_24dp));

            // filldata appends every child again through a new listener on Events, so foodList
            // must be emptied first or entries repeat.
            isSearchOpened = false;

            //empty the list first
            foodList.clear();
            //then repopulate data
            filldata();

        } else { //open the search entry

            action.setDisplayShowCustomEnabled(true); //enable it to display a
            // custom view in the action bar.
            action.setCustomView(R.layout.searchbar);//add the custom view
            action.setDisplayShowTitleEnabled(false); //hide the title

            // The search bar view is set again on each opening, so the editor listener is attached
            // to the new field every time.
            edtSeach = (EditText)action.getCustomView().findViewById(R.id.edtSearch); //the text edittext

            //this is a listener to do a search when the user clicks on search button
            edtSeach.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            // Only the keyboard's search action runs a search; other actions
                            // return false so the field handles them as usual.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                doSearch(v);
                                handled = true;
                            }
                            return handled;
                        }
                    });


            edtSeach.requestFocus();

            //open the keyboard focused in the edtSearch
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks the keyboard to open for the focused field without forcing it.
            imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);


            //add the close icon
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));

            isSearchOpened = true;
        }
    }


    @Override
    public void onBackPressed() {

        // Back first closes an open search, which also reloads the full list, and only closes the
        // screen when no search is showing.
        if(isSearchOpened) {
            handleMenuSearch();
            return;
        }
        super.onBackPressed();
    }

    // search
    private  void doSearch(TextView v){
        String searchfor = v.getText().toString();
        // Reads the whole Events node after emptying foodList, the list the adapter shows; each
        // delivered child whose EventTitle holds the typed text, ignoring case, is added back.
        foodList.clear();
        // Setting the adapter over the now-empty list clears the screen before any matching events
        // arrive.
        recyclerView.setAdapter(adapter);
        Query queryRef = mDatabase.child("Events");

        // Detaches whichever listener filldata or an earlier search attached, so its results stop
        // mixing into this one.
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
                    pDialog = new ProgressDialog(EventsActivity.this);
                    pDialog.setMessage("Fetching data");
                    pDialog.show();

                    // check if the event title holds the searched text
                    Boolean status = ((newPost.get("EventTitle") != null) && newPost.get("EventTitle").toString().toLowerCase().contains(searchfor.toLowerCase())) ? true : false;

                    if (status) {
                        foodList.add(new Events(newPost.get("views").toString(), newPost.get("likes").toString()
                                , newPost.get("DownloadUrl").toString(), newPost.get("EventTitle").toString()
                                , newPost.get("EventAbout").toString(), newPost.get("EventTargetAudience").toString(), newPost.get("EventCategory").toString()
                                , newPost.get("StartDate").toString(), newPost.get("EndDate").toString(), newPost.get("StartTime").toString(), newPost.get("TimeEnd").toString()
                                , newPost.get("EventTickerPrice").toString(), newPost.get("EventEnquiryEmail").toString(), newPost.get("EventPhonenumber").toString(), newPost.get("ContactPerson").toString()
                                , newPost.get("usermail").toString(), newPost.get("timestamp").toString(), newPost.get("key").toString(), snapshot.getKey().toString()));

                    }

                    pDialog.hide();
                    // The list is rebound after each child, so matches appear one by one as they
                    // are delivered.
                    recyclerView.setAdapter(adapter);

                }


            }

            // Results reflect the events as they were delivered; later edits and deletions do not
            // change the list until another search runs.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });

    }

    // start of setting sounds
    //*******************

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than SET_SOUNDS leaves this null, so no dialog is shown for it.
        Dialog dialog = null;
        switch (id) {


            case SET_SOUNDS:
                LayoutInflater inflater2 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutset = inflater2.inflate(R.layout.dialog_sounds, (ViewGroup) findViewById(R.id.dia_sounds));

                final CheckBox g = (CheckBox) layoutset.findViewById(R.id.checkBoxSounds);


                // restore the saved notification setting
                Boolean status = Msosiprefferences.contains(Constants.NOTIFICATION_PREF);
                // The checkbox starts unchecked and is ticked only when the stored value is
                // "true"; a stored "false" leaves it clear.
                if (status) {
                    Boolean aBoolean = Msosiprefferences.getString(Constants.NOTIFICATION_PREF, null).equals("true") ? true : false;
                    if (aBoolean) {
                        g.setChecked(true);
                    }

                }

                // The listener is added after the saved state is restored, so restoring it does
                // not write the preference back.
                g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {

                            SharedPreferences.Editor editor2 = Msosiprefferences.edit();

                            editor2.putString(Constants.NOTIFICATION_PREF, "true");

                            editor2.commit();
                            // Setting the state it already has does not call this listener again,
                            // because CompoundButton only notifies on a change.
                            g.setChecked(true);
                        } else if (!isChecked) {
                            SharedPreferences.Editor editor = Msosiprefferences.edit();

                            editor.putString(Constants.NOTIFICATION_PREF, "false");

                            editor.commit();
                            g.setChecked(false);
                        }

                    }
                });

                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setView(layoutset);
                builder2.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Removing the dialog instead of keeping it means the next
                                // showDialog builds it again and re-reads the stored setting.
                                removeDialog(SET_SOUNDS);
                            }
                        });
                dialog = builder2.create();
                break;


        }
        return dialog;
    }

    //***************
    // end of settings dialog
    public void signOut() {
        auth.signOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached here and removed in onStop, so redirects to login happen only while the screen
        // is started.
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
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

}
