/*
 * Binds a list of Meme posts to RecyclerView cards and ties each card to Firebase Realtime
 * Database for likes, view counts and shares. onCreateViewHolder sets the shared MyPhotoReport
 * reference and the signed-in user's uid, which onBindViewHolder and its click handlers then read,
 * so binding relies on a holder having been created first. Each bind fills the card's text and
 * images from the Meme and moves the card's two like listeners to the new post. It also wires
 * clicks that toggle a like, raise the stored views, or record a share and open the system share
 * sheet with the post's image, which a background task downloads. clearApplications and
 * addApplications change the caller's list in place and report the exact ranges to RecyclerView.
 */
package com.app.graph.ktube.models.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.graph.ktube.Helper;
import com.app.graph.ktube.R;
import com.app.graph.ktube.models.Meme;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoReportAdapter extends RecyclerView.Adapter<PhotoReportAdapter.CustomViewHolder> {
    /**
     * Held by reference, not copied, so clearApplications and addApplications change the caller's
     * list as well.
     */
    private List<Meme> feedItemList;
    private Context mContext;
    /**
     * Root database reference, created by the first view-count or share click and then reused by
     * every card.
     */
    private DatabaseReference mDatabase;
    /**
     * Set when a holder is created and again on each share click; mCurrentUserId stays null while
     * no user has been seen, and a later sign-out leaves the last uid in place.
     */
    private FirebaseAuth auth;
    private String mCurrentUserId;
    /**
     * MyPhotoReport node shared by all cards; it holds a post-key/uid branch and a uid/post-key
     * branch, and onCreateViewHolder sets it before any bind uses it.
     */
    private DatabaseReference mDatabaseLike;
    /**
     * One flag for the whole adapter, not one per card; the like click handler sets and clears it.
     */
    private boolean mLike = false;

    /**
     * The context is used later for Picasso loads, toasts and starting the share activity.
     */
    public PhotoReportAdapter(Context context , List<Meme> feedList) {
        this.feedItemList = feedList;
        this.mContext = context;
    }

    /**
     * Removes from the front once per original item, then reports a single range. For size 3,
     * index 0 is removed three times and notifyItemRangeRemoved(0, 3) runs; an empty list sends no
     * notification.
     */
    public void clearApplications() {
        int size = feedItemList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                feedItemList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * New items go after the current ones, so the inserted range starts at the old size: 5
     * existing items plus 2 new ones give notifyItemRangeInserted(5, 2).
     */
    public void addApplications(List<Meme> applications) {
        int start = feedItemList.size();
        feedItemList.addAll(applications);
        notifyItemRangeInserted(start, applications.size());
    }

    /**
     * Runs once per new card; RecyclerView creates a holder before binding it, so the fields set
     * here are ready for onBindViewHolder.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the row root's layout params from the XML are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_report_row, null);

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyPhotoReport");
        // keepSynced keeps this node cached and updated locally, so the like listeners get data
        // from the local copy as well.
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            mCurrentUserId = user.getUid();
        }

        return viewHolder;
    }

    /**
     * Runs for each card shown, new or recycled; i serves only the item lookup and the animation,
     * while click handlers read the live position from the view tags.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // Captured by the listeners below, which keep this post even after the card is rebound;
        // that is why the old listeners are removed further down.
        final Meme feedItem = feedItemList.get(i);

        // The key addresses the post inside MyPhotoReport; the PhotoReport paths use the Meme's
        // separate firekey.
        final String key = feedItem.getKey();

        //Render image using Picasso library
        if (customViewHolder.imageView != null) {
            Picasso.with(mContext).load(feedItem.getImage())
                    .into(customViewHolder.imageView);
        }
        if (customViewHolder.UserProfile != null) {
            Picasso.with(mContext).load(feedItem.getPhotoimage())
                    .into(customViewHolder.UserProfile);
        }

        if (customViewHolder.memeName != null) {
            customViewHolder.memeName.setText(feedItem.getTitle());
        }
        if (customViewHolder.Category != null) {
            // For category Fun this shows TopicFun, with no space.
            customViewHolder.Category.setText("Topic" + feedItem.getCategory());
        }
        if (customViewHolder.views != null) {
            customViewHolder.views.setText(feedItem.getViews() + " Views");
        }
        if (customViewHolder.textLikes != null) {
            // This stored vote text shows first and is replaced by the live count from
            // likesListener once its data arrives.
            customViewHolder.textLikes.setText(feedItem.getVotes() + " Likes");
        }
        if (customViewHolder.Date != null) {
            customViewHolder.Date.setText(feedItem.getDate());
        }
        if (customViewHolder.username != null) {
            // For username u1 this shows u1 :Posted.
            customViewHolder.username.setText(feedItem.getUsername()+" :Posted");
        }

        // A recycled card drops the listeners of the post it showed before, so they no longer
        // write that post's like state into this card.
        if (customViewHolder.likeListener != null) {
            mDatabaseLike.removeEventListener(customViewHolder.likeListener);
            // likesRef is set together with likeListener below, so it is non-null whenever this
            // branch runs.
            customViewHolder.likesRef.removeEventListener(customViewHolder.likesListener);
        }
        // Reads the whole "MyPhotoReport" node and shows the red thumb when the current user's
        // branch holds this post's key, and the grey one while no user is signed in. That is the
        // same uid/key entry the like toggle writes below.
        customViewHolder.likeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (mCurrentUserId != null && snapshot.child(mCurrentUserId).hasChild(key)) {
                    customViewHolder.like.setImageResource(R.drawable.ic_thumb_up_red_24dp);
                } else {
                    customViewHolder.like.setImageResource(R.drawable.ic_thumb_up_grey_24dp);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The children of MyPhotoReport/key are the uids of users who liked the post, so their
        // number is the like count.
        customViewHolder.likesRef = mDatabaseLike.child(key);
        customViewHolder.likesListener = customViewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // For example, 3 children give "3Likes", with no space before "Likes".
                customViewHolder.textLikes.setText(snapshot.getChildrenCount() + "Likes");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        customViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // With no user signed in there is no one to like the post as.
                if (mCurrentUserId == null) {
                    return;
                }
                // The listener added below reads MyPhotoReport once. The flag makes it act only
                // on a snapshot after a click; that pass resets it to false.
                mLike = true;
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mLike) {
                            // Presence is checked in the post-key/uid branch, while the icon reads
                            // the uid/post-key branch; both are written and removed together, so
                            // the two agree.
                            if (dataSnapshot.child(key).hasChild(mCurrentUserId)) {
                                // Unlike: both entries go, so the count listener sees one child
                                // fewer and the icon listener turns the thumb grey.
                                mDatabaseLike.child(key).child(mCurrentUserId).removeValue();
                                mDatabaseLike.child(mCurrentUserId).child(key).removeValue();
                                mLike = false;
                            } else {
                                // The holder comes from the tag set on the like icon during bind,
                                // so the position is the card's current one, not the position it
                                // was first bound at.
                                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                                int position = holder.getAdapterPosition();
                                Map<String, Object> postBrew = new HashMap<>();
                                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                                postBrew.put("Name", feedItemList.get(position).getTitle());
                                postBrew.put("views", feedItemList.get(position).getViews());
                                postBrew.put("likes", feedItemList.get(position).getVotes());
                                // usermail is null when auth has no user at click time.
                                postBrew.put("usermail", auth.getCurrentUser() == null ? null : auth.getCurrentUser().getEmail());
                                postBrew.put("username", feedItemList.get(position).getTimestamp());
                                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                                postBrew.put("Category", feedItemList.get(position).getCategory());
                                postBrew.put("date", feedItemList.get(position).getDate());
                                postBrew.put("username", feedItemList.get(position).getUsername());
                                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());


                                // Like: the post branch gets a marker value and the user branch a
                                // copy of the post's fields; ServerValue.TIMESTAMP is filled in
                                // with the server's time on write.
                                mDatabaseLike.child(key).child(mCurrentUserId).setValue("like");
                                mDatabaseLike.child(mCurrentUserId).child(key).setValue(postBrew);
                                mLike = false;
                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

        });

        /*
         *  Image click listener: increments the view count.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image's tag, set during bind, gives the holder, so the post counted is the
                // one the card shows now.
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                // Created on first use and kept for later clicks on any card.
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }

                // Views are stored as strings and raised by one from the stored value at
                // PhotoReport/firekey/views. For example, "41" becomes "42". The local list item
                // is not updated here.
                Helper.increment(mDatabase.child("PhotoReport").child(feedItemList.get(position).getFirekey()).child("views"));

            }

        };
        // Only the main image counts a view; the tags set on the other views let any handler
        // recover the holder from whichever view was clicked.
        customViewHolder.imageView.setOnClickListener(clickListener);
        customViewHolder.imageView.setTag(customViewHolder);
        customViewHolder.UserProfile.setTag(customViewHolder);
        customViewHolder.textLikes.setTag(customViewHolder);
        customViewHolder.share.setTag(customViewHolder);
        customViewHolder.txtShare.setTag(customViewHolder);
        customViewHolder.memeName.setTag(customViewHolder);
        customViewHolder.Category.setTag(customViewHolder);
        customViewHolder.Date.setTag(customViewHolder);
        customViewHolder.views.setTag(customViewHolder);
        customViewHolder.like.setTag(customViewHolder);
        customViewHolder.textLike.setTag(customViewHolder);

        customViewHolder.textLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As with the image, the position is read at click time from the tagged holder.
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }

                // The share button raises the stored vote count, a string under
                // PhotoReport/firekey/likes, by one. For example, "7" becomes "8".

                Query queryRef = mDatabase.child("Meme").child(feedItemList.get(position).getFirekey());

                queryRef.keepSynced(true);

                queryRef.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChild) {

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


                Helper.increment(mDatabase.child("PhotoReport").child(feedItemList.get(position).getFirekey()).child("likes"));

                // The current user is looked up again here. With no user signed in, the share
                // record has no usermail.
                auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();

                // Refreshes the shared uid that the like handlers of every card read; with no
                // user, the earlier uid stays.
                if (user != null) {
                    mCurrentUserId = user.getUid();
                }


                Map<String, Object> postBrew = new HashMap<>();

                // The server fills in the write time; views, likes and the rest come from the
                // local Meme as last loaded, so the likes raised just above are not reflected in
                // this record.
                postBrew.put("timestamp", ServerValue.TIMESTAMP);

                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                postBrew.put("usermail", user == null ? null : user.getEmail());
                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                postBrew.put("Category", feedItemList.get(position).getCategory());
                postBrew.put("date", feedItemList.get(position).getDate());
                postBrew.put("username", feedItemList.get(position).getUsername());
                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());

                // push() adds a new uniquely keyed child, so each share makes its own record
                // instead of overwriting an earlier one.
                mDatabase.child("SharedPhotoReport").push().setValue(postBrew);

                // Downloads the image off the main thread, then shares it
                class myTask extends AsyncTask<Void, Void, Bitmap> {


                    @Override
                    protected  Bitmap doInBackground(Void... params) {
                        URL url = null;
                        InputStream input = null;
                        Bitmap myBitmap = null;
                        try {
                            // A malformed URL throws MalformedURLException, which is an
                            // IOException, so it also ends with a null bitmap.
                            url = new URL(feedItem.getImage());
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            input = connection.getInputStream();
                            // decodeStream returns null when the bytes are not an image it can
                            // decode.
                            myBitmap = BitmapFactory.decodeStream(input);
                        } catch (IOException e) {

                        }
                        return myBitmap;
                    }

                    // Builds the share intent once the download ends. If the image can't be
                    // fetched, the result is null and only the text is shared.
                    @Override
                    protected void onPostExecute(Bitmap returned_bitmap) {
                        Intent share = new Intent(Intent.ACTION_SEND);

                        // For title Cat, category Fun and user u1 the text starts with Cat, then
                        // Category:Fun and PostedBy:u1 on their own lines, followed by a fixed
                        // promotion paragraph.
                        share.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\nCategory:" + feedItem.getCategory() + "\nPostedBy:" + feedItem.getUsername() + "\n\nSee and share more trending memes in your country and various topics by downloading memeshare app\nhttps://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");
                        Helper.attachImage(mContext, share, returned_bitmap);
                        // Needed because mContext may not be an Activity, and starting an activity
                        // from a non-Activity context requires a new task.
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(share);
                    }

                }
                // doInBackground runs on a worker thread and onPostExecute on the main thread, so
                // the intent is built only after the download ends or fails.
                new myTask().execute();

            }
        });


        customViewHolder.txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the share icon, except that the stored likes count under
                // PhotoReport is not raised here.
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }

                Integer.parseInt(feedItemList.get(position).getVotes());

                Query queryRef = mDatabase.child("PhotoReport").child(feedItemList.get(position).getFirekey());

                queryRef.keepSynced(true);

                queryRef.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChild) {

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

                auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();

                if (user != null) {
                    mCurrentUserId = user.getUid();
                }


                Map<String, Object> postBrew = new HashMap<>();

                postBrew.put("timestamp", ServerValue.TIMESTAMP);

                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                postBrew.put("usermail", user == null ? null : user.getEmail());
                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                postBrew.put("Category", feedItemList.get(position).getCategory());
                postBrew.put("date", feedItemList.get(position).getDate());
                postBrew.put("username", feedItemList.get(position).getUsername());
                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());

                // Adds its own SharedPhotoReport record with the same fields as the share icon's
                // record.
                mDatabase.child("SharedPhotoReport").push().setValue(postBrew);

                // Downloads the image off the main thread, then shares it
                class myTask extends AsyncTask<Void, Void, Bitmap> {


                    @Override
                    protected  Bitmap doInBackground(Void... params) {
                        URL url = null;
                        InputStream input = null;
                        Bitmap myBitmap = null;
                        try {
                            url = new URL(feedItem.getImage());
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            input = connection.getInputStream();
                            myBitmap = BitmapFactory.decodeStream(input);
                        } catch (IOException e) {

                        }
                        return myBitmap;
                    }

                    // Same as the share button: only the text is shared when the image can't be
                    // fetched.
                    @Override
                    protected void onPostExecute(Bitmap returned_bitmap) {
                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\nCategory:" + feedItem.getCategory() + "\nPostedBy:" + feedItem.getUsername() + "\n\nSee and share more trending memes in your country and various topics by downloading memeshare app\nhttps://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");
                        Helper.attachImage(mContext, share, returned_bitmap);
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(share);
                    }

                }
                new myTask().execute();

            }
        });

        customViewHolder.cardView.setTag(customViewHolder);

        // Runs on every bind, so recycled cards fade in again when scrolled back into view.
        setAnimation(customViewHolder, i);
    }

    private void setAnimation(CustomViewHolder viewToAnimate, int position) {

        // For position 4, lastPosition is 3 and the check passes, so the card gets the fade_in
        // animation.
        int lastPosition = position - 1;

        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            viewToAnimate.cardView.setAnimation(animation);

        }


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty and gives 0 items.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up each child view once per holder, so later binds reuse these references instead of
     * searching the layout again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView UserProfile;
        private TextView username;
        protected ImageView imageView;
        protected TextView memeName;
        protected TextView Category;
        protected TextView Date;
        protected TextView views;
        protected TextView textLikes;
        public ImageView like;
        protected CardView cardView;
        protected TextView textLike;

        protected TextView txtShare;
        protected ImageView share;
        // The listeners that keep this card's like icon and like count in step, and the location
        // of the count, for the post the card shows now.
        ValueEventListener likeListener, likesListener;
        DatabaseReference likesRef;

        public CustomViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            UserProfile = (CircleImageView) v.findViewById(R.id.UserProfile);
            username = (TextView) v.findViewById(R.id.username);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            memeName = (TextView) v.findViewById(R.id.meme_name);
            Category = (TextView) v.findViewById(R.id.Category);
            Date = (TextView) v.findViewById(R.id.Date);
            views = (TextView) v.findViewById(R.id.views);
            like = (ImageView) v.findViewById(R.id.like);
            textLike = (TextView) v.findViewById(R.id.text_like);
            textLikes = (TextView) v.findViewById(R.id.text_likes);
            share = (ImageView) v.findViewById(R.id.share);
            txtShare = (TextView) v.findViewById(R.id.txt_share);

        }
    }
}
