/*
 * Shows a list of memes as cards in a RecyclerView and links each card to the Firebase Realtime
 * Database. Binding fills a card's text and images from a Meme, then attaches listeners on the
 * "MyMemes" node that keep the card's heart icon and like count live. Taps on the heart toggle a
 * like on both sides of "MyMemes". Taps on the image raise the meme's view count under "Meme".
 * Taps on share add a record to "SharedMemes" and start a send intent. onCreateViewHolder sets the
 * "MyMemes" reference and the signed-in user id that binding and the click handlers read, so each
 * bind relies on a holder having been created first.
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
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter position i is index i of feedItemList. The list is kept by reference, so
 * clearApplications and addApplications change the caller's own list.
 */
public class MemeAdapter extends RecyclerView.Adapter<MemeAdapter.CustomViewHolder> {
    private List<Meme> feedItemList;
    private Context mContext;

    /**
     * mDatabaseLike points at "MyMemes" and is set each time a holder is created. mDatabase is the
     * database root and is created on the first image or share tap.
     */
    private DatabaseReference mDatabaseLike, mDatabase;
    /**
     * One flag shared by the whole adapter rather than one per card. It is set on a heart tap and
     * checked inside that tap's single read.
     */
    private boolean mLike = false;
    /**
     * Stays null while no user is signed in. It is refreshed when a holder is created and on each
     * share tap, and the heart handler returns early while it is null.
     */
    private String mCurrentUserId;
    private FirebaseAuth auth;

    public MemeAdapter(Context context, List<Meme> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

    }

    /**
     * Removing index 0 size times leaves the list empty, then one range notice covers every row.
     * For example, 3 items give three removals and notifyItemRangeRemoved(0, 3). An empty list
     * sends no notice.
     */
    public void clearApplications() {
        int size = this.feedItemList.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                feedItemList.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * New items go after the current end. For example, 5 existing items plus 2 new ones notify an
     * insert at position 5 with count 2.
     */
    public void addApplications(List<Meme> applications) {
        int start = feedItemList.size();
        feedItemList.addAll(applications);
        this.notifyItemRangeInserted(start, applications.size());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.meme_card, null);
        final CustomViewHolder viewHolder = new CustomViewHolder(view);

        // keepSynced keeps a local copy of "MyMemes" up to date, so the live listeners and the
        // single read on a heart tap can be answered from it.
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyMemes");
        mDatabaseLike.keepSynced(true);

        auth = FirebaseAuth.getInstance();

        // The user is read again for each new holder, so a sign-in that happens later is seen by
        // cards created after it.
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            mCurrentUserId = user.getUid();
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // i is the position being bound, and feedItem is captured by the share task below.
        Meme feedItem = feedItemList.get(i);


        //Setting the text data from list to our views
        if (customViewHolder.imageView != null) {
            // Picasso loads the image asynchronously and places it in the view when it arrives.
            Picasso.with(mContext).load(feedItem.getImage()).into(customViewHolder.imageView);
        }

        if (customViewHolder.UserProfile != null) {
            Picasso.with(mContext).load(feedItem.getPhotoimage()).into(customViewHolder.UserProfile);
        }
        if (customViewHolder.memeName != null) {
            customViewHolder.memeName.setText(feedItem.getTitle());
        }

        if (customViewHolder.Category != null) {
            // The prefix and the category are joined with no space. For example, category "Sports"
            // shows "TopicSports".
            customViewHolder.Category.setText("Topic" + feedItem.getCategory());
        }
        if (customViewHolder.textLikes != null) {
            // This first text comes from the stored votes. The count listener below replaces it
            // once it fires.
            customViewHolder.textLikes.setText(feedItem.getVotes() + " Likes");
        }
        if (customViewHolder.Date != null) {
            customViewHolder.Date.setText(feedItem.getDate());
        }
        if (customViewHolder.username != null) {
            customViewHolder.username.setText(feedItem.getUsername() + ":Posted");
        }
        // key names this meme's child under "MyMemes". The listeners and the heart handler capture
        // it.
        final String key = feedItem.getKey();
        // A recycled card drops the listeners of the meme it showed before, so they no longer
        // write that meme's like state into this card.
        if (customViewHolder.likeListener != null) {
            // Both listeners are always attached together, so a non-null likeListener means there
            // are two listeners to detach. It is null only on a holder's first bind.
            mDatabaseLike.removeEventListener(customViewHolder.likeListener);
            customViewHolder.likesRef.removeEventListener(customViewHolder.likesListener);
        }
        // "MyMemes" stores likes both ways: under a meme key there is one child per liking user
        // id, and under a user id there is one child per liked meme key. This reads the user side
        // to choose the filled or outlined heart, outlined while no user is signed in.
        customViewHolder.likeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (mCurrentUserId != null && dataSnapshot.child(mCurrentUserId).hasChild(key)) {
                    customViewHolder.like.setImageResource(R.drawable.ic_favorite_black_24dp);
                } else {
                    customViewHolder.like.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // likesRef is stored so the next rebind detaches the count listener from the same node it
        // was added to.
        customViewHolder.likesRef = mDatabaseLike.child(key);
        customViewHolder.likesListener = customViewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The count is the number of user ids under the meme key. For example, 3 children
                // show "3Likes".
                customViewHolder.textLikes.setText(dataSnapshot.getChildrenCount() + "Likes");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        customViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no user signed in there is no one to like the meme as.
                if (mCurrentUserId == null) {
                    return;
                }
                // The holder comes back through the tag set further down. Its current adapter
                // position is used rather than the bind-time i, so a row that has moved since
                // binding still resolves to its meme.
                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // mLike lets the listener below act only once per click. It is cleared after the
                // write, and the listener reads "MyMemes" once.
                mLike = true;

                // One read of all of "MyMemes". The meme side decides the toggle: an existing user
                // child means unlike, otherwise like.
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mLike) {
                            // The like is already there, so both mirrored entries are deleted and
                            // the heart listener switches to the outlined icon.
                            if (dataSnapshot.child(key).hasChild(mCurrentUserId)) {
                                mDatabaseLike.child(key).child(mCurrentUserId).removeValue();
                                mDatabaseLike.child(mCurrentUserId).child(key).removeValue();

                                mLike = false;
                            } else {
                                // The user-side entry holds a copy of the meme's fields, with a
                                // timestamp the server fills in. The meme-side entry is just the
                                // string "like", which the count listener counts.
                                Map<String, Object> postBrew = new HashMap<>();
                                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                                postBrew.put("Name", feedItemList.get(position).getTitle());
                                postBrew.put("views", feedItemList.get(position).getViews());
                                postBrew.put("likes", feedItemList.get(position).getVotes());
                                postBrew.put("usermail", auth.getCurrentUser() == null ? null : auth.getCurrentUser().getEmail());
                                postBrew.put("username", feedItemList.get(position).getTimestamp());
                                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                                postBrew.put("Category", feedItemList.get(position).getCategory());
                                postBrew.put("date", feedItemList.get(position).getDate());
                                postBrew.put("username", feedItemList.get(position).getUsername());
                                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());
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

        // One listener instance, attached only to the meme image.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                // The position comes from the holder at tap time and indexes feedItemList to find
                // the meme's Firebase key.
                int potition = holder.getAdapterPosition();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }

                // Views are stored as a string and raised by one from the stored value. For
                // example, "41" becomes "42".
                Helper.increment(mDatabase.child("Meme").child(feedItemList.get(potition).getFirekey()).child("views"));


            }
        };

        // The image's tag must hold the holder, because the click handler reads it back to find
        // the position.
        customViewHolder.imageView.setOnClickListener(clickListener);
        customViewHolder.imageView.setTag(customViewHolder);

        // Every view of the card gets the holder as its tag. The heart and share handlers depend
        // on this for like and share.
        customViewHolder.UserProfile.setTag(customViewHolder);
        customViewHolder.textLikes.setTag(customViewHolder);
        customViewHolder.share.setTag(customViewHolder);
        customViewHolder.txtShare.setTag(customViewHolder);
        customViewHolder.memeName.setTag(customViewHolder);
        customViewHolder.Category.setTag(customViewHolder);
        customViewHolder.Date.setTag(customViewHolder);

        customViewHolder.like.setTag(customViewHolder);
        customViewHolder.textLike.setTag(customViewHolder);

        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int potition = holder.getAdapterPosition();


                // The toast shows before any write is made or confirmed.
                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();

                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                Integer.parseInt(feedItemList.get(potition).getVotes());
                Query queryReftwo = mDatabase.child("Meme").child(feedItemList.get(potition).getFirekey());
                queryReftwo.keepSynced(true);
                queryReftwo.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {


                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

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
                // The share record has the same fields as the user-side like record, taken from
                // the meme at the tapped position.
                Map<String, Object> postBrew = new HashMap<>();
                postBrew.put("timestamp", ServerValue.TIMESTAMP);

                postBrew.put("Name", feedItemList.get(potition).getTitle());
                postBrew.put("views", feedItemList.get(potition).getViews());
                postBrew.put("likes", feedItemList.get(potition).getVotes());
                postBrew.put("usermail", user == null ? null : user.getEmail());
                postBrew.put("DownloadUrl", feedItemList.get(potition).getImage());
                postBrew.put("Category", feedItemList.get(potition).getCategory());
                postBrew.put("date", feedItemList.get(potition).getDate());
                postBrew.put("username", feedItemList.get(potition).getUsername());
                postBrew.put("profileUrl", feedItemList.get(potition).getPhotoimage());
                // push() creates a new unique child key, so each tap adds a separate record
                // instead of replacing one.
                mDatabase.child("SharedMemes").push().setValue(postBrew);
                // A new task is made on each tap, because an AsyncTask instance can be executed
                // only once.
                new myTask().execute();


            }

            // This downloads the meme image off the main thread, then shares it. It reads feedItem
            // from the enclosing bind call.
            class myTask extends AsyncTask<Void, Void, Bitmap> {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    URL url;
                    Bitmap myBitmap = null;
                    try {
                        // The URL comes from the meme captured at bind time, not from the tapped
                        // position.
                        url = new URL(feedItem.getImage());
                        HttpURLConnection connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();

                        // decodeStream returns null when the bytes cannot be decoded into a
                        // bitmap.
                        myBitmap = BitmapFactory.decodeStream(input);
                    } catch (IOException e) {

                    }
                    // Null here, whether from an IOException or a failed decode, is passed on to
                    // onPostExecute.
                    return myBitmap;
                }

                // Builds the share intent once the download ends. If it failed, the result is null
                // and only the text is shared.
                protected void onPostExecute(Bitmap returned_bitmap) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\n" + "Category:" + feedItem.getCategory() + "\n" + "PostedBy:" + feedItem.getUsername() + "\n" + "\n" + "See and share more trending news topics by downloading K-Tube app" + "\n" + "https://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");
                    Helper.attachImage(mContext, intent, returned_bitmap);
                    // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
        customViewHolder.cardView.setTag(customViewHolder);
        setAnimation(customViewHolder, i);

    }

    /**
     * Loads R.anim.fade_in and sets it on the card. lastPosition starts at -1 and positions start
     * at 0, so every bind takes this path.
     */
    private void setAnimation(CustomViewHolder viewToAnimate, int position) {
        int lastPosition = -1;
        if (position > lastPosition) {
            Animation fade = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            viewToAnimate.cardView.setAnimation(fade);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (null != feedItemList ? feedItemList.size() : 0);
    }


    /**
     * The view holder is an inner class, so it can reach the adapter's fields. Besides the card's
     * views, it keeps the Firebase listeners attached for the meme it currently shows.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView UserProfile;
        private TextView username;
        protected TextView textLikes, Category, Date, txtShare, textLike;
        protected ImageView imageView, share;
        public ImageView like;
        protected EmojiTextView memeName;
        protected CardView cardView;
        // The listeners that keep this card's like icon and like count in step, and the location
        // of the count, for the meme the card shows now.
        ValueEventListener likeListener, likesListener;
        DatabaseReference likesRef;

        /**
         * Each child view is looked up by id once when the holder is made, so rebinding a recycled
         * card reuses these references.
         */
        public CustomViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            UserProfile = (CircleImageView) v.findViewById(R.id.UserProfile);
            username = (TextView) v.findViewById(R.id.username);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            memeName = (EmojiTextView) v.findViewById(R.id.meme_name);
            Category = (TextView) v.findViewById(R.id.Category);
            Date = (TextView) v.findViewById(R.id.Date);
            like = (ImageView) v.findViewById(R.id.like);
            textLike = (TextView) v.findViewById(R.id.text_like);
            textLikes = (TextView) v.findViewById(R.id.text_likes);
            share = (ImageView) v.findViewById(R.id.share);
            txtShare = (TextView) v.findViewById(R.id.txt_share);

        }
    }
}
