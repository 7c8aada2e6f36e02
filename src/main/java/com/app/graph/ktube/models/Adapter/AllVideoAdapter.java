/*
 * Shows a list of video posts as cards and lets the user like them, share them or count a view,
 * all through Firebase Realtime Database. onCreateViewHolder builds each card and sets the like
 * node, the auth instance and the signed-in user id; every later bind and click uses those adapter
 * fields. onBindViewHolder fills the card from the item at its position, attaches two live
 * listeners for the like state, and sets the click handlers. A like is stored as two records, one
 * under the post's key and one under the user's id, which the heart icon and the counter read
 * back. Shares store a copy of the post in a shared list and open the system share sheet, and a
 * tap on the player raises the view count stored under Video/<firekey>.
 */
package com.app.graph.ktube.models.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.app.graph.ktube.AllVideoModel;
import com.app.graph.ktube.Helper;
import com.app.graph.ktube.R;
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
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllVideoAdapter extends RecyclerView.Adapter<AllVideoAdapter.CustomViewHolder>
        implements BetterVideoCallback {

    /**
     * Used for image loading, loading the animation and starting the share activity, so it must
     * stay valid while cards are bound.
     */
    private Context mContext;
    /**
     * The constructor stores the caller's list itself, not a copy, so clearApplications and
     * addApplications change the caller's list too.
     */
    private List<AllVideoModel> feedItemList;
    /**
     * One flag for the whole adapter, not one per card, set by any like tap and read by that tap's
     * one-time read.
     */
    private boolean mLike = false;
    private FirebaseAuth auth;
    /**
     * The MyVideoMemes node, reassigned by each onCreateViewHolder; binds and like taps need it
     * set before they run.
     */
    private DatabaseReference mDatabaseLike;
    /**
     * The database root, created on the first click that needs it and then reused by all click
     * handlers.
     */
    private DatabaseReference mDatabase;
    /**
     * Stays null while no user is signed in, which makes like taps do nothing and keeps every
     * heart outlined.
     */
    private String mCurrentUserId;
    // using constructor set the value

    public AllVideoAdapter(Context context, List<AllVideoModel> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }


    /**
     * Removing index 0 as many times as the list had items empties it. A single range notice then
     * tells the view about all the rows at once, e.g. 4 items gives notifyItemRangeRemoved(0, 4).
     * An empty list sends no notice.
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
     * New items go after the existing ones, so the inserted range starts at the old size, e.g. 10
     * items plus 5 new ones are announced as positions 10 to 14.
     */
    public void addApplications(List<AllVideoModel> applications) {
        int start = feedItemList.size();
        feedItemList.addAll(applications);
        notifyItemRangeInserted(start, applications.size());
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      /* Inflating our custom layout */
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_row, null);
       /* Creating our custom viewholder to store the reference
        *  of all the views over the layout.
        *  */
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        // Runs for every new holder, so the fields below are set again each time. keepSynced keeps
        // the local copy of MyVideoMemes up to date for the listeners attached in
        // onBindViewHolder.
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyVideoMemes");
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();
        FirebaseUser mUser = auth.getCurrentUser();
        // The user id is read when a holder is created. A user who signs in later is only picked
        // up by the next created holder or by a share tap.
        if (mUser != null) {
            mCurrentUserId = mUser.getUid();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // here we follow the position,
        // our object is  based on positions. Every position has one value

        final AllVideoModel feedItem = feedItemList.get(i);
        final String key = feedItem.getKey();
        // A null or empty URL turns off the player controls. An empty URL still reaches setSource
        // below, while a null one skips it.
        if (feedItem.getVideoUrl() == null || feedItem.getVideoUrl().toString().isEmpty()) {
            customViewHolder.videoView.disableControls();
        }
        if (feedItem.getVideoUrl() != null) {
            customViewHolder.videoView.setSource(Uri.parse(feedItem.getVideoUrl()));
        }
        // Each bind leaves the player paused, so a card that is bound or recycled does not start
        // playing by itself.
        customViewHolder.videoView.pause();
        if (customViewHolder.UserProfile != null) {

            Picasso.with(mContext).load(feedItem.getPhotoimage()).into(customViewHolder.UserProfile);
        }

        if (customViewHolder.memeName != null) {
            customViewHolder.memeName.setText(feedItem.getTitle());
        }
        if (customViewHolder.Category != null) {
            // No separator is added, so the category "Funny" shows as "TopicFunny".
            customViewHolder.Category.setText("Topic" + feedItem.getCategory());
        }
        if (customViewHolder.views != null) {
            customViewHolder.views.setText(feedItem.getViews() + " Views");
        }
        if (customViewHolder.textLikes != null) {
            // This stored vote count is shown only until the live counter below delivers its first
            // value and replaces the text.
            customViewHolder.textLikes.setText(feedItem.getVotes() + " Likes");
        }

        if (customViewHolder.Date != null) {
            customViewHolder.Date.setText(feedItem.getDate());
        }

        if (customViewHolder.username != null) {
            customViewHolder.username.setText(feedItem.getUsername() + " :Posted");
        }


        // A recycled card drops the listeners of the video it showed before, so they no longer
        // write that video's like state into this card.
        if (customViewHolder.likeListener != null) {
            mDatabaseLike.removeEventListener(customViewHolder.likeListener);
            customViewHolder.likesRef.removeEventListener(customViewHolder.likesListener);
        }
        // The listener watches the whole MyVideoMemes node, so a like on any post triggers it for
        // every bound card. It is stored in the holder so the next bind can remove it.
        customViewHolder.likeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The heart icon reads the per-user side (MyVideoMemes/<uid>/<key>), while the
                // counter below reads the per-post side, so both depend on the paired writes in
                // the like handler. While no user is signed in the heart stays outlined.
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
        // The children of MyVideoMemes/<key> are the ids of the users who liked this post, so
        // counting them gives the like total.
        customViewHolder.likesRef = mDatabaseLike.child(key);
        customViewHolder.likesListener = customViewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Three users under the key show as "3Like(s)". The text has no leading space and
                // differs from the " Likes" text set at bind time.
                customViewHolder.textLikes.setText(dataSnapshot.getChildrenCount() + "Like(s)");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        customViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no user signed in there is no one to like the video as.
                if (mCurrentUserId == null) {
                    // The flag and the database read below are never reached without a user id.
                    return;
                }

                mLike = true;

                // A one-time read of the full like node, used to decide between removing the like
                // and adding it.
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // This listener reads MyVideoMemes once. mLike is raised only by a tap and
                        // lowered after one toggle.
                        if (mLike) {

                            // Whether the post is liked is decided from the post side
                            // (<key>/<uid>). Both sides are then removed together so the heart and
                            // the counter agree.
                            if (dataSnapshot.child(key).hasChild(mCurrentUserId)) {
                                mDatabaseLike.child(key).child(mCurrentUserId).removeValue();
                                mDatabaseLike.child(mCurrentUserId).child(key).removeValue();
                                mLike = false;
                            } else {
                                // The position is taken from the holder when the data arrives, not
                                // from the bind index, so it follows the item if rows have moved
                                // since the bind.
                                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                                int position = holder.getAdapterPosition();
                                // A copy of the post's fields goes under the user side of the
                                // like, with a timestamp that the server fills in on write.
                                final Map<String, Object> postBrew = new HashMap<String, Object>();
                                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                                postBrew.put("Name", feedItemList.get(position).getTitle());
                                postBrew.put("views", feedItemList.get(position).getViews());
                                postBrew.put("likes", feedItemList.get(position).getVotes());
                                postBrew.put("usermail", auth.getCurrentUser() == null ? null : auth.getCurrentUser().getEmail());
                                postBrew.put("username", feedItemList.get(position).getTimestamp());
                                postBrew.put("videoUrl", feedItemList.get(position).getVideoUrl());
                                postBrew.put("Category", feedItemList.get(position).getCategory());
                                postBrew.put("date", feedItemList.get(position).getDate());
                                postBrew.put("username", feedItemList.get(position).getUsername());
                                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());

                                // The post-side marker feeds the counter and the user-side copy
                                // feeds the heart icon. The two are written one after the other,
                                // not as one update.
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

        // A tap on the player raises the view count of the video shown in this card, found through
        // the holder tag at tap time.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // Views are stored as a decimal string and raised by one from their stored value,
                // so "41" becomes "42".
                Helper.increment(mDatabase.child("Video").child(feedItemList.get(position).getFirekey()).child("views"));


            }
        };

        // The same handler object is not shared between cards; a new one is made on each bind.
        customViewHolder.videoView.setOnClickListener(clickListener);


// assigning  tag for later retrieval
        customViewHolder.videoView.setTag(customViewHolder);
        // Every clickable view holds its holder as a tag, so each handler can look up the card's
        // current adapter position instead of keeping the bind-time index.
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
        // This listener takes the tap and performs no action.
        customViewHolder.textLike.setOnClickListener(new View.OnClickListener() {
            // The text next to the heart accepts taps but does nothing with them.
            @Override
            public void onClick(View view) {
            }
        });
        //set your button action for this view

        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post is found through the holder's current position. The share text further
                // down uses the feedItem captured at bind time instead.
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();

                // The toast appears before any database write or share sheet, so it shows even if
                // a later step fails.
                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // The vote count is stored as a decimal string under Video/<firekey>/likes and
                // raised by one from its stored value, e.g. "7" becomes "8".
                Query queryReftwo = mDatabase.child("Video").child(feedItemList.get(position).getFirekey());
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

                // Each share raises the stored likes value of the post by one.
                Helper.increment(mDatabase.child("Video").child(feedItemList.get(position).getFirekey()).child("likes"));
                // The auth instance and the user id are read again here, so a user who signed in
                // after the card was created is picked up. A signed-out user is stored with a null
                // mail.
                auth = FirebaseAuth.getInstance();

                FirebaseUser mUser = auth.getCurrentUser();
                if (mUser != null) {
                    mCurrentUserId = mUser.getUid();
                }
                final Map<String, Object> postBrew = new HashMap<String, Object>();
                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                postBrew.put("usermail", mUser == null ? null : mUser.getEmail());
                postBrew.put("videoUrl", feedItemList.get(position).getVideoUrl());
                postBrew.put("Category", feedItemList.get(position).getCategory());
                postBrew.put("date", feedItemList.get(position).getDate());
                postBrew.put("username", feedItemList.get(position).getUsername());
                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());

                // push() creates a new child with a unique key for each share, so repeated shares
                // of one post leave separate entries.
                mDatabase.child("SharedVideoMemes").push().setValue(postBrew);


                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\nCategory:" + feedItem.getCategory() + "\nPostedBy:" + feedItem.getUsername() + "\n\nSee and share more trending memes in your country and various topics by downloading memeshare app\n" + "https://play.google.com/store/apps/details?id=com.example.sharedapp&hl=en");
                // The adapter's context is not always an Activity, and starting an activity from
                // such a context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");


                // ACTION_SEND with plain text lets the user choose any app that accepts shared
                // text.
                mContext.startActivity(intent);
            }
        });

        //set your button action for this view

        customViewHolder.txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the share icon handler, except that this one does not raise the
                // likes count and stores its copy under SharedVideoMeme.
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();


                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                Integer.parseInt(feedItemList.get(position).getVotes());
                Query queryReftwo = mDatabase.child("Video").child(feedItemList.get(position).getFirekey());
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


                // As in the share icon handler, the user is looked up again at tap time and the id
                // field is refreshed when someone is signed in.
                auth = FirebaseAuth.getInstance();

                FirebaseUser mUser = auth.getCurrentUser();
                if (mUser != null) {
                    mCurrentUserId = mUser.getUid();
                }
                final Map<String, Object> postBrew = new HashMap<String, Object>();
                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                postBrew.put("usermail", mUser == null ? null : mUser.getEmail());
                postBrew.put("videoUrl", feedItemList.get(position).getVideoUrl());
                postBrew.put("Category", feedItemList.get(position).getCategory());
                postBrew.put("date", feedItemList.get(position).getDate());
                postBrew.put("username", feedItemList.get(position).getUsername());
                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());

                // Each tap adds its own entry through push(), here under SharedVideoMeme.
                mDatabase.child("SharedVideoMeme").push().setValue(postBrew);


                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\nCategory:" + feedItem.getCategory() + "\nPostedBy:" + feedItem.getUsername() + "\n\nSee and share more trending memes in your country and various topics by downloading memeshare app\n" + "https://play.google.com/store/apps/details?id=com.example.sharedapp&hl=en");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/*");

                mContext.startActivity(intent);
            }
        });

        // The card also holds its holder as a tag, like the other views of the card.
        customViewHolder.cardView.setTag(customViewHolder);


        setAnimation(customViewHolder, i);
    }

    // Applies the fade-in animation to the bound card
    private void setAnimation(CustomViewHolder viewToAnimate, int position) {
        if (position > position - 1) {
            // The fade-in is loaded and attached on every bind, so recycled cards fade in again
            // when they scroll into view.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            viewToAnimate.cardView.setAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the view shows nothing instead of failing.
        return (null != feedItemList ? feedItemList.size() : 0);

    }


    /**
     * All player callbacks below are empty, so playback events cause no change in the adapter.
     */
    @Override
    public void onStarted(BetterVideoPlayer player) {

    }

    @Override
    public void onPaused(BetterVideoPlayer player) {

    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {

    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {

    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

    }

    /**
     * Looks up the card's views once per inflated layout and keeps them for the binds that reuse
     * the card. It also keeps the like listeners of whichever video the card shows now.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {


        protected CardView cardView;
        protected TextView post_title;
        protected BetterVideoPlayer videoView;
        protected CircleImageView UserProfile;
        protected TextView username;
        protected EmojiTextView memeName;
        protected TextView Category;
        protected TextView Date;
        protected TextView views;
        protected ImageView like;
        protected TextView textLike;
        protected TextView textLikes;
        protected ImageView share;
        protected TextView txtShare;

        // The listeners that keep this card's like icon and like count in step, and the location
        // of the count, for the video the card shows now.
        ValueEventListener likeListener, likesListener;
        DatabaseReference likesRef;

        /**
         * Every lookup runs once here, so later binds only set values. A view missing from the
         * layout leaves its field null.
         */
        public CustomViewHolder(View v) {

            super(v);

            cardView = (CardView) v.findViewById(R.id.card_view);
            post_title = (TextView) v.findViewById(R.id.title);

            // The player is looked up under the id url in the card layout.
            videoView = (BetterVideoPlayer) v.findViewById(R.id.url);

            UserProfile = (CircleImageView) v.findViewById(R.id.UserProfile);
            username = (TextView) v.findViewById(R.id.username);
            memeName = (EmojiTextView) v.findViewById(R.id.meme_name);
            Category = (TextView) v.findViewById(R.id.Category);
            Date = (TextView) v.findViewById(R.id.Date);
            views = (TextView) v.findViewById(R.id.views);
            like = (ImageView) v.findViewById(R.id.like);
            textLike = (TextView) v.findViewById(R.id.text_like);
            textLikes = (TextView) v.findViewById(R.id.text_likes);
            share = (ImageView) v.findViewById(R.id.share);
            txtShare = (TextView) v.findViewById(R.id.txt_share);
            share = (ImageView) v.findViewById(R.id.share);

        }
    }
}
