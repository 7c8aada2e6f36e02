/*
 * Shows a list of events as cards in a RecyclerView and ties each card to a Firebase Realtime
 * Database. Binding a card fills its texts and image, then attaches two live listeners on the
 * MyEvents node: one sets the like icon from the signed-in user's branch, the other shows how many
 * users are stored under the event's key. Tapping like toggles two mirrored entries,
 * MyEvents/<key>/<uid> and MyEvents/<uid>/<key>. Tapping the image, title or category raises the
 * view count and opens the detail screen, and tapping share raises the likes field, records the
 * share under SharedEvents and sends the event text with its downloaded image. onCreateViewHolder
 * sets the MyEvents reference and the user id that binding and the click handlers read, so it must
 * run before any card is bound.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.graph.ktube.EventDetailsActivity;
import com.app.graph.ktube.Helper;
import com.app.graph.ktube.R;
import com.app.graph.ktube.models.Events;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are the Events in feedItemList, with row i drawn by binding
 * feedItemList.get(i) into a CustomViewHolder.
 */
public class EventsAdapter
        extends RecyclerView.Adapter<EventsAdapter.CustomViewHolder> {
    /**
     * The list object handed to the constructor, not a copy, so clearApplications and
     * addApplications change the caller's list as well.
     */
    private List<Events> feedItemList;
    /**
     * Root database reference, created lazily by the first open-details or share click.
     */
    private DatabaseReference mDatabase;
    /**
     * Reference to the MyEvents node, set again each time a view holder is created; all cards
     * share this one reference and its listeners.
     */
    private DatabaseReference mDatabaseLike;
    private Context mContext;
    /**
     * Adapter-wide flag raised by a like tap and cleared once the single read handles it, so it is
     * shared by every card.
     */
    private boolean mLike = false;
    private FirebaseAuth auth;
    /**
     * Uid of the signed-in user, taken in onCreateViewHolder and again on share; it stays null
     * until a signed-in user is seen, and nothing shown sets it back to null.
     */
    private String mCurrentUserId;


    public EventsAdapter(Context context, List<Events> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

    }

    /**
     * Empties the list by removing index 0 once per item, then sends one range-removed notice. For
     * example, with 4 items, index 0 is removed 4 times and notifyItemRangeRemoved(0, 4) is sent.
     * An empty list sends no notice.
     */
    public void clearApplications () {
        int size = this.feedItemList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.feedItemList.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }
    /**
     * Appends the new events after the current ones and reports only the inserted range. For
     * example, with 3 items and 2 new ones, notifyItemRangeInserted(3, 2) is sent.
     */
    public void addApplications (List<Events> applications) {
        int start = this.feedItemList.size();
        this.feedItemList.addAll(applications);
        this.notifyItemRangeInserted(start, applications.size());
    }

    /** Starts building a new view for a card. */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with a null parent, so the card's layout params are not taken from the
        // RecyclerView.
        View view = LayoutInflater.from(
                viewGroup.getContext())
                .inflate(R.layout.events_card, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyEvents");
        // Keeps the MyEvents node synced in the local cache so the like listeners have data to
        // read.
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {

            // A signed-out user leaves mCurrentUserId as it was; the like handlers test it for
            // null.
            mCurrentUserId = user.getUid();

        }
        return viewHolder;
    }

    /** Connects the view to data.
     * Called when the view is about to be displayed onscreen.
     * Updates a CustomViewHolder with information relating to
     * the card's position in the RecyclerView.
     */
    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Obtains data from the model layer.
        final Events feedItem = feedItemList.get(i);
        // The event key names this event's entries in MyEvents under both the event side and the
        // user side.
        final String key = feedItem.getKey();

        // Updates CustomViewHolder's content with the data.
        if (customViewHolder.imageView != null) {
            Picasso.with(mContext)
                    .load(feedItem.getImage())
                    .into(customViewHolder.imageView);
        }
        if (customViewHolder.imageView != null) {
            Picasso.with(mContext)
                    .load(feedItem.getImage())
                    .into(customViewHolder.imageView);
        }
        // Each view field is null when the layout lacks its id, which is why every text is set
        // only behind a null check.
        if (customViewHolder.eventsName != null) {
            customViewHolder.eventsName
                    .setText(feedItem.getEventTitle());

        }
        if (customViewHolder.Category != null) {
            customViewHolder.Category
                    .setText(feedItem.getEventCategory());

        }


        if (customViewHolder.eventsEnd != null) {
            customViewHolder.eventsEnd
                    .setText(feedItem.getEndDate());
        }
        if (customViewHolder.views != null) {
            customViewHolder.views
                    .setText(feedItem.getViews()+" Views");
        }

        if (customViewHolder.textLikes != null) {
            customViewHolder.textLikes
                    .setText(feedItem.getVotes()+" Likes");
        }

        if (customViewHolder.eventTickerPrice != null) {
            customViewHolder.eventTickerPrice
                    .setText(feedItem.getEventTickerPrice() + " KES");
        }
        // A recycled card drops the listeners of the event it showed before, so they no longer
        // write that event's like state into this card.
        if (customViewHolder.likeListener != null) {
            // Both listeners are stored together on bind, so a non-null likeListener means
            // likesRef and likesListener are set too.
            mDatabaseLike.removeEventListener(customViewHolder.likeListener);
            customViewHolder.likesRef.removeEventListener(customViewHolder.likesListener);
        }
        // Fills the like icon: filled when the current user's branch holds this event's key,
        // outlined otherwise, and always outlined while no user is signed in.
        customViewHolder.likeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reads MyEvents/<uid>/<key>, the user-side entry written by the like tap.
                if(mCurrentUserId != null && dataSnapshot.child(mCurrentUserId).hasChild(key)){
                    customViewHolder.like.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
                else{
                    customViewHolder.like.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The count comes from the event-side branch MyEvents/<key>, whose children are the uids
        // of users who liked it.
        customViewHolder.likesRef = mDatabaseLike.child(key);
        customViewHolder.likesListener = customViewHolder.likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Overwrites the stored votes text set above with the live count. For example, 3
                // uids under the key show "3Likes".
                customViewHolder.textLikes.setText(dataSnapshot.getChildrenCount()+"Likes");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        customViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no user signed in there is no one to like the event as.
                if (mCurrentUserId == null) {
                    return;
                }
                // Raised just before the read so the single-value callback below knows a tap
                // caused it.
                mLike = true;
                // This listener reads MyEvents once. The mLike flag makes it act only on a
                // delivery after a tap; both branches clear it.
                mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(mLike){
                            // The toggle is decided from the event-side entry
                            // MyEvents/<key>/<uid>: if it exists the like is removed from both
                            // sides, otherwise it is added to both.
                            if (dataSnapshot.child(key).hasChild(mCurrentUserId)) {
                                mDatabaseLike.child(key).child(mCurrentUserId).removeValue();
                                mDatabaseLike.child(mCurrentUserId).child(key).removeValue();

                                mLike = false;
                            } else {
                                // The holder comes from the view tag set later in this bind, so
                                // the position is the card's current adapter position rather than
                                // the index it was bound with.
                                CustomViewHolder holder = (CustomViewHolder) v.getTag();
                                int position = holder.getAdapterPosition();

                                // The user-side entry stores a copy of the event's fields, so the
                                // user's liked list can be shown without reading Events. The
                                // "timestamp" key is put twice, and the second put replaces the
                                // first with the same server value.
                                Map<String,Object> postValues=new HashMap<>();
                                postValues.put("timestamp", ServerValue.TIMESTAMP);
                                postValues.put("EventTitle",feedItemList.get(position).getEventTitle() );
                                postValues.put("EventAbout",feedItemList.get(position).getEventAbout());
                                postValues.put("EventTargetAudience",feedItemList.get(position).getEventTargetAudience());
                                postValues.put("EventCategory",feedItemList.get(position).getEventCategory());
                                postValues.put("StartDate",feedItemList.get(position).getStartDate());
                                postValues.put("EndDate",feedItemList.get(position).getEndDate());
                                postValues.put("StartTime",feedItemList.get(position).getStartTime());
                                postValues.put("TimeEnd",feedItemList.get(position).getTimeEnd());
                                postValues.put("EventTickerPrice",feedItemList.get(position).getEventTickerPrice());
                                postValues.put("EventEnquiryEmail",feedItemList.get(position).getEventEnquiryEmail());
                                postValues.put("EventPhonenumber",feedItemList.get(position).getEventPhonenumber());
                                postValues.put("DownloadUrl",feedItemList.get(position).getImage());
                                postValues.put("timestamp",ServerValue.TIMESTAMP);
                                postValues.put("views",feedItemList.get(position).getViews());
                                postValues.put("likes",feedItemList.get(position).getVotes());
                                // Stores null for the mail when no user is signed in at the time
                                // of the tap.
                                postValues.put("usermail",auth.getCurrentUser() == null ? null : auth.getCurrentUser().getEmail());
                                postValues.put("key",feedItemList.get(position).getKey());
                                // Writes the event-side marker first and then the user-side copy,
                                // the two entries that the icon and count listeners read.
                                mDatabaseLike.child(key).child(mCurrentUserId).setValue("like");
                                mDatabaseLike.child(mCurrentUserId).child(key).setValue(postValues);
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
        // Shared by the image, title and category, each of which carries the holder in its tag so
        // the click uses the card's current position.
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder=(CustomViewHolder)view.getTag();
                int position=holder.getAdapterPosition();
                Intent detailIntent = new Intent(mContext, EventDetailsActivity.class);
                // mContext may not be an Activity, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(mDatabase==null){mDatabase= FirebaseDatabase.getInstance().getReference();}
                // The views count is stored as a numeric string and raised by one from its stored
                // value. For example, "12" becomes "13".
                detailIntent.putExtra("firekey",feedItemList.get(position).getFirekey().toString());
                Log.e("FKey",detailIntent.toString());
                // Raises the views field of the event under Events/<firekey> before the detail
                // screen opens.
                Helper.increment(mDatabase.child("Events").child(feedItemList.get(position).getFirekey()).child("views"));

                mContext.startActivity(detailIntent);
            }
        };
        customViewHolder.imageView.setOnClickListener(clickListener);
        customViewHolder.Category.setOnClickListener(clickListener);
        customViewHolder.eventsName.setOnClickListener(clickListener);
        // Every click handler in this bind reads the holder back from its view's tag, so each
        // tagged view must carry this holder before it is tapped.
        customViewHolder.imageView.setTag(customViewHolder);
        customViewHolder.eventsName.setTag(customViewHolder);
        customViewHolder.Category.setTag(customViewHolder);
        customViewHolder.eventsEnd.setTag(customViewHolder);
        customViewHolder.views.setTag(customViewHolder);
        customViewHolder.like.setTag(customViewHolder);
        customViewHolder.eventTickerPrice.setTag(customViewHolder);
        customViewHolder.textLike.setTag(customViewHolder);
        customViewHolder.textLikes.setTag(customViewHolder);
        customViewHolder.share.setTag(customViewHolder);
        customViewHolder.txtShare.setTag(customViewHolder);
        customViewHolder.textLike.setTag(customViewHolder);

        customViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder=(CustomViewHolder)view.getTag();
                int position=holder.getAdapterPosition();
                    Toast.makeText(mContext,"Shared",Toast.LENGTH_SHORT).show();
                    // The same lazily created root reference as in the details click; either click
                    // may be the first to create it.
                    if(mDatabase==null){mDatabase= FirebaseDatabase.getInstance().getReference();}

                    // Sharing raises the event's stored "likes" field by one. For example, "4" is
                    // written as "5".
                    Query queryReftwo=mDatabase.child("Events").child(feedItemList.get(position).getFirekey());
                    queryReftwo.keepSynced(true);
                    // Every callback of this child listener is empty, so attaching it changes
                    // nothing shown on the card.
                    queryReftwo.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {

                        }

                        @Override
                        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {



                        }

                        @Override

                        public void onChildRemoved(DataSnapshot snapshot) {}

                        @Override
                        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {}

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }


                    });
                    // Raises the likes field of Events/<firekey> once for each share tap.
                    Helper.increment(mDatabase.child("Events").child(feedItemList.get(position).getFirekey()).child("likes"));

                // Refreshes the signed-in user and updates mCurrentUserId, the field that the like
                // handler also reads.
                auth=FirebaseAuth.getInstance();
                FirebaseUser user =auth.getCurrentUser();


                if (user != null) {
                    mCurrentUserId = user.getUid();

                }
                // Builds the same field copy as the like handler, here from the position read
                // through the tag.
                Map<String, Object> postValues=new HashMap<>();
                postValues.put("timestamp", ServerValue.TIMESTAMP);
                    postValues.put("EventTitle",feedItemList.get(position).getEventTitle());
                postValues.put("EventAbout",feedItemList.get(position).getEventAbout());
                postValues.put("EventTargetAudience",feedItemList.get(position).getEventTargetAudience());
                postValues.put("EventCategory",feedItemList.get(position).getEventCategory());
                postValues.put("StartDate",feedItemList.get(position).getStartDate());
                postValues.put("EndDate",feedItemList.get(position).getEndDate());
                postValues.put("StartTime",feedItemList.get(position).getStartTime());
                postValues.put("TimeEnd",feedItemList.get(position).getTimeEnd());
                postValues.put("EventTickerPrice",feedItemList.get(position).getEventTickerPrice());
                postValues.put("EventEnquiryEmail",feedItemList.get(position).getEventEnquiryEmail());
                postValues.put("EventPhonenumber",feedItemList.get(position).getEventPhonenumber());
                postValues.put("DownloadUrl",feedItemList.get(position).getImage());
                postValues.put("timestamp",ServerValue.TIMESTAMP);
                postValues.put("views",feedItemList.get(position).getViews());
                postValues.put("likes",feedItemList.get(position).getVotes());
                postValues.put("usermail",user == null ? null : user.getEmail());
                postValues.put("key",feedItemList.get(position).getKey());
                // push() adds each share under a new unique child of SharedEvents, so repeated
                // shares of one event create separate records.
                mDatabase.child("SharedEvents").push().setValue(postValues);

                    // Downloads the event image off the main thread, then shares it
                    class myTask extends AsyncTask<Void, Void, Bitmap> {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            Bitmap myBitmap = null;

                            try {
                                // Uses the event captured when the card was bound, not the one at
                                // the current position used for the record above.
                                URL url = new URL(feedItem.getImage());
                                HttpURLConnection connection = (HttpURLConnection) url
                                        .openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream input =
                                        connection.getInputStream();
                                // BitmapFactory.decodeStream also returns null when the bytes
                                // cannot be decoded, which reaches onPostExecute the same way as a
                                // failed download.
                                myBitmap = BitmapFactory.decodeStream(input);

                            } catch (IOException e) {
                            }
                            return myBitmap;
                        }
                        // Builds the share intent once the download ends. If it failed with an
                        // IOException, the result is null and only the text is shared.
                        @Override
                        protected void onPostExecute(Bitmap returned_bitmap) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The shared text is the title, then the about field labelled
                            // "Category:", then the phone number labelled "PostedBy:", followed by
                            // a fixed promotion line and the store link.
                            intent.putExtra(Intent.EXTRA_TEXT, feedItem.getEventTitle()+"\n"+"Category:"+feedItem.getEventAbout()+"\n"+"PostedBy:"+feedItem.getEventPhonenumber()+"\n\n"+
                            "See and share more trending events in your Kenya by downloading K-tube\n"+
                                    "https://play.google.com/store/apps/details?id=com.app.graph.ktube&hl=en");

                            Helper.attachImage(mContext, intent, returned_bitmap);
                            // Needed for the same reason as in the details click, since mContext
                            // may not be an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                    // doInBackground runs on a worker thread and onPostExecute runs on the main
                    // thread, so the share activity is started from the main thread.
                    new myTask().execute();

            }

        });
        customViewHolder.cardView.setTag(customViewHolder);
        // Sets the fade-in last, after every field, listener and tag of the card is in place.
        setAnimation(customViewHolder, i);
    }

    //RecyclerView view animator
    private void setAnimation(CustomViewHolder viewToAnimate, int position) {
        // The test holds for every non-negative position, so each bound card is given the fade-in
        // animation.
        if (position > position - 1) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            viewToAnimate.cardView.setAnimation(animation);
        }
    }
    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /** Maps views to the model layer. */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected ImageView imageView;
        protected TextView eventsEnd;
        protected TextView eventsName;
        protected TextView Category;
        protected TextView eventTickerPrice;
        protected TextView views;
        protected ImageView like;
        protected TextView textLike;
        protected TextView textLikes;
        protected ImageView share;
        protected TextView txtShare;
        // The listeners that keep this card's like icon and like count in step, and the location
        // of the count, for the event the card shows now.
        ValueEventListener likeListener, likesListener;
        DatabaseReference likesRef;
        /**
         * Looks up every child view once per holder, so binding reuses these references instead of
         * searching the layout again.
         */
        public CustomViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            eventsEnd = (TextView) v.findViewById(R.id.events_end);
            eventsName = (TextView) v.findViewById(R.id.events_name);
            Category=(TextView)v.findViewById(R.id.Category);
            eventTickerPrice=(TextView)v.findViewById(R.id.event_ticker_price);
            views=(TextView)v.findViewById(R.id.views);
            like=(ImageView)v.findViewById(R.id.like);
            textLike=(TextView)v.findViewById(R.id.text_like);
            textLikes=(TextView)v.findViewById(R.id.text_likes);
            share=(ImageView)v.findViewById(R.id.share);
            txtShare=(TextView)v.findViewById(R.id.txt_share);

        }
    }
}
