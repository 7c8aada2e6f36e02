/*
 * Binds a list of video items to cards in a scrolling list, each with a player, poster details and
 * a share button, and writes clicks back to a Firebase Realtime Database. Callers fill or empty
 * the backing list through two bulk methods that issue range notifications. Each bound view
 * carries its holder as a tag, so click handlers look up the current adapter position rather than
 * the bind-time index. A tap on the player raises the item's stored view count. A tap on share
 * raises its likes, stores a shared-video record and opens the system share sheet.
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
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikedVideoAdapter extends RecyclerView.Adapter<LikedVideoAdapter.CustomViewHolder> {
    private List<AllVideoModel> feedItemList;
    private Context mContext;
    private DatabaseReference mDatabaseLike;
    private boolean mLike = false;
    /**
     * Set from the signed-in user when a holder is created or share is tapped; it keeps its last
     * value while no user is signed in.
     */
    private String mCurrentUserId;
    public LikedVideoAdapter(Context context, List<AllVideoModel> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    /**
     * Removes from the front until the recorded size is reached, then sends one range notification
     * covering every removed row; an empty list sends nothing.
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

    public void addApplications(List<AllVideoModel> applications) {

        // New rows start at the old size; with 5 items and 3 added, rows 5 to 7 are reported as
        // inserted.
        int start = this.feedItemList.size();
        this.feedItemList.addAll(applications);
        this.notifyItemRangeInserted(start, applications.size());

    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liked_videos,null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        // Each new holder re-fetches the database reference and the current user, so mDatabaseLike
        // and mCurrentUserId follow whichever account is signed in at creation time.
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyVideoMemes");
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();
        FirebaseUser user= auth.getCurrentUser();
        if (user != null) {
            mCurrentUserId = user.getUid();

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final AllVideoModel feedItem = feedItemList.get(i);
        // Recycled holders still hold a prior item's player source, so each bind replaces it with
        // this item's video before pausing.
        customViewHolder.videoView.setSource(Uri.parse(feedItem.getVideoUrl()));
        customViewHolder.videoView.pause();
        if (customViewHolder.UserProfile != null) {
            Picasso.with(mContext).load(feedItem.getPhotoimage()).into(customViewHolder.UserProfile);
        }
        if(customViewHolder.memeName != null) {
            customViewHolder.memeName.setText(feedItem.getTitle());
        }
        if(customViewHolder.Category != null) {
            // No separator is added, so a category of "Sports" shows as "TopicSports".
            customViewHolder.Category.setText("Topic"+feedItem.getCategory());
        }
        if(customViewHolder.views != null) {
            // A view count of 42 shows as "42 Views".
            customViewHolder.views.setText(feedItem.getViews() + " Views");
        }
        if(customViewHolder.Date != null) {
            customViewHolder.Date.setText(feedItem.getDate());
        }
        if(customViewHolder.username != null) {
            customViewHolder.username.setText(feedItem.getUsername() + " :Posted");
        }
        View.OnClickListener final_listener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The holder comes from the tag rather than from the bind index i, because a
                // recycled or moved row's position can differ from the one it was bound at.
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                // The database reference is created lazily on the first click and then shared by
                // both click handlers.
                if(mDatabase == null){
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // The view count is stored as a string and raised by one from its stored value; for
                // example, "41" becomes "42".
                Helper.increment(mDatabase.child("Video").child(feedItemList.get(position).getFirekey()).child("views"));
            }
        };
        // The holder is stored as the tag of the player and the share icon, the two views given
        // listeners, so their handlers can reach it; the other views get the same tag.
        customViewHolder.UserProfile.setTag(customViewHolder);
        customViewHolder.share.setTag(customViewHolder);
        customViewHolder.txtShare.setTag(customViewHolder);
        customViewHolder.memeName.setTag(customViewHolder);
        customViewHolder.Category.setTag(customViewHolder);
        customViewHolder.Date.setTag(customViewHolder);
        customViewHolder.views.setTag(customViewHolder);
        customViewHolder.videoView.setTag(customViewHolder);
        customViewHolder.videoView.setOnClickListener(final_listener);
        customViewHolder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();

                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // The listener attached here has empty callbacks, so only keepSynced affects the
                // local cache of this video's node.
                final Query queryReftwo = mDatabase.child("Video").child(feedItemList.get(position).getFirekey());
                queryReftwo.keepSynced(true);
                queryReftwo.addChildEventListener(new ChildEventListener() {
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
                // Votes are stored as strings like views; the stored "likes" child under
                // Video/<firekey> is raised by one.
                Helper.increment(mDatabase.child("Video").child(feedItemList.get(position).getFirekey()).child("likes"));
                auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                if (user != null) {
                    mCurrentUserId = user.getUid();

                }
                // Name, views, likes and the other fields come from the list item at the moment of
                // sharing, so likes holds the item's cached vote value, not the count just raised.
                Map<String, Object> postBrew = new HashMap<String, Object>();
                // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own
                // server time on write.
                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                postBrew.put("Name", feedItemList.get(position).getTitle());
                postBrew.put("views", feedItemList.get(position).getViews());
                postBrew.put("likes", feedItemList.get(position).getVotes());
                // The sharer's mail, null while no user is signed in.
                postBrew.put("usermail", user == null ? null : user.getEmail());
                postBrew.put("videoUrl", feedItemList.get(position).getVideoUrl());
                postBrew.put("Category",feedItemList.get(position).getCategory());
                postBrew.put("date",feedItemList.get(position).getDate());
                postBrew.put("username",feedItemList.get(position).getUsername());
                postBrew.put("profileUrl",feedItemList.get(position).getPhotoimage());
                // push() creates a new time-ordered key, so every share adds a separate record
                // under SharedVideoMemes instead of overwriting an earlier one.
                mDatabase.child("SharedVideoMemes").push().setValue(postBrew);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // The message text uses feedItem, captured when this holder was last bound, while
                // the database writes above use the item at the current adapter position.
                sendIntent.putExtra(Intent.EXTRA_TEXT, feedItem.getTitle()+
                        "\n"+"Category:"+feedItem.getCategory()+
                        "\n"+"PostedBy:"+feedItem.getUsername()+
                        "\n\n"+"See and share more trending news topics by downloading K-Tube app"+
                        "\n"+"https://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en" );
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and mContext may be any Context.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");
                mContext.startActivity(sendIntent);
            }
        });
        // The card gets the holder tag too, and setAnimation then attaches a fade-in to the card
        // on this bind.
        customViewHolder.cardView.setTag(customViewHolder);
        setAnimation(customViewHolder,i);
    }
    private void setAnimation(CustomViewHolder viewToAnimate, int position) {

        // Adapter positions start at 0, so the comparison holds for each bound row and the fade-in
        // is set every time a card is bound.
        if (position > position-1) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            viewToAnimate.cardView.setAnimation(animation);

        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the list is null, so the RecyclerView shows nothing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up each child view by id once per inflated card so binds reuse the references; a view
     * missing from the layout stays null.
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
        protected ImageView share;
        protected TextView txtShare;


        public CustomViewHolder(View v) {
            super(v);
            this.cardView = (CardView) v.findViewById(R.id.card_view);
            this.post_title = (TextView) v.findViewById(R.id.title);
            this.videoView = (BetterVideoPlayer) v.findViewById(R.id.url);
            this.UserProfile = (CircleImageView) v.findViewById(R.id.UserProfile);
            this.username = (TextView) v.findViewById(R.id.username);
            this.memeName = (EmojiTextView) v.findViewById(R.id.meme_name);
            this.Category = (TextView) v.findViewById(R.id.Category);
            this.Date = (TextView) v.findViewById(R.id.Date);
            this.views = (TextView) v.findViewById(R.id.views);
            this.share = (ImageView) v.findViewById(R.id.share);
            this.txtShare = (TextView) v.findViewById(R.id.txt_share);
            this.share = (ImageView) v.findViewById(R.id.share);
        }
    }
    /**
     * Shared by both click handlers and set lazily on first use.
     */
    private DatabaseReference mDatabase;
    /**
     * Reassigned in onCreateViewHolder and in the share handler before the current user is read.
     */
    private FirebaseAuth auth;

}
