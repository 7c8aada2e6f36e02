/*
 * Collects a user name, a bio and one picked picture, then uploads the picture to Firebase Storage
 * and writes a profile record under UserProfile/<uid> once the upload succeeds. Tapping the
 * picture opens the album picker. Its reply arrives in onActivityResult, which sets uri and shows
 * a preview. The save button calls startPosting, which needs the name, the bio and uri before it
 * does anything. The upload's listeners then drive the rest: the progress dialog shows a
 * percentage, a failure shows a toast, and success writes the record and moves on to MainActivity.
 */
package com.app.graph.ktube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;
import in.myinnos.awesomeimagepicker.models.Image;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CreateProfileActivity extends AppCompatActivity {


    private EditText UserName, Bio;
    private ImageView imPhoto;
    private Uri mImageUri = null;
    /**
     * Set from the finished upload's snapshot in startPosting and read right after to fill the
     * record's DownloadUrl field.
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
    /**
     * Passed to the picker as its "limit" extra, so one image is expected per pick;
     * onActivityResult still loops over whatever list comes back.
     */
    private static final int LIMIT=1;
    private Toolbar toolbar;
    private Spinner spinCounty, spinCity;
    private TextView showSelectedLocation;
    private Button mSubmitBtn;
    private TextView txt_link;
    private EditText phonenumber;
    String farmers_milk, total_amount, editMilkAvailable;
    private String IdNumber, IdNo, Email, NewNumber;
    /**
     * Holds the last picked image as a file URI and stays null until a pick succeeds; startPosting
     * posts nothing while it is null.
     */
    private Uri uri = null;
    /**
     * Request code handed to Helper.requestStoragePermission when the storage check fails.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;
    private FirebaseAuth auth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        auth = FirebaseAuth.getInstance();

        // The uid names both the storage folder and the database node of this profile, so it is
        // read once here and reused by startPosting.
        FirebaseUser user = auth.getCurrentUser();
        mCurrentUserId = user.getUid();

        mStorage = FirebaseStorage.getInstance().getReference();

        auth = FirebaseAuth.getInstance();
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance().getReference();
        }


        mProgress = new ProgressDialog(this);

        imPhoto = (ImageView) findViewById(R.id.imPhoto);
        UserName = (EditText) findViewById(R.id.UserName);
        Bio = (EditText) findViewById(R.id.Bio);

        // These checks run once on the freshly inflated form, so the error marks appear on the
        // empty fields before anything is typed.
        if (UserName.getText().toString().length() == 0) {
            UserName.setError("Username required!");
        }
        if (Bio.getText().toString().length() == 0) {
            Bio.setError("Bio required!");
        }


        mSubmitBtn = (Button) findViewById(R.id.save);

        txImageSelects = (TextView) findViewById(R.id.txImageSelects);
        imageView = (ImageView) findViewById(R.id.imPhoto);


        // On Android 6.0 and later the picker opens only when the Helper storage check passes;
        // otherwise the tap asks for the permission, and the picker opens on a later tap.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Helper.checkPermissionForExternalStorage(CreateProfileActivity.this)) {
                        Helper.requestStoragePermission(CreateProfileActivity.this, READ_STORAGE_PERMISSION);
                    } else {
                        Intent intent2 = new Intent(CreateProfileActivity.this, AlbumSelectActivity.class);
                        //set limit on number of images that can be selected
                        intent2.putExtra("limit", LIMIT);
                        // Request code 2000 is the value onActivityResult matches to recognise the
                        // picker's reply.
                        startActivityForResult(intent2, 2000);
                    }
                } else {
                    Intent intent2 = new Intent(CreateProfileActivity.this, AlbumSelectActivity.class);
                    //set limit on number of images that can be selected
                    intent2.putExtra("limit", LIMIT);
                    startActivityForResult(intent2, 2000);

                }
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

            // Each image overwrites uri, so with several results the last one is posted. The list
            // text is trimmed and gets a new line each time: one pick adds "1. " plus the URI, and
            // a second pick adds another line numbered 1, because numbering restarts with each
            // result.
            for (int i = 0; i < images.size(); i++) {
                uri = Uri.fromFile(new File(images.get(i).path));

                // Shows a 400 by 400 centre-cropped preview in the tapped view, with the accent
                // colour as a placeholder while it loads.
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
     * Posts only when name, bio and a picked image are all present; otherwise it returns without
     * showing the dialog or any message. The upload runs asynchronously, and its three listeners
     * finish the work.
     */
    private void startPosting() {

        mProgress.setMessage("Posting... ");
        mProgress.setCancelable(false);

        final String userName = UserName.getText().toString();
        final String bio = Bio.getText().toString();


        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(bio) && uri != null) {

            mProgress.show();
            // The file is stored under the user's uid and its own file name, so files of the same
            // name from two users are kept apart.
            StorageReference filepath = mStorage.child("Classifieds_Images").child(mCurrentUserId).child(uri.getLastPathSegment());
            filepath.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                    // The record takes the form's text as it is when the upload completes, not
                    // when save was tapped, and starts Followers as the string "0".
                    Map<String, Object> postBrew = new HashMap<>();

                    // date is a device-locale text form of the local clock, while timestamp is a
                    // placeholder that the database replaces with server time on write.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance();
                    String date = dateFormat.format(new Date());

                    postBrew.put("UserName", UserName.getText().toString());
                    postBrew.put("Bio", Bio.getText().toString());
                    postBrew.put("DownloadUrl", downloadUrl.toString());
                    postBrew.put("Followers", "0");
                    postBrew.put("timestamp", ServerValue.TIMESTAMP);
                    postBrew.put("usermail", auth.getCurrentUser().getEmail());
                    /* Create postkey  */
                    DatabaseReference postkeyRef = mDatabase.child("UserProfile");
                    // push() only generates a fresh unique key under UserProfile without writing
                    // there; the key is kept as a field while the record itself is stored under
                    // the uid.
                    String key = postkeyRef.push().getKey();
                    postBrew.put("date", date);
                    postBrew.put("key", key);

                    // setValue replaces the whole node at UserProfile/<uid>, so posting again
                    // overwrites an earlier profile, including resetting Followers to "0".
                    mDatabase.child("UserProfile").child(mCurrentUserId).setValue(postBrew);

                    // MainActivity starts as soon as the write is issued, without waiting for it
                    // to complete, and finish() removes this form from the back stack.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                    // The dialog is dismissed here on success, and by the failure listener below
                    // when the upload fails.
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
                    // A failed upload closes the dialog and shows why, leaving the form to retry.
                    mProgress.dismiss();
                    Toast.makeText(CreateProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
