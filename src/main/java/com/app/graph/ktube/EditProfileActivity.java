/*
 * Loads the signed-in user's profile by matching the account email against the stored usermail
 * field, and fills the name, bio and picture from it. The key of the matching record is kept in
 * the ViewuserId text. The update button's startPosting reads that key to know which record to
 * change. uri, set by the picker result in onActivityResult, decides whether startPosting also
 * uploads a new picture and stores its download link. The name and bio are written as separate
 * child values, so other fields of the record are kept. The screen also loads a banner ad when it
 * opens.
 */
package com.app.graph.ktube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.graph.ktube.models.Profile;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;
import in.myinnos.awesomeimagepicker.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity {


    private EditText Username, Bio;
    private ImageView imPhoto;
    private Uri mImageUri = null;
    /**
     * Set by a successful upload in startPosting, and also read by Submitdata.
     */
    Uri downloadUrl;
    private static final String TAG = CreateProfileActivity.class.getSimpleName();
    private DatabaseReference mDatabase;
    private StorageReference mStorage;
    private ProgressDialog mProgress;
    private DatabaseReference mDatabaseUsers;
    private FirebaseAuth mAuth;
    private String mCurrentUserId;
    private FirebaseUser mCurrentUser;
    private ImageView imageView;
    private TextView txImageSelects;
    private static final int LIMIT=1;
    private Toolbar toolbar;
    private Spinner spinCounty, spinCity;
    private Button update, backButton,updateButton,back,editPhoto;
    private TextView txt_link,ViewuserId,textId;
    private EditText phonenumber;
    String farmers_milk, total_amount, editMilkAvailable;
    private String IdNumber, IdNo, Email, NewNumber,img_url, userId;
    /**
     * Set by the picker result. While non-null it makes startPosting upload a picture, and it
     * stays set after an upload, so a later update sends the same file again.
     */
    private Uri uri = null;
    private static final int READ_STORAGE_PERMISSION = 4000;

    private FirebaseAuth auth;
    /**
     * Holds the profile last read by the query; the form fields and picture are filled from it.
     */
    Profile reportSingle;
    AdView mAdView;


    /**
     * Sets up the toolbar, banner ad and Firebase handles, starts the profile lookup and wires the
     * picture and update buttons; the lookup result arrives later on a callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar

        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        // add banner to the profile window
        mAdView = (AdView) findViewById(R.id.adView);

        // Install the EmojiOne provider.
        EmojiManager.install(new EmojiOneProvider());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");


        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


        auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // mCurrentUserId names the storage folder that startPosting uploads into.
            mCurrentUserId = user.getUid();
        }
        mStorage = FirebaseStorage.getInstance().getReference();

        auth = FirebaseAuth.getInstance();
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance().getReference();
        }

        // ViewuserId and textId are both bound to R.id.text_id, so they refer to the same view.
        ViewuserId = (TextView)findViewById(R.id.text_id);


        mProgress = new ProgressDialog(this);

        imPhoto = (ImageView) findViewById(R.id.imPhoto);
        Username = (EditText) findViewById(R.id.Username);
        Bio = (EditText) findViewById(R.id.Bio);
        textId=(TextView)findViewById(R.id.text_id);

        // The email is the lookup value, matching the usermail field that CreateProfileActivity
        // writes from the same account.
        String key = auth.getCurrentUser().getEmail().toString();

        System.out.println("key: " + key.toString());

        // limitToFirst(1) keeps at most one match, so if several records share the email, only the
        // first in key order fills the form.
        Query queryReftwo = mDatabase.child("UserProfile").orderByChild("usermail").equalTo(key).limitToFirst(1);
        // The listener stays attached and only onChildAdded acts, so later changes to the record
        // are not reflected in the form.
        queryReftwo.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Each listed field must be present, since every value is turned into a string for
                // the Profile built below.
                Map<String, Object> newPost = (Map<String, Object>) dataSnapshot.getValue();
                if (newPost != null) {

                    reportSingle = new Profile(
                            newPost.get("DownloadUrl").toString(),
                            newPost.get("UserName").toString(),
                            newPost.get("Followers").toString(),
                            newPost.get("Bio").toString(),
                            newPost.get("timestamp").toString(),
                            newPost.get("date").toString(),
                            newPost.get("usermail").toString(),
                            dataSnapshot.getKey().toString()

                    );
                    System.out.println(" userId: " + userId);
                    // The record key is kept in this view's text and later used as the path for
                    // every update; until this callback fires it is empty and nothing is written.
                    ViewuserId.setText(dataSnapshot.getKey().toString());

                }


                // imPhoto and imageView are both bound to R.id.imPhoto, so the stored picture
                // loaded here and a newly picked preview share one view, and whichever loads last
                // is shown.
                imPhoto = (ImageView) findViewById(R.id.imPhoto);

                // Filling the fields here replaces anything typed before the lookup returned with
                // the stored values.
                Bio.setText(reportSingle.getBio());
                Username.setText(reportSingle.getName());

                img_url=(reportSingle.getImage().toString());

                /* Load image using Picasso */
                Picasso.with(getApplicationContext())
                        .load(reportSingle.getImage())
                        .into(imPhoto);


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



        update = (Button) findViewById(R.id.update_button);

        txImageSelects = (TextView) findViewById(R.id.txImageSelects);
        imageView = (ImageView) findViewById(R.id.imPhoto);


        // On Android 6.0 and later the picker opens only when the Helper storage check passes;
        // otherwise the tap asks for the permission, and the picker opens on a later tap.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Helper.checkPermissionForExternalStorage(EditProfileActivity.this)) {
                        Helper.requestStoragePermission(EditProfileActivity.this, READ_STORAGE_PERMISSION);
                    } else {
                        Intent intent2 = new Intent(EditProfileActivity.this, AlbumSelectActivity.class);
                        //set limit on number of images that can be selected
                        intent2.putExtra("limit", LIMIT);
                        // Request code 2000 is the value onActivityResult matches to recognise the
                        // picker's reply.
                        startActivityForResult(intent2, 2000);
                    }
                } else {
                    Intent intent2 = new Intent(EditProfileActivity.this, AlbumSelectActivity.class);
                    //set limit on number of images that can be selected
                    intent2.putExtra("limit", LIMIT);
                    startActivityForResult(intent2, 2000);

                }
            }
        });
        // The button does no checks itself; startPosting decides what gets written.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update text and picture
                startPosting();


            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves uri and the preview unchanged.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            //The array list has the image paths of the selected images
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            // Each image overwrites uri, so the last one is uploaded. The list text gets a line
            // such as "1. " plus the URI, and numbering restarts with each result.
            for (int i = 0; i < images.size(); i++) {
                uri = Uri.fromFile(new File(images.get(i).path));

                // Shows a 400 by 400 centre-cropped preview in the same view the stored picture
                // was loaded into, with the accent colour as a placeholder.
                Glide.with(this)
                        .load(uri)
                        .placeholder(R.color.colorAccent)
                        .override(400, 400)
                        .crossFade()
                        .centerCrop()
                        .into(imageView);

                txImageSelects.setText(txImageSelects.getText().toString().trim() + "\n" + String.valueOf(i + 1) + ". " + uri);
            }

        }
    }



    /**
     * Writes name and bio to the found record first, then, when a picture was picked, uploads it
     * and stores its new link; unlike profile creation, the activity stays open afterwards.
     */
    private void startPosting() {

        mProgress.setMessage("Posting... ");
        mProgress.setCancelable(false);

        final String bio = Bio.getText().toString();
        final String username = Username.getText().toString();
        // Nothing is written with an empty name or bio, or before the lookup has found the
        // profile and filled in its key.
        if (TextUtils.isEmpty(bio) || TextUtils.isEmpty(username) || TextUtils.isEmpty(ViewuserId.getText())) {
            return;
        }
        // Name and bio are written straight away, whether or not an image was picked below.
        mDatabase.child("UserProfile").child(ViewuserId.getText().toString()).child("Bio").setValue(bio);
        mDatabase.child("UserProfile").child(ViewuserId.getText().toString()).child("UserName").setValue(username);

        // upload a new photo only when both fields are filled and an image was picked
        if (!TextUtils.isEmpty(bio) && !TextUtils.isEmpty(username) && uri != null) {

            mProgress.show();
            // Stored under the user's uid and its own file name, so same-named files from different
            // users are kept apart.
            StorageReference filepath = mStorage.child("Classifieds_Images").child(mCurrentUserId).child(uri.getLastPathSegment());
            // Picking a file with the same last path segment again targets the same storage
            // reference, so the upload replaces that stored file.
            filepath.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    // Only the DownloadUrl child changes. The record key is read again from
                    // ViewuserId when the upload finishes.
                    mDatabase.child("UserProfile").child(ViewuserId.getText().toString()).child("DownloadUrl").setValue(downloadUrl.toString());

                    // Dismissed here on success, and by the failure listener below when the upload
                    // fails.
                    mProgress.dismiss();
                }

            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent, truncated by the int cast: 250 of 1000 bytes shows
                    // "Uploaded 25%...", and 999 of 1000 still shows 99%.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                            .getTotalByteCount();
                    mProgress.setMessage("Uploaded " + (int) progress + "%...");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed upload closes the dialog and shows why; the stored image stays.
                    mProgress.dismiss();
                    Toast.makeText(EditProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Writes bio, name and image link to the record whose key is in ViewuserId. downloadUrl must
     * already hold a finished upload's link, since toString() is called on it.
     */
    private void Submitdata() {
        final String bio = Bio.getText().toString();
        final String username = Username.getText().toString();
        mDatabase.child("UserProfile").child(ViewuserId.getText().toString()).child("Bio").setValue(bio);
        mDatabase.child("UserProfile").child(ViewuserId.getText().toString()).child("UserName").setValue(username);
        mDatabase.child("UserProfile").child(ViewuserId.getText().toString()).child("DownloadUrl").setValue(downloadUrl.toString());
    }

}
