/*
 * Shows people as cards in a RecyclerView and ties each card to the Firebase Realtime Database.
 * onCreateViewHolder points the shared mDatabaseLike at the MyFollowedPeople tree and reads the
 * signed-in user id. onBindViewHolder then fills a card from a People item and attaches live
 * listeners for the follow heart and the follower count. A follow is stored as two mirrored
 * entries, MyFollowedPeople/{person}/{user} and MyFollowedPeople/{user}/{person}, which a tap adds
 * or removes together. The click handlers find their card through the view tag, then open a
 * profile, share a person or open that person's memes.
 */
package com.app.graph.ktube.models.Adapter;

import android.content.Context;
import android.content.Intent;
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
import com.app.graph.ktube.UserMemesActivity;
import com.app.graph.ktube.models.People;
import com.facebook.FacebookSdk;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.CustomViewHolder> {
    /**
     * Backing list of people; getItemCount treats a null list as empty.
     */
    private List<People> feedItemList;
    private Context mContext;
    /**
     * Root database reference, made by the first click that needs it and then reused by every
     * card.
     */
    private DatabaseReference mDatabase;
    private FirebaseAuth auth;
    /**
     * Id of the signed-in user, read when a holder is created and again on each share; it is null
     * while nobody is signed in.
     */
    private String mCurrentUserId;
    String name;

    public PeopleAdapter(Context context, List<People> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    /**
     * Inflating with a null parent means the layout parameters of the card's root in XML are not
     * applied.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.people_card, null);

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        // Each new holder points the shared field at the same MyFollowedPeople path, so it is set
        // before the first bind uses it; keepSynced keeps that tree cached locally.
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyFollowedPeople");
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();


        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // If nobody is signed in, mCurrentUserId stays null; the heart then stays outlined and
            // a tap on it does nothing.
            mCurrentUserId = user.getUid();


        }


        return viewHolder;
    }

    /**
     * Shared by all cards: a follow tap sets it, and the single read started by that tap clears it
     * after writing.
     */
    private boolean mLike = false;
    /**
     * Reference to the MyFollowedPeople tree, assigned in onCreateViewHolder and shared by every
     * card.
     */
    private DatabaseReference mDatabaseLike;

    /**
     * Fills the card for position i and replaces its listeners. The click handlers look the
     * position up again when clicked, through the view tag and getAdapterPosition, so they do not
     * rely on the i captured here.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        final People feedItem = feedItemList.get(i);

        final String key = feedItem.getKey();


        //Render image using Picasso library

        if (customViewHolder.imageView != null) {
            Picasso.with(mContext).load(feedItem.getImage())
                    .into(customViewHolder.imageView);
        }

        //Setting text view title
        if (customViewHolder.userName != null) {
            customViewHolder.userName.setText(feedItem.getName());
        }
        if (customViewHolder.textLikes != null) {
            // This text is only a first value: once data arrives, the follower listener below
            // overwrites it with the live count.
            customViewHolder.textLikes.setText(feedItem.getLikes()+" Follows");

        }

        if (customViewHolder.dateJoined != null) {
            customViewHolder.dateJoined.setText("DateJoined "+feedItem.getDate());
        }
        if (customViewHolder.bio != null) {
            customViewHolder.bio.setText(feedItem.getBio());

        }

        // A recycled holder drops the listeners of the person it showed before, so they no longer
        // write that person's follow state into this card.
        if (customViewHolder.likeListener != null) {
            mDatabaseLike.removeEventListener(customViewHolder.likeListener);
            customViewHolder.likesRef.removeEventListener(customViewHolder.likesListener);
        }
        // The heart is filled when the current user follows this person, and always outlined
        // while no user is signed in.
        customViewHolder.likeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // For example, user u1 viewing person p7 sees a filled heart when
                // MyFollowedPeople/u1/p7 exists.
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
        // Counts the children of MyFollowedPeople/{person}, one for each follower; three user ids
        // under it show as 3Followers.
        customViewHolder.likesRef = mDatabaseLike.child(key);
        customViewHolder.likesListener = customViewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                customViewHolder.textLikes.setText(dataSnapshot.getChildrenCount() + "Followers");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        customViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no user signed in there is no one to follow the person as.
                if (mCurrentUserId == null) {
                    return;
                }
                // The listener below reads the follow tree once. The mLike flag makes it act only
                // on a delivery after a tap; both branches clear it.
                mLike = true;

                // The tree is read once, so both mirrored entries are checked against the same
                // snapshot.
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (mLike) {

                            // The user already follows this person, so both mirrored entries are
                            // removed; the live listeners then show an outlined heart and a count
                            // one lower.
                            if (dataSnapshot.child(key).hasChild(mCurrentUserId)) {

                                mDatabaseLike.child(key).child(mCurrentUserId).removeValue();

                                mDatabaseLike.child(mCurrentUserId).child(key).removeValue();
                                mLike = false;

                            } else {
                                // The holder comes from the tag on the heart, so position is the
                                // card's current place in the list.
                                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                                int position = holder.getAdapterPosition();
                                Map<String, Object> postBrew = new HashMap<String, Object>();
                                // The server replaces ServerValue.TIMESTAMP with its own time in
                                // milliseconds when the write lands.
                                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                                postBrew.put("UserName", feedItemList.get(position).getName());
                                // Followers stores the likes value loaded into the People item,
                                // not the live count shown on the card.
                                postBrew.put("Followers", feedItemList.get(position).getLikes());
                                postBrew.put("Bio", feedItemList.get(position).getBio());
                                postBrew.put("date", feedItemList.get(position).getDate());
                                postBrew.put("usermail", feedItemList.get(position).getEmail());
                                // The person's side stores a plain marker, and the user's side
                                // stores a copy of the card's details.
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
        // The tags let each click handler get the holder back from the clicked view, and from it
        // the current adapter position.
        customViewHolder.imageView.setTag(customViewHolder);
        customViewHolder.bio.setTag(customViewHolder);
        customViewHolder.dateJoined.setTag(customViewHolder);
        customViewHolder.userName.setTag(customViewHolder);
        customViewHolder.dateJoined.setTag(customViewHolder);
        customViewHolder.views.setTag(customViewHolder);
        customViewHolder.like.setTag(customViewHolder);

        // Opening a profile counts as a view: the stored "Followers" string is raised by one from
        // its stored value, and the profile firekey is sent to MainActivity.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();

                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The root reference is made on first use and kept in mDatabase for later clicks
                // on any card.
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }


                // The stored count is a decimal string, e.g. "41" becomes "42".
                Helper.increment(mDatabase.child("UserProfile").child(feedItemList.get(position).getFirekey()).child("Followers"));
                intent.putExtra("firekey", feedItemList.get(position).getFirekey().toString());
                Log.e("FKey", intent.toString());
                mContext.startActivity(intent);
            }
        };

//Assign onClick listener to the image view
        customViewHolder.imageView.setOnClickListener(clickListener);

        // These calls set the same tags again and also tag the like text, the follower count and
        // the share button; the share handler reads the tag on share.
        customViewHolder.imageView.setTag(customViewHolder);
        customViewHolder.dateJoined.setTag(customViewHolder);
        customViewHolder.userName.setTag(customViewHolder);
        customViewHolder.dateJoined.setTag(customViewHolder);
        customViewHolder.views.setTag(customViewHolder);
        customViewHolder.like.setTag(customViewHolder);
        customViewHolder.textLike.setTag(customViewHolder);
        customViewHolder.bio.setTag(customViewHolder);
        customViewHolder.textLike.setTag(customViewHolder);
        customViewHolder.textLikes.setTag(customViewHolder);
        customViewHolder.share.setTag(customViewHolder);
        //Handle share button click
        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();

                Toast.makeText(mContext, "Shared", Toast.LENGTH_SHORT).show();
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // The child callbacks do nothing; keepSynced keeps this person's UserProfile node
                // synced in the local cache.
                Query queryReftwo = mDatabase.child("UserProfile").child(feedItemList.get(position).getFirekey());
                queryReftwo.keepSynced(true);
                queryReftwo.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {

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

                // Refreshes mCurrentUserId, which the follow handlers of every card also read.
                auth = FirebaseAuth.getInstance();


                FirebaseUser user = auth.getCurrentUser();
                if (user != null) {
                    mCurrentUserId = user.getUid();


                }

                // Builds the same detail map as a follow, from the item at the card's current
                // position.
                Map<String, Object> postBrew = new HashMap<String, Object>();
                postBrew.put("timestamp", ServerValue.TIMESTAMP);
                postBrew.put("DownloadUrl", feedItemList.get(position).getImage());
                postBrew.put("UserName", feedItemList.get(position).getName());
                postBrew.put("Followers", feedItemList.get(position).getLikes());
                postBrew.put("Bio", feedItemList.get(position).getBio());
                postBrew.put("date", feedItemList.get(position).getDate());
                postBrew.put("usermail", feedItemList.get(position).getEmail());
                // push() makes a new unique, time-ordered key, so each share adds an entry instead
                // of replacing an earlier one.
                mDatabase.child("MySharedPeople").push().setValue(postBrew);


                // start a share intent
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The message holds the person's name and date on separate lines, then a closing
                // line; it uses feedItem captured at bind time.
                sendIntent.putExtra(Intent.EXTRA_TEXT, ""+feedItem.getName() + "\n" + feedItem.getDate()
                        + "\n\n \nSee more https://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With the text/plain type, the system lets the user choose an app that can
                // receive plain text.
                sendIntent.setType("text/plain");
                mContext.startActivity(sendIntent);


            }
        });
        // Opens UserMemesActivity; the extra is named firekey but carries the person's email.
        customViewHolder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                int position = holder.getAdapterPosition();

                Intent intent = new Intent(mContext, UserMemesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }


                intent.putExtra("firekey", feedItemList.get(position).getEmail().toString());
                Log.e("FKey", intent.toString());
                mContext.startActivity(intent);
            }
        });
        // Setting the tag after the listener is enough, because the tag is read only when a click
        // happens.
        customViewHolder.details.setTag(customViewHolder);
        customViewHolder.cardView.setTag(customViewHolder);

    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Holds the views of one card, the listeners now attached for it, and its own copy of the
     * signed-in user id.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView imageView;
        protected TextView dateJoined;
        private FirebaseAuth auth;
        protected TextView userName;
        protected TextView views;
        protected TextView bio;
        protected TextView txtShare;
        protected TextView txtViewDetails;
        protected ImageView like;
        protected TextView textLike, textLikes;
        protected ImageView share;
        protected ImageView details;

        protected CardView cardView;

        /**
         * Signed-in user id, read once when the holder is built; it stays null if nobody was
         * signed in then.
         */
        protected String mCurrentUserId;
        // The listeners that keep this card's heart and follower count in step, and the location
        // of the count, for the person the card shows now.
        ValueEventListener likeListener, likesListener;
        DatabaseReference likesRef;


        /**
         * findViewById returns null for an id that the layout lacks; onBindViewHolder checks
         * imageView, userName, textLikes, dateJoined and bio for null before use.
         */
        public CustomViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.imageView = (CircleImageView) view.findViewById(R.id.imageView);
            this.dateJoined = (TextView) view.findViewById(R.id.date_joined);
            this.userName = (TextView) view.findViewById(R.id.user_name);
            this.views = (TextView) view.findViewById(R.id.views);
            this.like = (ImageView) view.findViewById(R.id.like);
            this.textLike = (TextView) view.findViewById(R.id.text_like);
            this.textLikes = (TextView) view.findViewById(R.id.text_likes);
            this.bio = (TextView) view.findViewById(R.id.bio);
            this.share = (ImageView) view.findViewById(R.id.share);
            this.txtShare = (TextView) view.findViewById(R.id.txt_share);
            this.details = (ImageView) view.findViewById(R.id.details);
            this.txtViewDetails = (TextView) view.findViewById(R.id.txt_view_details);
            auth = FirebaseAuth.getInstance();


            FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                mCurrentUserId = user.getUid();


            }


        }

        /**
         * Copies the user's Meme node into LikedMemes under the same user id. It uses the
         * adapter's mDatabase and this holder's mCurrentUserId, so both must be set before the
         * call.
         */
        private void CopyData() {


            moveFirebaseRecord(mDatabase.child("Meme").child(mCurrentUserId), mDatabase.child("LikedMemes").child(mCurrentUserId));
        }

        /**
         * Copies whatever is at fromPath to toPath with one read and one write, and leaves
         * fromPath unchanged. An empty source gives a null value, and writing null clears toPath.
         * Success, failure and a cancelled read each show a long toast through the FacebookSdk
         * application context.
         */
        public void moveFirebaseRecord(final DatabaseReference fromPath, final DatabaseReference toPath) {
            fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The whole subtree is written at once and replaces anything already at
                    // toPath.
                    toPath.setValue(dataSnapshot.getValue(), new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                            if (firebaseError != null) {
                                Toast.makeText(FacebookSdk.getApplicationContext(), "COPY FAILED", Toast.LENGTH_LONG).show();
                            } else {

                                Toast.makeText(FacebookSdk.getApplicationContext(), "COPY SUCCESS", Toast.LENGTH_LONG).show();

                            }
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    Toast.makeText(FacebookSdk.getApplicationContext(), "onCancelled- copy fail", Toast.LENGTH_LONG).show();
                }
            });
        }


    }
}
