/*
 * Shows a list of live videos as cards and keeps each card's likes in step with the Firebase
 * Realtime Database. The adapter edits the list it was given in place and reports each change to
 * the RecyclerView. onCreateViewHolder must run before binding, because it sets up the
 * MyVideoMemes reference and the signed-in user's id that the bind code and its listeners read.
 * Each bound card listens to MyVideoMemes for its thumb colour and like count. Taps on the card
 * toggle a like, raise the view count, or record a share and open the system share sheet. The like
 * state is kept twice in MyVideoMemes, once per video and once per user.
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

import com.app.graph.ktube.Helper;
import com.app.graph.ktube.LiveVideos;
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
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveVideoAdapter extends RecyclerView.Adapter<LiveVideoAdapter.CustomViewHolder> {
    /**
     * Held by reference, not copied, so clearApplications and addApplications change the caller's
     * list directly and then report the changed range.
     */
    private List<LiveVideos> feedItemList;
    private Context mContext;
    /**
     * Root reference of the database, created lazily on the first video tap or share.
     */
    private DatabaseReference mDatabase;
    /**
     * Always points at MyVideoMemes. Each onCreateViewHolder assigns it again, and every bound
     * card's like listeners are attached to it.
     */
    private DatabaseReference mDatabaseLike;
    private FirebaseAuth auth;
    /**
     * One flag for the whole adapter, not one per card. A tap sets it and the single read clears
     * it after writing or removing a like.
     */
    private boolean mLike = false;
    /**
     * Refreshed on each view holder creation and on each share, so it follows whichever user was
     * signed in at that moment.
     */
    private String mCurrentUserId;


    public LiveVideoAdapter(Context context, List<LiveVideos> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    /**
     * The size is taken before the loop because the list shrinks with every removal. For three
     * items, index 0 is removed three times and then a single range removal of (0, 3) is reported.
     * An empty list reports nothing.
     */
    public void clearApplications() {
        int size = this.feedItemList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.feedItemList.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * The old size is where the new items begin. With 5 items and 2 added, the insertion is
     * reported at positions 5 and 6.
     */
    public void addApplications(List<LiveVideos> applications) {
        int start = this.feedItemList.size();
        this.feedItemList.addAll(applications);
        this.notifyItemRangeInserted(start, applications.size());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the RecyclerView does not apply the layout_ attributes set on the
        // root of live_videos.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_videos, null);
        final CustomViewHolder viewHolder = new CustomViewHolder(view);
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyVideoMemes");
        // keepSynced keeps a local copy of the whole MyVideoMemes node up to date, so the
        // listeners and the single read on tap can answer from the cache.
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();
        FirebaseUser mcurrentuser = auth.getCurrentUser();
        // mCurrentUserId stays unset when nobody is signed in. The like listeners in
        // onBindViewHolder use it as a child path only once it is set.
        if (mcurrentuser != null) {
            mCurrentUserId = mcurrentuser.getUid();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {

        // i is the position at bind time. Click handlers ask the holder for its current position
        // instead.
        final LiveVideos feedItem = feedItemList.get(i);
        final String key = feedItem.getKey();
        // The source is set on every bind, so a recycled card stops showing the video it had
        // before.
        customViewHolder.videoView.setSource(Uri.parse(feedItem.getVideoUrl()));

        // These null checks allow a layout that leaves a view out. The tags and listeners set
        // further down use the views without a check, so binding still needs them to exist.
        if (customViewHolder.UserProfile != null) {
            Picasso.with(mContext).load(feedItem.getPhotoimage()).into(customViewHolder.UserProfile);
        }

        if (customViewHolder.memeName != null) {
            customViewHolder.memeName.setText(feedItem.getTitle());
        }

        if (customViewHolder.views != null){
            customViewHolder.views.setText(feedItem.getViews() + " Views");
        }

        if (customViewHolder.textLikes != null){
            // This stored vote count shows only until likesListener first fires and replaces it
            // with the live child count.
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
            // Both listeners are always attached together below, so checking one of them is enough
            // to know both exist.
            mDatabaseLike.removeEventListener(customViewHolder.likeListener);
            customViewHolder.likesRef.removeEventListener(customViewHolder.likesListener);
        }
        // This reads the per-user side (<uid>/<key>) to pick the red or grey thumb for this item.
        // While no user is signed in the thumb stays grey.
        customViewHolder.likeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // mCurrentUserId is read when the callback runs, not when the listener was added.
                if (mCurrentUserId != null && dataSnapshot.child(mCurrentUserId).hasChild(key)) {

                    customViewHolder.like.setImageResource(R.drawable.ic_thumb_up_red_24dp);

                } else {

                    customViewHolder.like.setImageResource(R.drawable.ic_thumb_up_grey_24dp);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The reference is kept on the holder so that the next bind can detach likesListener from
        // the same location.
        customViewHolder.likesRef = mDatabaseLike.child(key);
        customViewHolder.likesListener = customViewHolder.likesRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The count is the number of users under MyVideoMemes/<key>. Three children show
                // as "3Like(s)".
                customViewHolder.textLikes.setText(dataSnapshot.getChildrenCount() + "Like(s)");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each bind sets a new click listener, which replaces the one a recycled card had before.
        customViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no user signed in there is no one to like the video as.
                if (mCurrentUserId == null) {
                    return;
                }
                mLike = true;

                // Toggle the current user's like on this video
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The listener registered on tap reads MyVideoMemes once. mLike is set
                        // only by the tap and cleared after one toggle.
                        if (mLike) {

                            // Whether the user has liked is decided from the per-video side
                            // (<key>/<uid>). Both sides are then removed or written together so
                            // that the thumb and the like count above stay consistent.
                            if (dataSnapshot.child(key).hasChild(mCurrentUserId)) {

                                // Both entries are removed, so the thumb listener and the count
                                // listener each see the like go away.
                                mDatabaseLike.child(key).child(mCurrentUserId).removeValue();
                                mDatabaseLike.child(mCurrentUserId).child(key).removeValue();
                                mLike = false;

                            } else {
                                // The holder comes from the view tag set further down. The position
                                // is looked up at click time because the bound index i may be
                                // stale after inserts or removals.
                                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                                int position = holder.getAdapterPosition();

                                // The per-user entry copies the item's fields as they are when the
                                // like is made, and later changes to the item do not update it.
                                Map<String, Object> postBrew = new HashMap<>();
                                // ServerValue.TIMESTAMP is a placeholder that the server replaces
                                // with its own time in milliseconds when the value is written.
                                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                                postBrew.put("Name", feedItemList.get(position).getTitle());
                                postBrew.put("views", feedItemList.get(position).getViews());
                                postBrew.put("likes", feedItemList.get(position).getVotes());
                                // The signed-in user is checked again when the map is built, and
                                // the email is null if nobody is signed in by then.
                                postBrew.put("usermail", auth.getCurrentUser() == null ? null : auth.getCurrentUser().getEmail());
                                postBrew.put("username", feedItemList.get(position).getTimestamp());
                                postBrew.put("videoUrl", feedItemList.get(position).getVideoUrl());
                                postBrew.put("date", feedItemList.get(position).getDate());
                                postBrew.put("username", feedItemList.get(position).getUsername());
                                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());


                                // The per-video side stores only a marker, because the like count
                                // needs just its child count. The per-user side stores the full
                                // details map.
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


        // One listener object per bind. It finds the holder from the tag of the view that was
        // clicked.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                // The root reference is created on the first click and then reused by every later
                // click and share.
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }

                // Views are stored as a decimal string. Raising the stored value by one turns "41"
                // into "42".
                Helper.increment(mDatabase.child("Video").child(feedItemList.get(position).getFirekey()).child("views"));
            }
        };


        // Each holder is stored as a tag on its own views, so click listeners can get the holder
        // back from whichever view was clicked.
        customViewHolder.UserProfile.setTag(customViewHolder);
        customViewHolder.textLikes.setTag(customViewHolder);
        customViewHolder.share.setTag(customViewHolder);
        customViewHolder.txtShare.setTag(customViewHolder);
        customViewHolder.memeName.setTag(customViewHolder);
        customViewHolder.Date.setTag(customViewHolder);
        customViewHolder.views.setTag(customViewHolder);
        customViewHolder.like.setTag(customViewHolder);
        customViewHolder.textLike.setTag(customViewHolder);
        customViewHolder.videoView.setTag(customViewHolder);
        customViewHolder.videoView.setOnClickListener(listener);
        customViewHolder.textLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                int position = holder.getAdapterPosition();

                // The toast is shown before any of the database writes and before the share sheet
                // opens.
                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();

                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }


                // Votes are also stored as a decimal string. Here the stored "7" becomes "8",
                // written to Video/<firekey>/likes.

                Query queryReftwo = mDatabase.child("Video").child(feedItemList.get(position).getFirekey());
                // keepSynced keeps this video's node cached on the device and updated while the
                // app runs.
                queryReftwo.keepSynced(true);
                queryReftwo.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {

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

                // A share raises the likes field of Video/<firekey>, while a tap on the video
                // raises its views field.
                Helper.increment(mDatabase.child("Video").child(feedItemList.get(position).getFirekey()).child("likes"));
                // Auth
                auth = FirebaseAuth.getInstance();

                // The user is read again here, so the stored id follows the current sign-in before
                // the share is recorded.
                FirebaseUser mcurrentuser = auth.getCurrentUser();
                if (mcurrentuser != null) {
                    mCurrentUserId = mcurrentuser.getUid();

                }

                // The share record copies the same item fields as a like. The email is null when
                // nobody is signed in.
                Map<String, Object> postBrew = new HashMap<>();
                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                postBrew.put("usermail", mcurrentuser == null ? null : mcurrentuser.getEmail());
                postBrew.put("videoUrl", feedItemList.get(position).getVideoUrl());
                postBrew.put("date", feedItemList.get(position).getDate());
                postBrew.put("username", feedItemList.get(position).getUsername());
                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());
                // Record the share under SharedVideoMemes
                mDatabase.child("SharedVideoMemes").push().setValue(postBrew);


                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                // This will be the actual content you wish you share.
                String shareBody = feedItem.getTitle()+ "\nPostedBy:"+feedItem.getUsername()+"\n\nSee and share more trending news topics by downloading K-Tube app\nhttps://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // This flag is needed because mContext may not be an Activity, and starting an
                // activity from another kind of Context requires it.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                sharingIntent.setType("text/plain");

                // With ACTION_SEND and the text/plain type, the system offers apps that can
                // receive the text.
                mContext.startActivity(sharingIntent);

            }
        });

        customViewHolder.cardView.setTag(customViewHolder);

        setAnimation(customViewHolder, i);
    }

    /**
     * A fresh fade_in animation is loaded on every call and attached to the card, so the card
     * fades in each time it is bound, recycled cards included.
     */
    private void setAnimation(CustomViewHolder viewToAnimate, int position) {
        // Fade in every bound card
        int lastPosition = position - 1;
        if (position > lastPosition) {
            Animation animation;
            animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

            viewToAnimate.cardView.setAnimation(animation);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected TextView post_title;
        protected BetterVideoPlayer videoView;
        protected CircleImageView UserProfile;
        protected TextView username;
        protected TextView memeName;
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
         * Each child view is looked up once here, so binding can reuse the fields. findViewById
         * returns null for an id missing from the layout, and the null checks in onBindViewHolder
         * cover that case.
         */
        public CustomViewHolder(View v) {
            super(v);
            //View Holders
            this.cardView = (CardView) v.findViewById(R.id.card_view);
            this.post_title = (TextView) v.findViewById(R.id.title);
            this.videoView = (BetterVideoPlayer) v.findViewById(R.id.url);
            this.UserProfile = (CircleImageView) v.findViewById(R.id.UserProfile);
            this.username = (TextView) v.findViewById(R.id.username);
            this.memeName = (TextView) v.findViewById(R.id.meme_name);
            this.Date = (TextView) v.findViewById(R.id.Date);
            this.views = (TextView) v.findViewById(R.id.views);
            this.like = (ImageView) v.findViewById(R.id.like);
            this.textLike = (TextView) v.findViewById(R.id.text_like);
            this.textLikes = (TextView) v.findViewById(R.id.text_likes);
            this.share = (ImageView) v.findViewById(R.id.share);
            this.txtShare = (TextView) v.findViewById(R.id.txt_share);
            this.share = (ImageView) v.findViewById(R.id.share);

        }

    }
}
