/*
 * Shows a scrolling list of report videos as cards, each with a player, poster photo, title,
 * topic, date, view count and a live like state read from Firebase. The adapter changes the list
 * passed to it in place, through clearApplications and addApplications, and each sends the
 * matching change notice. Likes are stored under MyIreportVideos in two forms: <videoKey>/<userId>
 * holds the string like, and <userId>/<videoKey> holds a map of the video's details.
 * onCreateViewHolder has to run before any bind, because it sets the database reference and the
 * signed-in user's id that the bind's listeners and the like button read.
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
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IreportVideoAdapter extends RecyclerView.Adapter<IreportVideoAdapter.CustomViewHolder> {
    private List<AllVideoModel> feedItemList;
    private Context mContext;
    /**
     * mDatabase is the database root and is created on the first player or share tap.
     * mDatabaseLike points at MyIreportVideos and is set again each time a holder is created.
     */
    private DatabaseReference mDatabase,mDatabaseLike;
    /**
     * The signed-in user's id, shared by every card. It is refreshed on each holder creation and
     * on each share tap.
     */
    private String mCurrentUserId;
    /**
     * One flag for the whole adapter, not one per card. A like tap sets it just before its single
     * read, and the read clears it once it has written.
     */
    private boolean  mLike = false;
    private FirebaseAuth auth;

    public IreportVideoAdapter(Context context, List<AllVideoModel> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

    }
    /**
     * Removes from the front once per item, so the list ends empty, then sends one notice for the
     * whole range. For example, four items give remove(0) four times and then
     * notifyItemRangeRemoved(0, 4). An empty list sends no notice.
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
     * The range starts at the old size and counts every appended item. With three new items
     * appended to a list of five, it reports positions 5 to 7 as inserted.
     */
    public void addApplications(List<AllVideoModel> applications) {
        int start = feedItemList.size();
        feedItemList.addAll(applications);
        this.notifyItemRangeInserted(start, applications.size());
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ireport_video_row, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        // keepSynced(true) keeps a local copy of the whole like node fresh, which the listeners in
        // onBindViewHolder and the like tap read.
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyIreportVideos");
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();

        // Current User
        FirebaseUser mCurrentUser = auth.getCurrentUser();
        // With no signed-in user, mCurrentUserId keeps its earlier value, which may be null; the
        // like listeners below then show no like and the like button does nothing.
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // The key is captured when the card is bound. The like listeners and the like toggle keep
        // using it, while the taps that copy video details read the item at the holder's position
        // at the time of the tap.
        final AllVideoModel feedItem = feedItemList.get(i);
        final String key=feedItem.getKey();
        customViewHolder.videoView.setSource(Uri.parse(feedItem.getVideoUrl()));

        if (customViewHolder.UserProfile != null) {
            //Download image using picasso library
            Picasso.with(mContext).load(feedItem.getPhotoimage())
                    .into(customViewHolder.UserProfile);

        }
        if (customViewHolder.memeName != null) {
            customViewHolder.memeName.setText(feedItem.getTitle());
        }
        if (customViewHolder.Category != null) {
            customViewHolder.Category.setText("Topic" + feedItem.getCategory());
        }
        if (customViewHolder.views != null) {
            customViewHolder.views.setText(feedItem.getViews() + " Views");
        }
        // This first shows the stored vote count. It is replaced by the live count once
        // likesListener fires.
        if (customViewHolder.textLikes != null) {
            customViewHolder.textLikes.setText(feedItem.getVotes() + " Likes");
        }
        if (customViewHolder.Date != null) {
            customViewHolder.Date.setText(feedItem.getDate());
        }

        if (customViewHolder.username != null) {
            customViewHolder.username.setText(feedItem.getUsername()+" :Posted");
        }


        //for likes
        // A recycled card drops the listeners of the video it showed before, so they no longer
        // write that video's like state into this card.
        if (customViewHolder.likeListener != null) {
            mDatabaseLike.removeEventListener(customViewHolder.likeListener);
            customViewHolder.likesRef.removeEventListener(customViewHolder.likesListener);
        }
        // Listens to the whole like node, so any like change by any user calls this for every
        // bound card.
        customViewHolder.likeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reads the user-side entry <userId>/<key>. The toggle writes and removes both
                // sides together, so this entry matches the video-side entry that the tap checks.
                if(mCurrentUserId != null && dataSnapshot.child(mCurrentUserId).hasChild(key)){
                    customViewHolder.like.setImageResource(R.drawable.ic_thumb_up_red_24dp);
                }else{
                    customViewHolder.like.setImageResource(R.drawable.ic_thumb_up_grey_24dp);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The location is stored in the holder so that a later rebind can remove likesListener
        // from the same place it was added.
        customViewHolder.likesRef = mDatabaseLike.child(key);
        customViewHolder.likesListener = customViewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts the user ids stored under this video's key. For example, three users who
                // like it give "3Like(s)".
                customViewHolder.textLikes.setText(dataSnapshot.getChildrenCount()+"Like(s)");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each tap reads the whole node once. mLike makes it act only on a callback after a tap;
        // both branches clear it.
        customViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user signed in there is no one to like the video as.
                if (mCurrentUserId == null) {
                    return;
                }
                mLike =true;
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (mLike){
                            // The video-side entry decides the toggle. If it is present, both
                            // entries are removed (unlike). If it is absent, both are written
                            // (like).
                            if(dataSnapshot.child(key).hasChild(mCurrentUserId)){
                                mDatabaseLike.child(key).child(mCurrentUserId).removeValue();
                                mDatabaseLike.child(mCurrentUserId).child(key).removeValue();
                                mLike =false;
                            }
                            else{
                                // The card's holder comes from the view's tag, so the position is
                                // the current adapter position. The card must still be bound when
                                // the read returns.
                                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                                int position = holder.getAdapterPosition();
                                Map<String, Object> postBrew = new HashMap<>();
                                // ServerValue.TIMESTAMP is a placeholder that the server replaces
                                // with its own time when the write lands.
                                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                                postBrew.put("Name", feedItemList.get(position).getTitle());
                                postBrew.put("views",feedItemList.get(position).getViews());
                                postBrew.put("likes",feedItemList.get(position).getVotes());
                                postBrew.put("usermail", auth.getCurrentUser() == null ? null : auth.getCurrentUser().getEmail());
                                postBrew.put("username",feedItemList.get(position).getTimestamp());
                                postBrew.put("videoUrl", feedItemList.get(position).getVideoUrl());
                                postBrew.put("Category", feedItemList.get(position).getCategory());
                                postBrew.put("date",feedItemList.get(position).getDate());
                                postBrew.put("username", feedItemList.get(position).getUsername());
                                postBrew.put("profileUrl", feedItemList.get(position).getPhotoimage());

                                // The video-side entry is written as the plain string like. The
                                // user-side entry gets the detail map that the like listener's
                                // check looks for.
                                mDatabaseLike.child(key).child(mCurrentUserId).setValue("like");
                                mDatabaseLike.child(mCurrentUserId).child(key).setValue(postBrew);
                                mLike =false;



                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                });  }
        });

        // Bumps the stored "views" string under VideoReport/<firekey> by one, for example "41"
        // becomes "42". Tapping the player runs it.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                // The position is looked up at tap time, so the counter bumped belongs to the
                // video the card shows now, even after earlier rows were inserted or removed.
                int position = holder.getAdapterPosition();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                Helper.increment(mDatabase.child("VideoReport").child(feedItemList.get(position).getFirekey()).child("views"));




            }
        };
        // Each view carries its holder as its tag, so a click listener can find the card's current
        // position rather than the index it was bound at.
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
        customViewHolder.videoView.setTag(customViewHolder);
        customViewHolder.videoView.setOnClickListener(clickListener);

        customViewHolder.textLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Share raises the stored "likes" string under VideoReport/<firekey> by one, records a copy
        // in "SharedMyIreportVideos", then opens a send chooser.
        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the player tap, the position is read from the tagged holder when the tap
                // happens.
                final CustomViewHolder holder = (CustomViewHolder) view.getTag();
                final int position = holder.getAdapterPosition();
                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }

                Query queryReftwo = mDatabase.child("VideoReport").child(feedItemList.get(position).getFirekey());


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
                Helper.increment(mDatabase.child("VideoReport").child(feedItemList.get(position).getFirekey()).child("likes"));
                // The user is read again at tap time, so the shared copy below names whoever is
                // signed in at that moment.
                auth = FirebaseAuth.getInstance();

                // Current User
                FirebaseUser mCurrentUser = auth.getCurrentUser();
                if (mCurrentUser != null) {
                    mCurrentUserId = mCurrentUser.getUid();
                }
                Map<String, Object> postBrew1 = new HashMap<>();
                postBrew1.put("timestamp", ServerValue.TIMESTAMP);
                postBrew1.put("Name", feedItemList.get(position).getTitle());
                postBrew1.put("views",feedItemList.get(position).getViews());
                postBrew1.put("likes",feedItemList.get(position).getVotes());
                // The sharer's mail, null while no user is signed in.
                postBrew1.put("usermail", mCurrentUser == null ? null : mCurrentUser.getEmail());
                postBrew1.put("videoUrl", feedItemList.get(position).getVideoUrl());
                postBrew1.put("Category", feedItemList.get(position).getCategory());
                postBrew1.put("date",feedItemList.get(position).getDate());
                postBrew1.put("username", feedItemList.get(position).getUsername());
                postBrew1.put("profileUrl", feedItemList.get(position).getPhotoimage());
                // push() creates a new unique child key, so every share adds its own entry instead
                // of replacing an earlier one.
                mDatabase.child("SharedMyIreportVideos").push().setValue(postBrew1);



                Intent share = new Intent(Intent.ACTION_SEND);
                // The text comes from the item captured at bind time, while the database writes
                // above use the item at the current position.
                share.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle() + "\nCategory:" + feedItem.getCategory() + "\nPostedBy:" + feedItem.getUsername() + "\n\nSee and share more trending videos in your Kenya by downloading K-tube\nhttps://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");
                // mContext may not be an Activity, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("text/plain");
                mContext.startActivity(share);


            }
        });
        customViewHolder.cardView.setTag(customViewHolder);
        //Setting Animation
        setAnimation(customViewHolder, i);

    }

    /**
     * lastPosition is always one less than position, so for any valid (non-negative) position the
     * test holds and every bind attaches the fade-in to the card.
     */
    private void setAnimation(CustomViewHolder viewToAnimate, int position) {
        int lastPosition = position - 1;
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            viewToAnimate.cardView.setAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Holds the row's views, found once per inflated row, and the like listeners currently
     * attached for that row.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected BetterVideoPlayer videoView;
        protected CircleImageView UserProfile;
        protected TextView post_title;
        protected TextView username;
        protected TextView memeName;
        protected CardView cardView;
        protected TextView Category;
        protected TextView Date;
        protected TextView views;
        protected ImageView like;
        protected ImageView share;

        protected TextView textLike;
        protected TextView textLikes;
        protected TextView txtShare;
        // The listeners that keep this card's like icon and like count in step, and the location
        // of the count, for the video the card shows now.
        ValueEventListener likeListener, likesListener;
        DatabaseReference likesRef;

        /**
         * findViewById returns null for any id the row layout lacks. The bind's null checks cover
         * the text fields they test, but the setTag calls do not check for null.
         */
        public CustomViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            post_title=(TextView)v.findViewById(R.id.title);
            videoView = (BetterVideoPlayer) v.findViewById(R.id.url);
            UserProfile = (CircleImageView) v.findViewById(R.id.UserProfile);
            username = (TextView) v.findViewById(R.id.username);
            memeName = (TextView) v.findViewById(R.id.meme_name);
            Category = (TextView) v.findViewById(R.id.Category);
            Date = (TextView) v.findViewById(R.id.Date);
            views = (TextView) v.findViewById(R.id.views);
            like= (ImageView) v.findViewById(R.id.like);
            textLike=(TextView) v.findViewById(R.id.text_like);
            textLikes=(TextView) v.findViewById(R.id.text_likes);

            share=(ImageView) v.findViewById(R.id.share);
            txtShare=(TextView) v.findViewById(R.id.txt_share);
            share=(ImageView) v.findViewById(R.id.share);

        }
    }
}
