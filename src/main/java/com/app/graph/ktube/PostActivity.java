/*
 * Runs one post from picking to saving. A tap on the image first checks the storage permission,
 * asking for it if needed, and otherwise opens the album picker. The picked file's Uri is kept and
 * previewed. The post button then checks the form and the image, uploads the file to Storage under
 * node(), and, only once the upload succeeds, writes the record under a new push key and closes
 * the screen. The subclass hooks are called along this path: layout() in onCreate, then node(),
 * isComplete() and fill() during posting.
 */
package com.app.graph.ktube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the posting screens share: one image is picked as CreateProfileActivity picks it, and the
 * post button uploads it and writes one record under a new push key of node(). Each screen names
 * its layout and node, says when its form is complete and adds its own fields.
 */
public abstract class PostActivity extends AppCompatActivity {

    /**
     * Sent as the picker's "limit" extra, so at most one image comes back.
     */
    private static final int LIMIT = 1;
    /**
     * The request code for the permission prompt; this tap only asks, so the picker opens on a
     * later tap once the permission is granted.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;

    /**
     * Set in onCreate, so subclasses such as PostMemeActivity use these only after calling
     * super.onCreate.
     */
    protected DatabaseReference mDatabase;
    protected FirebaseAuth auth;
    private StorageReference mStorage;
    private ProgressDialog mProgress;
    private ImageView imageView;
    /**
     * Stays null until an image is picked; startPosting does nothing while it is null.
     */
    private Uri uri = null;

    protected abstract int layout();

    protected abstract String node();

    /** True when the form holds what the record needs; the picked image is checked apart. */
    protected abstract boolean isComplete();

    /** Adds the form's own fields to the record. */
    protected abstract void fill(Map<String, Object> post);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every layout() must hold the toolbar, imPhoto and post ids looked up below, and the
        // subclass's own views become findable once this returns.
        setContentView(layout());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because the toolbar was just installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        auth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mStorage = FirebaseStorage.getInstance().getReference();
        mProgress = new ProgressDialog(this);

        imageView = (ImageView) findViewById(R.id.imPhoto);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkPermissionForExternalStorage(PostActivity.this)) {
                    Helper.requestStoragePermission(PostActivity.this, READ_STORAGE_PERMISSION);
                } else {
                    Intent intent2 = new Intent(PostActivity.this, AlbumSelectActivity.class);
                    //set limit on number of images that can be selected
                    intent2.putExtra("limit", LIMIT);
                    // The request code 2000 is what onActivityResult matches to take the picked
                    // images.
                    startActivityForResult(intent2, 2000);
                }
            }
        });
        findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPosting();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            // Each image overwrites uri, so if several came back the last one listed would be both
            // previewed and posted.
            for (int i = 0; i < images.size(); i++) {
                uri = Uri.fromFile(new File(images.get(i).path));

                // Previews the pick at 400 by 400 pixels, center-cropped, with the accent color
                // shown while it loads.
                Glide.with(this)
                        .load(uri)
                        .placeholder(R.color.colorAccent)
                        .override(400, 400)
                        .crossFade()
                        .centerCrop()
                        .into(imageView);
            }
        }
    }

    private void startPosting() {
        // Nothing happens without a complete form and a picked image.
        if (!isComplete() || uri == null) {
            return;
        }
        mProgress.setMessage("Posting... ");
        mProgress.setCancelable(false);
        mProgress.show();

        // The file keeps its own name inside a folder named after the node; for example, picking
        // .../IMG_1.jpg for a meme uploads it to Meme/IMG_1.jpg.
        StorageReference filepath = mStorage.child(node()).child(uri.getLastPathSegment());
        filepath.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // push() makes the key on the device before anything is written, which lets the
                // key go into the record itself.
                DatabaseReference postRef = mDatabase.child(node()).push();
                Map<String, Object> post = new HashMap<>();
                // The counts are stored as numeric strings, the form Helper.increment parses and
                // writes back.
                post.put("views", "0");
                post.put("likes", "0");
                post.put("DownloadUrl", taskSnapshot.getDownloadUrl().toString());
                post.put("usermail", auth.getCurrentUser().getEmail());
                // A placeholder the database replaces with the server's time in milliseconds when
                // it writes the record.
                post.put("timestamp", ServerValue.TIMESTAMP);
                // The record's key is its own push key, so a card's key and firekey name the
                // same record.
                post.put("key", postRef.getKey());
                // Runs after the shared fields, so a subclass that puts a name already set
                // replaces that value.
                fill(post);
                // The write is not awaited; the screen closes right away and the database finishes
                // the write in the background.
                postRef.setValue(post);

                mProgress.dismiss();
                finish();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // For example, 512 of 2048 bytes gives 25.0, shown as "Uploaded 25%...".
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                mProgress.setMessage("Uploaded " + (int) progress + "%...");
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes the screen, returning to the one that opened it without posting.
        finish();
        return true;
    }
}
