/*
 * Shows a single event read from the Firebase "Events" node, chosen by the "firekey" extra in the
 * launching intent. onCreate sets up the toolbar and the database root, then registers a child
 * listener through fillFiredata, and only after that looks up the views. The views must be
 * assigned before onChildAdded runs; this relies on Firebase posting callbacks to the main thread
 * instead of calling them inside addChildEventListener. The listener builds an Events object from
 * the record, fills the text views, sets the toolbar title and loads the image. onDestroy detaches
 * the listener.
 */
package com.app.graph.ktube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.graph.ktube.models.Events;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class EventDetailsActivity extends AppCompatActivity  {



    /**
     * Filled in onChildAdded; most get a label prefix before the value.
     */
    private TextView EventTickerPrice,StartDate,EndDate,EventAbout,EventTargetAudience,TimeEnd,StartTime,ContactPerson,EventPhonenumber,EventEnquiryEmail ;
    private ImageView imPhoto;
    private DatabaseReference mDatabase;
    /**
     * Set from the event's title when the record arrives, then shown in the toolbar.
     */
    public String toolbar_title;
    private Toolbar toolbar;
    private FirebaseAuth auth;
    /**
     * Database key of the shown event, taken from the delivered snapshot rather than from the
     * intent extra.
     */
    private String fire_key;
    // The listener that fills the screen, and its query, removed when the screen is destroyed.
    private Query detailQuery;
    private ChildEventListener detailListener;

    /**
     * Built from the delivered record; the binding code reads every displayed value from it.
     */
    Events reportSingle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        auth = FirebaseAuth.getInstance();
        // Root reference of the default database, below which the "Events" child is queried.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance().getReference();
        }

        auth = FirebaseAuth.getInstance();

        // Runs before the views below are looked up, so the listener depends on its callback
        // arriving after onCreate has returned.
        fillFiredata();

        imPhoto = (ImageView) findViewById(R.id.imPhoto);
        EventAbout = (TextView) findViewById(R.id.EventAbout);
        EventTargetAudience = (TextView) findViewById(R.id.EventTargetAudience);
        StartDate = (TextView) findViewById(R.id.StartDate);
        EndDate = (TextView) findViewById(R.id.EndDate);
        StartTime = (TextView) findViewById(R.id.StartTime);
        TimeEnd = (TextView) findViewById(R.id.TimeEnd);
        EventTickerPrice = (TextView) findViewById(R.id.EventTickerPrice);
        ContactPerson = (TextView) findViewById(R.id.ContactPerson);
        EventEnquiryEmail = (TextView) findViewById(R.id.EventEnquiryEmail);
        EventPhonenumber = (TextView) findViewById(R.id.EventPhonenumber);

    }

    // read data
    private  void fillFiredata(){
        Intent i=getIntent();
        // EventsActivity puts the clicked row's snapshot key under "firekey", so it names a direct
        // child of "Events".
        String key = i.getExtras().getString("firekey");

        System.out.println("received: " + key.toString());

        //here we take only the event with the received key
        Query queryReftwo = mDatabase.child("Events")
                .orderByKey()
                .equalTo(key);

        detailQuery = queryReftwo;
        // The query and listener are kept in fields so that onDestroy can detach this same
        // listener.
        detailListener = queryReftwo.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
                // Every field read below must be present in the record, since toString is called
                // on each value.
                Map<String, Object> newPost = (Map<String, Object>) dataSnapshot.getValue();
                System.out.println("dataSnapshot: "+ dataSnapshot.toString());
                if (newPost != null) {
                        // The last argument is the snapshot's own key; the "key" field stored
                        // inside the record is passed separately just before it.
                        reportSingle = new Events(newPost.get("views").toString(), newPost.get("likes").toString()
                                , newPost.get("DownloadUrl").toString(), newPost.get("EventTitle").toString()
                                ,newPost.get("EventAbout").toString(),newPost.get("EventTargetAudience").toString(),newPost.get("EventCategory").toString()
                                ,newPost.get("StartDate").toString(),newPost.get("EndDate").toString(),newPost.get("StartTime").toString(),newPost.get("TimeEnd").toString()
                                ,newPost.get("EventTickerPrice").toString(),newPost.get("EventEnquiryEmail").toString(),newPost.get("EventPhonenumber").toString() ,newPost.get("ContactPerson").toString()
                                ,newPost.get("usermail").toString(),newPost.get("timestamp").toString(),newPost.get("key").toString(),dataSnapshot.getKey().toString()  );

                      fire_key = dataSnapshot.getKey().toString();

                }
                //bind the data
                imPhoto = (ImageView) findViewById(R.id.imPhoto);

                EventAbout.setText(reportSingle.getEventAbout().toString());
                EventTargetAudience.setText("Audience: "+reportSingle.getEventTargetAudience().toString());
                StartDate.setText("Starting at: "+ reportSingle.getStartDate().toString());
                EndDate.setText("Ending at: "+ reportSingle.getEndDate().toString());
                StartTime.setText("Starting time:"+ reportSingle.getStartTime().toString());
                TimeEnd.setText("End time: "+ reportSingle.getTimeEnd().toString());
                // The currency text is appended with no space, so a stored price of 500 shows as
                // "Price: 500Kes".
                EventTickerPrice.setText("Price: "+reportSingle.getEventTickerPrice().toString()+"Kes");
                EventEnquiryEmail.setText("Email: "+ reportSingle.getEventEnquiryEmail().toString());
                EventPhonenumber.setText("Phonenumber: "+ reportSingle.getEventPhonenumber().toString());
                ContactPerson.setText(reportSingle.getEventContactPerson().toString());
                toolbar_title=reportSingle.getEventTitle().toString();
                // Setting the title on the toolbar itself works here because the toolbar is
                // already the support action bar.
                toolbar.setTitle(toolbar_title);

              // Picasso loads the image asynchronously from the URL that getImage returns and puts
              // it into imPhoto when the download finishes.
              Picasso.with(getApplicationContext())
                      .load(reportSingle.getImage())
                      .into(imPhoto);






            }

            // Changes, removals and moves after the first delivery are ignored, so the screen
            // keeps the values it first showed.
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
                // Read failures, such as a denied permission, appear only as a short toast; the
                // views keep their layout defaults.
                Toast.makeText(EventDetailsActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });




    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops later callbacks from writing into the views of a destroyed screen.
        detailQuery.removeEventListener(detailListener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to whichever activity started it.
        finish();
        return true;
    }



}
