/*
 * Shows a list of Meme items as cards in a RecyclerView and turns taps on them into database
 * writes and outgoing intents. Binding fills each card's image (loaded by Picasso), title, topic,
 * view count and date, and stores the holder as the tag of its child views so click handlers can
 * find the current adapter position. Tapping the image bumps the meme's view counter and opens
 * MainActivity with the meme's key. Tapping the share icon or the share text pushes a copy of the
 * meme into SharedMemes, downloads the image on a background thread and then opens a send intent;
 * only the icon also bumps the likes counter. The database reference is created by whichever
 * handler runs first and reused after that.
 */
package com.app.graph.ktube.models.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.graph.ktube.Helper;
import com.app.graph.ktube.MainActivity;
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
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikedMemes extends RecyclerView.Adapter<LikedMemes.CustomViewHolder> {
    /**
     * Backing list, kept as given rather than copied; list order is display order, and a null list
     * makes the adapter report zero items.
     */
    private List<Meme> feedItemList;
    private Context mContext;
    /**
     * Root database reference, left null until the first click in any handler; every handler
     * checks for null before using it, so binding itself never touches the database.
     */
    private DatabaseReference mDatabase;
    String name;
    private FirebaseAuth auth;
    private String mCurrentUserId;

    /**
     * The context is used for Picasso loads, toasts and starting activities; every intent started
     * here carries FLAG_ACTIVITY_NEW_TASK, so a non-Activity context works as well.
     */
    public LikedMemes(Context context,List<Meme> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liked_memes, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // The item is read by the bind index and captured as final; the share tasks build their
        // text and image from this captured item, while the database writes read the list again at
        // the position found when the click happens.
        final Meme feedItem = feedItemList.get(i);


        if (customViewHolder.imageView != null) {

            // Picasso loads and caches asynchronously and, when a recycled holder is bound again,
            // cancels the earlier load into the same ImageView, so an old image does not land on
            // the new row.
            Picasso.with(mContext).load(feedItem.getImage())
                    .into(customViewHolder.imageView);
        }
        if (customViewHolder.memeName != null) {
            customViewHolder.memeName.setText(feedItem.getTitle());
        }
        name = feedItem.getTitle();
        if (customViewHolder.Category != null) {
            // The category is appended with no separator, so "Sports" is displayed as
            // "TopicSports".
            customViewHolder.Category.setText("Topic" + feedItem.getCategory());
        }
        if (customViewHolder.views != null) {
            // The count is followed by a label, so 120 is displayed as "120 Views".
            customViewHolder.views.setText(feedItem.getViews() + " Views");
        }
        if (customViewHolder.Date != null) {
            customViewHolder.Date.setText(feedItem.getDate());
        }


        // A new listener is built on every bind, but it takes nothing from i, so it stays correct
        // after the holder is recycled for another row.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder comes from the tag set further down in bind, and the position is read
                // at click time because a recycled holder can stand for a different row than when
                // it was bound.
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                Intent intent = new Intent(mContext, MainActivity.class);
                // Android throws when an activity is started from a context that is not an
                // Activity unless this flag is set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // The views count is stored as a string and raised by one from the stored value, so
                // two clients tapping at once both count. Example: "41" is written back as "42".
                Helper.increment(mDatabase.child("Meme").child(feedItemList.get(position).getFirekey()).child("views"));
                // MainActivity receives the meme's key under the "firekey" extra.
                intent.putExtra("firekey", feedItemList.get(position).getFirekey().toString());
                Log.e("FKey", intent.toString());
                mContext.startActivity(intent);
            }
        };
        // Of the tagged views, only the image, the share icon and the share text get listeners;
        // each resolves its holder through getTag in the same way.
        customViewHolder.imageView.setOnClickListener(clickListener);
        customViewHolder.imageView.setTag(customViewHolder);
        customViewHolder.memeName.setTag(customViewHolder);
        customViewHolder.Category.setTag(customViewHolder);
        customViewHolder.Date.setTag(customViewHolder);
        customViewHolder.views.setTag(customViewHolder);
        customViewHolder.share.setTag(customViewHolder);
        customViewHolder.txtShare.setTag(customViewHolder);


        // Share icon: bumps likes, records the share under SharedMemes and then sends the title
        // and category with the downloaded image.
        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();

                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // The stored "likes" counter is raised by one below, the same way views are handled
                // on image tap.
                Query queryReftwo = mDatabase.child("Meme").child(feedItemList.get(position).getFirekey());
                queryReftwo.keepSynced(true);
                queryReftwo.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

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


                Helper.increment(mDatabase.child("Meme").child(feedItemList.get(position).getFirekey()).child("likes"));
                auth = FirebaseAuth.getInstance();
                // A signed-out user gives a null currentUser; the share is still recorded, just
                // with no email.
                FirebaseUser currentUser = auth.getCurrentUser();

                if (currentUser != null) {
                    mCurrentUserId = currentUser.getUid();


                }
                //pushing sharedmeme in sharedmemes
                final Map<String, Object> postBrew = new HashMap<>();
                // ServerValue.TIMESTAMP is a marker that the Firebase server replaces with its own
                // time in milliseconds when the write lands, so the device clock does not affect
                // the stored value.
                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                // Firebase treats a null value in a written map as no data, so a share made while
                // signed out simply has no usermail child.
                postBrew.put("usermail", currentUser != null ? currentUser.getEmail() : null);
                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                postBrew.put("Category", feedItemList.get(position).getCategory());
                postBrew.put("username", feedItemList.get(position).getUsername());
                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());
                postBrew.put("date", feedItemList.get(position).getDate());
                // push() creates a new unique, time-ordered key, so every tap adds a separate
                // record, even for the same meme and user; the write is made before the download
                // starts, so the record exists whether or not the user finishes sharing.
                mDatabase.child("SharedMemes").push().setValue(postBrew);

                    // Downloads the meme image off the main thread, then shares it
                    class myTask extends AsyncTask<Void, Void, Bitmap> {


                        /**
                         * Runs on a worker thread because Android throws on network access from
                         * the main thread. Any IOException, including a malformed URL, is
                         * swallowed and leaves null, and decodeStream also returns null for data
                         * it cannot decode, so onPostExecute has to accept a null bitmap.
                         */
                        protected Bitmap doInBackground(Void... unused) {

                            Bitmap myBitmap = null;

                            try {

                                URL url = new URL(feedItem.getImage());
                                HttpURLConnection connection = (HttpURLConnection) url
                                        .openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream input = connection.getInputStream();
                                myBitmap = BitmapFactory.decodeStream(input);

                            } catch (IOException e1) {

                            }
                            return myBitmap;
                        }

                        // Builds the share intent once the download ends. Without an image, only
                        // the text is shared.
                        protected void onPostExecute(Bitmap returned_bitmap) {
                            // Runs back on the main thread, where starting an activity is allowed;
                            // the text puts title, category and the item's timestamp on separate
                            // lines before the promotional line.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\nCategory:" + feedItem.getCategory() + "\nPostedBy:" + feedItem.getTimestamp() + "\n\nSee and share more trending memes topics by downloading K-Tube app\n" + "https://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");
                            Helper.attachImage(mContext, intent, returned_bitmap);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                    // A new task is made for each tap; AsyncTask.execute runs tasks one at a time
                    // on a shared serial executor, so quick repeated taps download and share in
                    // turn.
                    new myTask().execute();


            }
        });
        // Share text: the same steps as the share icon, except that the likes counter is left
        // unchanged and the promotional line in the shared text differs slightly.
        customViewHolder.txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                // Resolved at click time from the tag, as in the other handlers.
                int position = holder.getAdapterPosition();

                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                Integer.parseInt(feedItemList.get(position).getVotes());
                Query queryReftwo = mDatabase.child("Meme").child(feedItemList.get(position).getFirekey());
                queryReftwo.keepSynced(true);
                queryReftwo.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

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
                FirebaseUser currentUser = auth.getCurrentUser();

                if (currentUser != null) {
                    mCurrentUserId = currentUser.getUid();


                }
                //pushing sharedmeme in sharedmemes
                final Map<String, Object> postBrew = new HashMap<>();
                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                postBrew.put("usermail", currentUser != null ? currentUser.getEmail() : null);
                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                postBrew.put("Category", feedItemList.get(position).getCategory());
                postBrew.put("date", feedItemList.get(position).getDate());
                postBrew.put("username", feedItemList.get(position).getUsername());
                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());


                // The record has the same keys as the icon handler's, so shares from either
                // control look alike under SharedMemes.
                mDatabase.child("SharedMemes").push().setValue(postBrew);

                    // Downloads the meme image off the main thread, then shares it
                    class myTask extends AsyncTask<Void, Void, Bitmap> {


                        /**
                         * Same download as the icon's task: null on any IOException or on data
                         * that cannot be decoded.
                         */
                        protected Bitmap doInBackground(Void... unused) {

                            Bitmap myBitmap = null;

                            try {

                                URL url = new URL(feedItem.getImage());
                                HttpURLConnection connection = (HttpURLConnection) url
                                        .openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream input = connection.getInputStream();
                                myBitmap = BitmapFactory.decodeStream(input);

                            } catch (IOException e1) {

                            }
                            return myBitmap;
                        }

                        // Builds the share intent once the download ends. Without an image, only
                        // the text is shared.
                        protected void onPostExecute(Bitmap returned_bitmap) {
                            // Built on the main thread after the download, with the same line
                            // layout as the icon's share text.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\nCategory:" + feedItem.getCategory() + "\nPostedBy:" + feedItem.getTimestamp() + "\n\nSee and share more trending memes in your country and various topics by downloading K-Tube app\n" + "https://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");
                            Helper.attachImage(mContext, intent, returned_bitmap);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                    new myTask().execute();


            }
        });


        customViewHolder.cardView.setTag(customViewHolder);


    }

    @Override
    public int getItemCount() {
        // Guards against a null list by reporting 0 instead of throwing, so the RecyclerView shows
        // nothing.
        return (null != feedItemList ? feedItemList.size() : 0);

    }

    /**
     * Caches the card's child views once per inflated layout, so binding does not search the view
     * tree again; a view missing from the layout leaves its field null, which bind checks before
     * setting text.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageView;
        protected EmojiTextView memeName;
        protected TextView Category;
        protected TextView Date;
        protected TextView views;
        protected CardView cardView;
        protected ImageView share;
        protected TextView txtShare;


        public CustomViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.memeName = (EmojiTextView) view.findViewById(R.id.meme_name);
            this.Category = (TextView) view.findViewById(R.id.Category);
            this.Date = (TextView) view.findViewById(R.id.Date);
            this.views = (TextView) view.findViewById(R.id.views);
            this.share = (ImageView) view.findViewById(R.id.share);
            this.txtShare = (TextView) view.findViewById(R.id.txt_share);

        }

    }
}
